/*
 * Adapts a CustomToolBarGroup as a script container in which buttons appear as toolbar items and
 * everything else falls back to the general wrapper rules. Its own createWrapper is used both for
 * children read back through the child list and for components just added, so JButton children
 * become JSSwingToolBarItem. As in the menu adapter, a child is added first. Then the new
 * wrapper's getCoreForAttach registers it with a context that removes the core from this group.
 */
package jp.drarelor.treeeditor.js.swing;

import java.awt.Component;

import javax.swing.JButton;

import jp.drarelor.tarp.desktop.WidgetMaker;
import jp.drarelor.treeeditor.js.JSAppContext;
import jp.drarelor.treeeditor.js.JSChildNodes;
import jp.drarelor.treeeditor.js.JSComponent;
import jp.drarelor.treeeditor.js.JSContainer;
import jp.drarelor.treeeditor.ui.CustomToolBarGroup;

/**
 * Swingツールバー用超スクリプトエレメント。
 */
public class JSSwingToolBar extends JSSwingComponent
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
			// This uses this class's createWrapper, not JSSwingContainer's, so buttons keep their
			// toolbar-item form.
			return JSSwingToolBar.createWrapper(owner, comp);
		}

	}

	/**
	 * JavaScriptのエレメントクラスのラッピングコンポーネントを生成する。
	 * 
	 * @param owner 所属モデル
	 * @param comp 対応するコンポーネント
	 * @return ラッピング
	 */
	public static JSComponent<Component> createWrapper(
			final JSAppContext owner, final Component comp) {
		if (owner == null || comp == null) {
			throw new IllegalArgumentException();
		}
		else if (comp instanceof JButton) {
			return new JSSwingToolBarItem(owner, (JButton)comp);
		}
		else {
			return JSSwingContainer.createWrapper(owner, comp);
		}
	}

	/** 所属するウィンドウ。 */
	private JSAppContext owner;

	/** ラップされるコンポーネント。 */
	private CustomToolBarGroup menu;

	/**
	 * コンストラクタ。
	 * 
	 * @param owner 所属モデル
	 * @param menu ラップされるコンポーネント
	 */
	public JSSwingToolBar(final JSAppContext owner,
			final CustomToolBarGroup menu) {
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
		// The raw core is added without getCoreForAttach. Registration is done afterwards on the
		// wrapper of whatever add returned.
		final Component comp = add(node.getCore());
		final JSComponent<Component> c = createWrapper(
				this.owner, comp);
		c.getCoreForAttach(new AttachContext<Component>() {

			@Override
			public void detachFromParent(final Component core) {
				if (core == null) {
					throw new IllegalArgumentException();
				}
				menu.remove(core);
			}
		});
		return c;
	}

	@Override
	public JSComponent<Component> insertBefore(
			final JSComponent<Component> newNode,
			final JSComponent<Component> refNode) {
		if (newNode == null) {
			throw new IllegalArgumentException();
		}
		JSComponent<Component> c = null;
		if (refNode != null) {
			// Finds the reference by identity. For example, with buttons A, B, C and ref C, pos is
			// 2 and the new button goes before C. An unknown reference throws before anything is
			// added.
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
				final Component comp = add(newNode.getCore(), pos);
				c = createWrapper(this.owner, comp);
			}
		}
		else {
			final Component comp = add(newNode.getCore());
			c = createWrapper(this.owner, comp);
		}
		// Both branches share this step, so insertion with or without a reference ends in the same
		// registration.
		c.getCoreForAttach(new AttachContext<Component>() {

			@Override
			public void detachFromParent(final Component core) {
				if (core == null) {
					throw new IllegalArgumentException();
				}
				menu.remove(core);
			}
		});
		return c;
	}

	@Override
	public JSComponent<Component> removeChild(final JSComponent<Component> node) {
		if (node == null) {
			throw new IllegalArgumentException();
		}
		// getCoreForDetach drops the owner's record of the core before it is removed here.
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
		// Positioned inserts bypass WidgetMaker and use the plain add at the given index.
		return this.menu.add(comp, index);
	}

}
