/*
 * Adapts a JMenu both as a script container of menu entries and as a script menu item with text,
 * mnemonic, tooltip and icon. Children live in the menu's popup list, read through
 * getMenuComponent, and are wrapped with JSSwingContainer.createWrapper. Unlike the plain
 * container, adding places the child first. Only then is getCoreForAttach called on the new
 * wrapper, with a context that removes the core from this menu. Appending and icon lookup are
 * delegated to WidgetMaker.
 */
package jp.drarelor.treeeditor.js.swing;

import java.awt.Component;
import java.awt.Image;
import java.awt.event.KeyEvent;

import javax.swing.ImageIcon;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JSeparator;

import jp.drarelor.tarp.desktop.WidgetMaker;
import jp.drarelor.treeeditor.js.JSAppContext;
import jp.drarelor.treeeditor.js.JSChildNodes;
import jp.drarelor.treeeditor.js.JSComponent;
import jp.drarelor.treeeditor.js.JSContainer;
import jp.drarelor.treeeditor.js.JSMenuItem;

/**
 * Swingメニュー用超スクリプトエレメント。
 */
public class JSSwingMenu extends JSSwingComponent
		implements JSContainer<Component>, JSMenuItem {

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
			// This counts popup entries, the same list that item and insertBefore index into.
			return menu.getMenuComponentCount();
		}

		@Override
		public JSComponent<Component> item(final int index) {
			final Component comp = menu.getMenuComponent(index);
			return JSSwingContainer.createWrapper(owner, comp);
		}

	}

	/** 所属するウィンドウ。 */
	private JSAppContext owner;

	/** ラップされるコンポーネント。 */
	private JMenu menu;

	/**
	 * コンストラクタ。
	 * 
	 * @param owner 所属モデル
	 * @param menu ラップされるコンポーネント
	 */
	public JSSwingMenu(final JSAppContext owner,
			final JMenu menu) {
		super(owner, menu);
		if (owner == null || menu == null) {
			throw new IllegalArgumentException();
		}
		this.owner = owner;
		this.menu = menu;
	}

	@Override
	public String getText() {
		return this.menu.getText();
	}

	@Override
	public JSComponent<Component> appendChild(final JSComponent<Component> node) {
		if (node == null) {
			throw new IllegalArgumentException();
		}
		// The wrapper of the added component, not the argument node, is what gets registered with
		// the owner.
		final Component comp = add(node.getCore());
		final JSComponent<Component> c = JSSwingContainer.createWrapper(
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
			// Looks up the index among menu entries by identity. An unknown reference throws
			// before anything is added.
			int pos = -1;
			Component refComp = refNode.getCore();
			for (int i = 0; i < this.menu.getMenuComponentCount(); i++) {
				Component comp = this.menu.getMenuComponent(i);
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
				c = JSSwingContainer.createWrapper(this.owner, comp);
			}
		}
		else {
			final Component comp = add(newNode.getCore());
			c = JSSwingContainer.createWrapper(this.owner, comp);
		}
		// Both branches register the resulting wrapper here, after the component is already in the
		// menu.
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
		this.menu.remove(node.getCoreForDetach());
		return node;
	}

	@Override
	public JSChildNodes<JSComponent<Component>> getChildNodes() {
		return new JSChildComponents();
	}

	@Override
	public String getIcon() {
		throw new UnsupportedOperationException();
	}

	@Override
	public int getKey() {
		return this.menu.getMnemonic();
	}

	@Override
	public int getModifier() {
		throw new UnsupportedOperationException();
	}

	@Override
	public String getTooltips() {
		return this.menu.getToolTipText();
	}

	@Override
	public void setIcon(final String icon) {
		Image image = null;
		if (icon != null) {
			// The name is resolved from the root, so "open.png" becomes "/open.png".
			image = WidgetMaker.getImage(this.menu, "/" + icon);
		}
		// A null name, or an image that could not be obtained, leaves the menu without an icon.
		if (image != null) {
			this.menu.setIcon(new ImageIcon(image));
		}
		else {
			this.menu.setIcon(null);
		}
	}

	@Override
	public void setKeyStroke(final int key, final int modifier) {
		// A menu key is a mnemonic with no modifier, so any modifier other than VK_UNDEFINED is
		// refused.
		if (modifier != KeyEvent.VK_UNDEFINED) {
			throw new IllegalArgumentException();
		}
		this.menu.setMnemonic(key);
	}

	@Override
	public void setText(final String text) {
		this.menu.setText(text);
	}

	@Override
	public void setTooltips(final String tooltips) {
		this.menu.setToolTipText(tooltips);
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
		// insertSeparator makes its own separator, so the passed JSeparator instance is not the
		// one placed. The new separator is read back from the index and returned.
		if (comp instanceof JSeparator) {
			this.menu.insertSeparator(index);
			return this.menu.getMenuComponent(index);
		}
		else if (comp instanceof JMenuItem) {
			final JMenuItem item = (JMenuItem)comp;
			// insert places the item in the popup at index and returns that same item.
			return this.menu.insert(item, index);
		}
		else {
			// Any other component also goes into the popup at index and is returned as added.
			return this.menu.add(comp, index);
		}
	}
}
