/*
 * Exposes a plain Swing Container as a script node that can append, insert and remove children,
 * and chooses the wrapper class for each child. Adding goes through the child's getCoreForAttach
 * with a context whose detachFromParent removes the core from this container. The added component
 * is then wrapped afresh by createWrapper. Removing goes through getCoreForDetach, so the owner's
 * record is dropped first. Child lists read the container on every call.
 */
package jp.drarelor.treeeditor.js.swing;

import java.awt.Component;
import java.awt.Container;

import javax.swing.JMenu;
import javax.swing.JMenuItem;

import jp.drarelor.treeeditor.js.JSAppContext;
import jp.drarelor.treeeditor.js.JSChildNodes;
import jp.drarelor.treeeditor.js.JSComponent;
import jp.drarelor.treeeditor.js.JSContainer;

/**
 * Swing用JavaScriptエレメント。
 */
public class JSSwingContainer extends JSSwingComponent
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
			// This is read on every call, so the list reflects the container as it is now.
			return container.getComponentCount();
		}

		@Override
		public JSComponent<Component> item(final int index) {
			final Component comp = container.getComponent(index);
			return createWrapper(owner, comp);
		}

	}

	/** 所属するウィンドウ。 */
	private JSAppContext owner;

	/** DOMノード。 */
	private Container container;

	/**
	 * JavaScriptのエレメントクラスのラッピングコンポーネントを生成する。
	 * 
	 * @param comp 対応するコンポーネント
	 * @return ラッピング
	 */
	public static JSComponent<Component> createWrapper(
			final JSAppContext owner, final Component comp) {
		// The order of checks matters. JMenu extends JMenuItem, and JMenuItem is itself a
		// Container, so the narrower types must be tested first. A component that is not a
		// Container is rejected.
		if (owner == null || comp == null) {
			throw new IllegalArgumentException();
		}
		else if (comp instanceof JMenu) {
			return new JSSwingMenu(owner, (JMenu)comp);
		}
		else if (comp instanceof JMenuItem) {
			return new JSSwingMenuItem(owner, (JMenuItem)comp);
		}
		else if (comp instanceof Container) {
			return new JSSwingContainer(owner, (Container)comp);
		}
		else {
			throw new IllegalArgumentException();
		}
	}

	/**
	 * DOMノードを表すJavaScriptシンボルを生成する。
	 * 
	 * @param owner 所属するウィンドウ
	 * @param container DOMノード
	 */
	public JSSwingContainer(final JSAppContext owner,
			final Container container) {
		// super already rejects nulls. This field keeps a Container-typed reference, because the
		// superclass field is private and typed as Component.
		super(owner, container);
		if (owner == null || container == null) {
			throw new IllegalArgumentException();
		}
		this.owner = owner;
		this.container = container;
	}

	@Override
	public JSComponent<Component> appendChild(final JSComponent<Component> node) {
		if (node == null) {
			throw new IllegalArgumentException();
		}
		// getCoreForAttach registers the child before Container.add places it last. add returns
		// the same component, which is then wrapped anew.
		final Component comp = this.container.add(node.getCoreForAttach(
				new AttachContext<Component>() {

					@Override
					public void detachFromParent(final Component core) {
						if (core == null) {
							throw new IllegalArgumentException();
						}
						container.remove(core);
					}
				}));
		return createWrapper(this.owner, comp);
	}

	@Override
	public JSComponent<Component> insertBefore(
			final JSComponent<Component> newNode,
			final JSComponent<Component> refNode) {
		if (newNode == null) {
			throw new IllegalArgumentException();
		}
		if (refNode == null) {
			final Component comp = this.container.add(newNode.getCoreForAttach(
					new AttachContext<Component>() {

						@Override
						public void detachFromParent(final Component core) {
							if (core == null) {
								throw new IllegalArgumentException();
							}
							container.remove(core);
						}
					}));
			return createWrapper(this.owner, comp);
		}
		else {
			// Finds the reference by identity among the direct children. For example, with
			// children A, B, C and ref B, pos is 1 and the new node lands between A and B. If
			// nothing is found, pos stays -1 and the method throws before the new node is
			// registered.
			int pos = -1;
			Component refComp = refNode.getCore();
			for (int i = 0; i < this.container.getComponentCount(); i++) {
				Component comp = this.container.getComponent(i);
				if (refComp == comp) {
					pos = i;
					break;
				}
			}
			if (pos < 0) {
				throw new IllegalArgumentException();
			}
			else {
				final Component comp = this.container.add(
						newNode.getCoreForAttach(new AttachContext<Component>() {

							@Override
							public void detachFromParent(final Component core) {
								if (core == null) {
									throw new IllegalArgumentException();
								}
								container.remove(core);
							}
						}), pos);
				return createWrapper(this.owner, comp);
			}
		}
	}

	@Override
	public JSComponent<Component> removeChild(final JSComponent<Component> node) {
		if (node == null) {
			throw new IllegalArgumentException();
		}
		// The caller's wrapper is returned unchanged, not a new one.
		this.container.remove(node.getCoreForDetach());
		return node;
	}

	@Override
	public JSChildNodes<JSComponent<Component>> getChildNodes() {
		// Each call builds a new view, and each item call yields a fresh but equal wrapper.
		return new JSChildComponents();
	}

}
