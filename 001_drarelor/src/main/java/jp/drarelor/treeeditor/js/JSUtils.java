/*
 * Static helpers that connect Rhino scripts to the editor. `initGlobal(JSRunner, …)` registers
 * global functions as `FunctionObject`s bound by reflection to the same-named static methods here.
 * It also stores wrapped `JSWindow`, `JSDocument` and `JSBeitel` objects in the scope under fixed
 * property names. When the global functions run, they read those properties back from `thisObj`
 * and unwrap them to reach the frame or window, so `initGlobal` must run on a scope before any of
 * them is called. The `ScriptEngine` overload puts the same three objects, unwrapped, into a
 * `javax.script` engine instead.
 */
package jp.drarelor.treeeditor.js;

import java.io.File;
import java.io.IOException;

import javax.script.ScriptEngine;
import javax.swing.JOptionPane;

import jp.drarelor.tarp.desktop.WidgetMaker;
import jp.drarelor.treeeditor.TreeEditor;
import jp.drarelor.treeeditor.TreeEditorFrame;
import jp.drarelor.treeeditor.io.DefaultFrameInitializer;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.Function;
import org.mozilla.javascript.FunctionObject;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.WrapFactory;
import org.mozilla.javascript.Wrapper;

public class JSUtils {


	/**
	 * Property under which the wrapped `JSWindow` is stored; `getFrame` and `getJSWindow` read it
	 * back, so all three must agree on this key.
	 */
	private static final String PROP_WINDOW = "window";

	private static final String PROP_DOCUMENT = "document";

	private static final String PROP_BEITEL = "beitel";


	/**
	 * Every global function uses Rhino's four-argument varargs signature, because
	 * `registerFunction` looks methods up with exactly these parameter types. The arguments are
	 * joined by `toString` with no separator, so `alert("a", "b")` shows "ab".
	 */
	public static void alert(Context cx, Scriptable thisObj, Object[] args, Function funObj) {
		if (cx == null || thisObj == null || args == null || funObj == null)
			throw new IllegalArgumentException();

		WidgetMaker.alert(getFrame(thisObj), toString(args));
	}

	public static boolean confirm(Context cx, Scriptable thisObj, Object[] args, Function funObj) {
		if (cx == null || thisObj == null || args == null || funObj == null)
			throw new IllegalArgumentException();

		// Only the OK button yields true; Cancel or closing the dialog gives false.
		int r = JOptionPane.showConfirmDialog(getFrame(thisObj), toString(args), "確認",
				JOptionPane.OK_CANCEL_OPTION);
		if (r == JOptionPane.OK_OPTION) {
			return true;
		}
		return false;
	}

	/**
	 * The property read from the scope is unwrapped and cast to `JSWindow`; anything else stored
	 * under "window" makes the cast throw `ClassCastException`.
	 */
	public static TreeEditorFrame getFrame(Scriptable scope) {
		if (scope == null)
			throw new IllegalArgumentException();

		Object o = scope.get(PROP_WINDOW, scope);
		JSWindow window = (JSWindow)unwrap(o);
		return window.getCore();
	}

	public static JSWindow getJSWindow(Scriptable scope) {
		if (scope == null)
			throw new IllegalArgumentException();

		Object o = scope.get(PROP_WINDOW, scope);
		return (JSWindow)unwrap(o);
	}

	public static JSDocument getJSDocument(Scriptable scope) {
		if (scope == null)
			throw new IllegalArgumentException();

		Object o = scope.get(PROP_DOCUMENT, scope);
		return (JSDocument)unwrap(o);
	}

	public static void trace(Context cx, Scriptable thisObj, Object[] args, Function funObj) {
		if (cx == null || thisObj == null || args == null || funObj == null)
			throw new IllegalArgumentException();

		// Writes to standard output with a "trace: " prefix, not to any editor UI.
		System.out.println("trace: " + toString(args));
	}

	public static void createNewWindow(Context cx, Scriptable thisObj, Object[] args, Function funObj)
			throws InterruptedException {
		if (cx == null || thisObj == null || args == null || funObj == null)
			throw new IllegalArgumentException();

		// Script arguments are ignored; the new frame reuses the owner's update service loader and
		// service and opens at the bounds the owner proposes.
		final TreeEditorFrame ownerFrame = getFrame(thisObj);
		final TreeEditorFrame frame = TreeEditor.createNewFrame(
				ownerFrame.getUpdateServiceLoader(), ownerFrame.getUpdateService());
		frame.start(null, null, null, new DefaultFrameInitializer(), ownerFrame.getNewBounds());
	}

	public static void initGlobal(JSRunner runner, Context context, Scriptable scope, TreeEditorFrame frame)
			throws NoSuchMethodException {
		if (runner == null || context == null || scope == null || frame == null)
			throw new IllegalArgumentException();

		// Each name must equal a public static method of `JSUtils` with the (`Context`,
		// `Scriptable`, `Object[]`, `Function`) signature, otherwise `getMethod` throws
		// `NoSuchMethodException` and later registrations are skipped.
		registerFunction(context, scope, "alert");
		registerFunction(context, scope, "confirm");
		registerFunction(context, scope, "trace");
		registerFunction(context, scope, "importFile");
		registerFunction(context, scope, "importScript");
		registerFunction(context, scope, "createNewWindow");

		// The context's `WrapFactory` makes the Java members of each host object visible to
		// scripts; all three receive the same runner, scope and frame.
		WrapFactory wrapFactory = context.getWrapFactory();
		Scriptable windowObj = wrapFactory.wrapNewObject(context, scope,
				new JSWindow(runner, scope, frame));
		scope.put(PROP_WINDOW, scope, windowObj);

		Scriptable docObj = wrapFactory.wrapNewObject(context, scope,
				new JSDocument(runner, scope, frame));
		scope.put(PROP_DOCUMENT, scope, docObj);

		Scriptable beitelObj = wrapFactory.wrapNewObject(context, scope,
				new JSBeitel(runner, scope, frame));
		scope.put(PROP_BEITEL, scope, beitelObj);
	}

	public static void registerFunction(Context context, Scriptable scope, String name)
			throws NoSuchMethodException {
		// The empty array exists only to obtain the `Object[]` class for the parameter list.
		Object[] objs = new Object[0];
		Class<?>[] types = {Context.class, Scriptable.class, objs.getClass(),
				Function.class};

		registerFunction(context, scope, name, types);
	}

	public static void registerFunction(Context context, Scriptable scope, String name, Class<?>[] types)
	throws NoSuchMethodException {
		if (context == null || scope == null || name == null || types == null)
			throw new IllegalArgumentException();

		// Any existing property of the same name in the scope is overwritten.
		scope.put(name, scope, new FunctionObject(name, JSUtils.class.getMethod(name, types), scope));
	}

	/**
	 * A null array gives "null", and each element goes through `String.valueOf`, so `{"x", null}`
	 * becomes "xnull".
	 */
	public static String toString(Object[] args) {
		if (args == null)
			return "null";

		StringBuffer buf = new StringBuffer();
		for(int i = 0; i < args.length; i ++) {
			String s = String.valueOf(args[i]);
			buf.append(s);
		}
		return buf.toString();
	}

	public static Object unwrap(Object o) {
		if (o == null)
			return null;

		// A `Scriptable` passed here must also implement `Wrapper`, or the cast below throws
		// `ClassCastException`.
		if (!(o instanceof Scriptable))
			return o;

		Wrapper wrapper = (Wrapper)o;
		return wrapper.unwrap();
	}

	public static void importScript(Context cx, Scriptable thisObj, Object[] args, Function funObj)
	throws IOException {
		if (cx == null || thisObj == null || args == null || funObj == null)
			throw new IllegalArgumentException();

		// `importScript` is an alias with identical behaviour.
		importFile(cx, thisObj, args, funObj);
	}

	public static void importFile(Context cx, Scriptable thisObj, Object[] args, Function funObj)
	throws IOException {
		if (cx == null || thisObj == null || args == null || funObj == null)
			throw new IllegalArgumentException();

		// The path in the first argument is resolved through the window's `JSRunner`, and the file
		// is evaluated into `thisObj`'s scope. For example, `importFile("lib.js")` reads as utf-8
		// and `importFile("lib.js", "Shift_JIS")` uses that charset. A missing or null path throws
		// `IllegalArgumentException`.
		JSWindow window = getJSWindow(thisObj);
		File targetFile = getImportFile(window, args);
		if (targetFile == null)
			throw new IllegalArgumentException();
		String encoding = getImportEncoding(args);

		JSRunner.evaluate(cx, thisObj, targetFile, encoding);
	}

	public static void initGlobal(ScriptEngine scriptEngine, JSWindow windowObj, JSDocument documentObj,
			JSBeitel beitelObj) {
		if (scriptEngine == null || windowObj == null || documentObj == null || beitelObj == null)
			throw new IllegalArgumentException();

		// The objects are stored as they are, without a `WrapFactory`, under the same three names
		// as the Rhino overload.
		scriptEngine.put(PROP_WINDOW, windowObj);
		scriptEngine.put(PROP_DOCUMENT, documentObj);
		scriptEngine.put(PROP_BEITEL, beitelObj);
	}

	private static File getImportFile(JSWindow window, Object[] args) {
		if (window == null)
			throw new IllegalArgumentException();

		String path = getString(args, 0);
		if(path == null)
			return null;

		return window.getFile(path);
	}

	private static String getImportEncoding(Object[] args) {
		String encoding = getString(args, 1);
		if (encoding == null)
			return "utf-8";

		return encoding;
	}

	private static String getString(Object[] args, int index) {
		Object o = getObject(args, index);
		if (o == null)
			return null;

		return o.toString();
	}

	/**
	 * Returns null when there is no array or the index is past its end, which lets optional
	 * trailing arguments default.
	 */
	private static Object getObject(Object[] args, int index) {
		if (args == null)
			return null;

		if (index >= args.length)
			return null;

		return args[index];
	}
}
