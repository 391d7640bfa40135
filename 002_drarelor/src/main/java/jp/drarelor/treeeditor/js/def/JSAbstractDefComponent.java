/*
 * Wraps a menu definition item as a script-visible component, holding the application context, the
 * wrapped definition and a Swing class whose name is reported as the component type. Attaching
 * registers the definition with the context under the caller's attach context, and detaching
 * unregisters it, so a container must use these calls rather than getCore when it moves items.
 */
package jp.drarelor.treeeditor.js.def;

import jp.drarelor.tarp.desktop.ContainerDef;
import jp.drarelor.tarp.desktop.ItemDef;
import jp.drarelor.treeeditor.js.JSAppContext;
import jp.drarelor.treeeditor.js.JSComponent;

public abstract class JSAbstractDefComponent implements JSComponent<ItemDef> {

	private JSAppContext owner;
	private ItemDef itemDef;
	private Class<?> itemType;

	public JSAbstractDefComponent(JSAppContext owner, ItemDef itemDef, Class<?> itemType) {
		if (owner == null || itemDef == null || itemType == null)
			throw new IllegalArgumentException();

		this.owner = owner;
		this.itemDef = itemDef;
		this.itemType = itemType;
	}

	public final ItemDef getCore() {
		return this.itemDef;
	}

	public ItemDef getCoreForAttach(JSComponent.AttachContext<ItemDef> ctx) {
		if (ctx == null)
			throw new IllegalArgumentException();

		this.owner.registerJSComponent(this.itemDef, ctx);

		return this.itemDef;
	}

	public ItemDef getCoreForDetach() {
		this.owner.unregisterJSComponent(this.itemDef);

		return this.itemDef;
	}

	public final String getType() {
		return this.itemType.getName();
	}

	/**
	 * Builds a new container wrapper on every call, so two calls give distinct objects for the
	 * same parent; returns null when the definition has no parent.
	 */
	public final JSDefContainer getParentNode() {
		ContainerDef container = this.getCore().getParent();

		if (container == null)
			return null;

		return new JSDefContainer(this.owner, container);
	}
}
