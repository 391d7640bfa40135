/*
 * Wraps a file format type as a script-visible component with a fixed parent. The factory picks
 * the script-defined local file variant for custom types. Attach and detach register and
 * unregister the type with the application context. Equality and hashing follow the wrapped type,
 * so wrappers built separately for the same type compare equal.
 */
package jp.drarelor.treeeditor.js.io;

import jp.drarelor.treeeditor.io.ModelType;
import jp.drarelor.treeeditor.js.JSAppContext;
import jp.drarelor.treeeditor.js.JSComponent;

public class JSFormat<T extends ModelType> implements JSComponent<ModelType> {

	/**
	 * The application context is not checked here, but the constructors reject a null one.
	 */
	public static JSFormat<?> createFormat(JSAppContext appOwner, JSComponent<ModelType> parent, ModelType type) {
		if (parent == null || type == null)
			throw new IllegalArgumentException();

		if (type instanceof CustomFileType)
			return new JSLocalFileFormat(appOwner, parent, (CustomFileType)type);

		return new JSFormat(appOwner, parent, type);
	}

	private JSAppContext appOwner;
	private JSComponent<ModelType> parent;
	private T type;

	public JSFormat(JSAppContext appOwner, JSComponent<ModelType> parent, T type) {
		if (appOwner == null || parent == null || type == null)
			throw new IllegalArgumentException();

		this.appOwner = appOwner;
		this.parent = parent;
		this.type = type;
	}

	public String getType() {
		return this.type.getClass().getName();
	}

	public ModelType getCore() {
		return this.type;
	}

	public ModelType getCoreForAttach(JSComponent.AttachContext<ModelType> ctx) {
		if (ctx == null)
			throw new IllegalArgumentException();

		this.appOwner.registerJSComponent(this.type, ctx);

		return this.type;
	}

	public ModelType getCoreForDetach() {
		this.appOwner.unregisterJSComponent(this.type);

		return this.type;
	}

	public JSComponent<ModelType> getParentNode() {
		return this.parent;
	}

	public T getTypeObject() {
		return this.type;
	}

	public String getDescription() {
		return this.type.getDescription();
	}

	public boolean accept(String path) {
		if (path == null)
			throw new IllegalArgumentException();

		return this.type.accept(path);
	}

	/**
	 * Loading counts as supported only when the type has a loader; saving below follows the same
	 * rule with a saver.
	 */
	public boolean isLoadSupport() {
		if (this.type.getLoader() == null)
			return false;

		return true;
	}

	public boolean isSaveSupport() {
		if (this.type.getSaver() == null)
			return false;

		return true;
	}

	@Override
	public boolean equals(Object obj) {
		if (obj == null)
			return false;

		if (!(obj instanceof JSFormat))
			return false;

		JSFormat<?> format = (JSFormat<?>)obj;

		return this.type.equals(format.type);
	}

	@Override
	public int hashCode() {
		return this.type.hashCode();
	}
}
