/*
 * Exposes a container definition (a menu) to scripts as a node with children, whose type reads as
 * java.awt.Container. Child lists are read live from the definition and each item is wrapped on
 * demand by createWrapper. Adding a child first attaches the child's core, registering it with the
 * application context together with a callback that removes it from this container, then stores
 * it; removing detaches first, then drops it from the list.
 */
package jp.drarelor.treeeditor.js.def;

import java.awt.Container;

import jp.drarelor.tarp.desktop.ActionDef;
import jp.drarelor.tarp.desktop.ContainerDef;
import jp.drarelor.tarp.desktop.ItemDef;
import jp.drarelor.tarp.desktop.SeparatorDef;
import jp.drarelor.tarp.desktop.WidgetMaker;
import jp.drarelor.treeeditor.js.JSAppContext;
import jp.drarelor.treeeditor.js.JSChildNodes;
import jp.drarelor.treeeditor.js.JSComponent;
import jp.drarelor.treeeditor.js.JSContainer;
import jp.drarelor.treeeditor.js.JSMenuItem;

public class JSDefContainer extends JSAbstractDefComponent implements JSContainer<ItemDef>, JSMenuItem {

	/**
	 * A live view: length and items are read from the definition on each access, and every item
	 * access builds a fresh wrapper.
	 */
	private class JSChildDefs extends JSChildNodes<JSComponent<ItemDef>> {

		private static final long serialVersionUID = 1L;

		public JSChildDefs() {
			super(owner.getScope());
		}

		protected int getLength() {
			return defs.size();
		}

		protected JSComponent<ItemDef> item(int index) {
			ItemDef def = defs.get(index);

			return createWrapper(owner, def);
		}
	}

	/**
	 * Checks run in order action, separator, container; any other kind of definition is rejected
	 * with IllegalArgumentException.
	 */
	public static JSComponent<ItemDef> createWrapper(JSAppContext owner, ItemDef comp) {
		if (comp == null)
			throw new IllegalArgumentException();

		if (comp instanceof ActionDef)
			return new JSDefAction(owner, (ActionDef)comp);

		if (comp instanceof SeparatorDef)
			return new JSDefSeparator(owner, (SeparatorDef)comp);

		if (comp instanceof ContainerDef)
			return new JSDefContainer(owner, (ContainerDef)comp);

		throw new IllegalArgumentException();
	}

	/**
	 * Kept here as well because the superclass fields are private and the inner list class and
	 * wrappers need the context.
	 */
	private JSAppContext owner;
	private ContainerDef defs;

	public JSDefContainer(JSAppContext owner, ContainerDef defs) {
		super(owner, defs, Container.class);

		if (owner == null || defs == null)
			throw new IllegalArgumentException();

		this.owner = owner;
		this.defs = defs;
	}

	/**
	 * The attach callback captures this container, so a later detachFromParent removes the core
	 * from this list; the core goes to the end.
	 */
	public JSComponent<ItemDef> appendChild(JSComponent<ItemDef> node) {
		if (node == null)
			throw new IllegalArgumentException();

		defs.add(node.getCoreForAttach(new JSComponent.AttachContext<ItemDef>() {
			public void detachFromParent(ItemDef core) {
				if (core == null)
					throw new IllegalArgumentException();

				JSDefContainer.this.defs.remove(core);
			}
		}));

		return node;
	}

	public JSChildNodes<JSComponent<ItemDef>> getChildNodes() {
		return new JSChildDefs();
	}

	public JSComponent<ItemDef> insertBefore(JSComponent<ItemDef> newNode, JSComponent<ItemDef> refNode) {
		if (newNode == null)
			throw new IllegalArgumentException();

		// A null reference node means append, exactly as appendChild does.
		if (refNode == null) {
			defs.add(newNode.getCoreForAttach(new JSComponent.AttachContext<ItemDef>() {
				public void detachFromParent(ItemDef core) {
					if (core == null)
						throw new IllegalArgumentException();

					JSDefContainer.this.defs.remove(core);
				}
			}));
		} else {
			// The position is looked up before attaching, so an unknown reference throws without
			// registering anything; with children [A, B] and reference B, pos is 1 and the result
			// is [A, new, B].
			int pos = this.defs.indexOf(refNode.getCore());
			if (pos < 0)
				throw new IllegalArgumentException();

			this.defs.add(pos, newNode.getCoreForAttach(new JSComponent.AttachContext<ItemDef>() {
				public void detachFromParent(ItemDef core) {
					if (core == null)
						throw new IllegalArgumentException();

					JSDefContainer.this.defs.remove(core);
				}
			}));
		}

		return newNode;
	}

	/**
	 * The core is unregistered before it is removed from the list.
	 */
	public JSComponent<ItemDef> removeChild(JSComponent<ItemDef> node) {
		if (node == null)
			throw new IllegalArgumentException();

		this.defs.remove(node.getCoreForDetach());

		return node;
	}

	public String getIcon() {
		return this.defs.getIcon();
	}

	/**
	 * Containers carry no keystroke, so both getters and setKeyStroke throw.
	 */
	public int getKey() {
		throw new UnsupportedOperationException();
	}

	public int getModifier() {
		throw new UnsupportedOperationException();
	}

	public String getTooltips() {
		return this.defs.getToolTips();
	}

	/**
	 * Same rule as for actions: a non-null name gets a leading "/" and is verified before it is
	 * stored, and null clears it.
	 */
	public void setIcon(String icon) {
		if (icon != null) {
			icon = new StringBuilder("/").append(icon).toString();
			WidgetMaker.verifyImage(icon);
		}
		this.defs.setIcon(icon);
	}

	public void setKeyStroke(int key, int modifier) {
		throw new UnsupportedOperationException();
	}

	public void setText(String text) {
		this.defs.setText(text);
	}

	public void setTooltips(String tooltips) {
		this.defs.setToolTips(tooltips);
	}

	public String getText() {
		return this.defs.getText();
	}
}
