/*
 * Adapts a JMenuBar as a script container owned by a window, so menus can be appended, inserted
 * and removed from script. Children are the bar's direct Container children, wrapped through
 * JSSwingContainer.createWrapper, so JMenu entries come back as menu wrappers. Like the plain
 * container, each insertion first calls the child's getCoreForAttach with a context that removes
 * the core from this bar, then places the returned core. Appending goes through WidgetMaker;
 * positioned inserts go through JMenuBar.add.
 */
package jp.drarelor.treeeditor.js.swing;

import java.awt.Component;

import javax.swing.JMenuBar;

import jp.drarelor.tarp.desktop.WidgetMaker;
import jp.drarelor.treeeditor.js.JSChildNodes;
import jp.drarelor.treeeditor.js.JSComponent;
import jp.drarelor.treeeditor.js.JSContainer;
import jp.drarelor.treeeditor.js.JSWindow;

/**
 * SwingのMenu用超スクリプトエレメント。
 */
public class JSSwingMenuBar extends JSSwingComponent
		implements JSContainer<Component> {

	/**
	 * 子要素一覧。
	 */
	private class JSChildComponents extends JSChildNodes<JSComponent<Component>> {

		/** デフォルトシリアルバージョン番号。 */
		private static final long serialVersionUID = 1L;

		public JSChildComponents() {
			super(owner.getScope());
		}

		@Override
		public int getLength() {
			return menu.getComponentCount();
		}

		@Override
		public JSComponent<Component> item(final int index) {
			final Component comp = menu.getComponent(index);
			return JSSwingContainer.createWrapper(owner, comp);
		}

	}

	/** 所属するウィンドウ。 */
	private JSWindow owner;

	/** ラップされるコンポーネント。 */
	private JMenuBar menu;

	/**
	 * コンストラクタ。
	 * 
	 * @param owner 所属モデル
	 * @param menu ラップされるコンポーネント
	 */
	public JSSwingMenuBar(final JSWindow owner,
			final JMenuBar menu) {
		super(owner, menu);
		if (owner == null || menu == null) {
			throw new IllegalArgumentException();
		}
		this.owner = owner;
		this.menu = menu;
	}

	@Override
	public JSComponent<Component> appendChild(final JSComponent<Component> node) {
		if (node == null) {
			throw new IllegalArgumentException();
		}
		// Registration happens before the add and uses the caller's node. The menu and toolbar
		// adapters instead register the resulting wrapper afterwards.
		final Component comp = add(node.getCoreForAttach(
				new AttachContext<Component>() {

					@Override
					public void detachFromParent(final Component core) {
						if (core == null) {
							throw new IllegalArgumentException();
						}
						menu.remove(core);
					}
				}));
		return JSSwingContainer.createWrapper(this.owner, comp);
	}

	@Override
	public JSComponent<Component> insertBefore(
			final JSComponent<Component> newNode,
			final JSComponent<Component> refNode) {
		if (newNode == null) {
			throw new IllegalArgumentException();
		}
		if (refNode == null) {
			final Component comp = add(newNode.getCoreForAttach(
					new AttachContext<Component>() {

						@Override
						public void detachFromParent(final Component core) {
							if (core == null) {
								throw new IllegalArgumentException();
							}
							menu.remove(core);
						}
					}));
			return JSSwingContainer.createWrapper(this.owner, comp);
		}
		else {
			// Finds the reference by identity among the bar's children. For example, with menus A,
			// B and ref B, pos is 1 and the new menu lands between them. A miss throws before
			// getCoreForAttach runs, so nothing is registered.
			int pos = -1;
			Component refComp = refNode.getCore();
			for (int i = 0; i < this.menu.getComponentCount(); i++) {
				Component comp = this.menu.getComponent(i);
				if (refComp == comp) {
					pos = i;
					break;
				}
			}
			if (pos < 0) {
				throw new IllegalArgumentException();
			}
			else {
				final Component comp = add(
						newNode.getCoreForAttach(new AttachContext<Component>() {

							@Override
							public void detachFromParent(final Component core) {
								if (core == null) {
									throw new IllegalArgumentException();
								}
								menu.remove(core);
							}
						}), pos);
				return JSSwingContainer.createWrapper(this.owner, comp);
			}
		}
	}

	@Override
	public JSComponent<Component> removeChild(final JSComponent<Component> node) {
		if (node == null) {
			throw new IllegalArgumentException();
		}
		// getCoreForDetach unregisters the core from the owner, and the argument node is returned
		// as is.
		this.menu.remove(node.getCoreForDetach());
		return node;
	}

	@Override
	public JSChildNodes<JSComponent<Component>> getChildNodes() {
		return new JSChildComponents();
	}

	/**
	 * 子コンポーネントを追加する。
	 * 
	 * @param comp 追加されるコンポーネント
	 * @return 追加されたComponent
	 */
	private Component add(final Component comp) {
		return WidgetMaker.addComponent(this.menu, comp);
	}

	/**
	 * 子コンポーネントを指定の位置に追加する。
	 * 
	 * @param comp 追加されるコンポーネント
	 * @param index 追加位置
	 * @return 追加されたComponent
	 */
	private Component add(final Component comp, final int index) {
		// Container.add with an index inserts before the component currently at that index.
		return this.menu.add(comp, index);
	}

}
