/*
 * Wraps a Swing Component as a script-facing node. The constructor fixes an owner context and the
 * component. Attaching and detaching report the component to that owner, and the parent is exposed
 * as a fresh container wrapper. Equality and hashing follow only the wrapped component, so the
 * many short-lived wrappers built for one component compare equal.
 */
package jp.drarelor.treeeditor.js.swing;

import java.awt.Component;
import java.awt.Container;

import jp.drarelor.treeeditor.js.JSAppContext;
import jp.drarelor.treeeditor.js.JSComponent;

/**
 * JavaScriptのエレメントもどきを表すクラス。
 */
public class JSSwingComponent implements JSComponent<Component> {

	/** 所属するウィンドウ。 */
	private JSAppContext owner;

	/** DOMノード。 */
	private Component component;

	/**
	 * DOMノードを表すJavaScriptシンボルを生成する。
	 * 
	 * @param owner 所属するウィンドウ
	 * @param component DOMノード
	 */
	public JSSwingComponent(final JSAppContext owner, final Component component) {
		if (owner == null || component == null) {
			throw new IllegalArgumentException();
		}
		this.owner = owner;
		this.component = component;
	}

	/**
	 * Only the component feeds the hash, matching equals; the owner is left out.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result
				+ ((component == null) ? 0 : component.hashCode());
		return result;
	}

	@Override
	public boolean equals(final Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		JSSwingComponent other = (JSSwingComponent) obj;
		if (component == null) {
			if (other.component != null)
				return false;
		} else if (!component.equals(other.component))
			return false;
		return true;
	}

	/* (非 Javadoc)
	 * @see  jp.drarelor.treeeditor.js.JSComponent#getCoreForAttach(jp.drarelor.treeeditor.js.JSComponent.AttachContext)
	 */
	public Component getCoreForAttach(final AttachContext<Component> ctx) {
		if (ctx == null) {
			throw new IllegalArgumentException();
		}
		// The owner records the component together with the caller's context before the core is
		// handed back for adding.
		this.owner.registerJSComponent(this.component, ctx);
		return this.component;
	}

	/* (非 Javadoc)
	 * @see jp.drarelor.treeeditor.js.JSComponent#getCoreForDetach()
	 */
	public Component getCoreForDetach() {
		// The owner's record is dropped here, although the caller does the actual removal from the
		// parent.
		this.owner.unregisterJSComponent(this.component);
		return this.component;
	}

	@Override
	public final Component getCore() {
		return this.component;
	}

	@Override
	public final String getType() {
		return this.component.getClass().getName();
	}

	@Override
	public final JSComponent<Component> getParentNode() {
		Container parent = getCore().getParent();
		if (parent == null) {
			return null;
		}
		// A new wrapper is built on every call. Any parent is wrapped as a plain container,
		// whatever its Swing type.
		return new JSSwingContainer(this.owner, parent);
	}

}
