/*
 * Static helpers that bind this class's Java methods into a Rhino scope as global script
 * functions, and that read back the window and document objects stored in that scope. initGlobal
 * registers alert, trace, importFile and createNewWindow as FunctionObjects, each found by
 * reflection with a four-parameter variadic signature. It then wraps a new JSWindow and a new
 * JSDocument and stores them under "window" and "document". getFrame, getJSWindow, getJSDocument,
 * alert, createNewWindow and importFile read those properties back, so initGlobal must already
 * have run on the scope. The argument helpers treat missing trailing arguments as null.
 */
package jp.drarelor.treeeditor.js;

import java.io.File;
import java.io.IOException;

import jp.drarelor.tarp.desktop.WidgetMaker;
import jp.drarelor.treeeditor.TreeEditor;
import jp.drarelor.treeeditor.TreeEditorFrame;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.Function;
import org.mozilla.javascript.FunctionObject;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.WrapFactory;
import org.mozilla.javascript.Wrapper;

/**
 * JavaScriptユーティリティ
 */
public class JSUtils {

    /**
     * JavaScript用頂点オブジェクトのwindow変数参照用キー値
     */
    private static final String PROP_WINDOW = "window";
    
    /**
     * JavaScript用頂点オブジェクトのdocument変数参照用キー値
     */
    private static final String PROP_DOCUMENT = "document";
    
    
    /**
     * JavaScriptのalert関数。引数の文字列をポップアップで表示する。<br />
     *
     * @param cx
     * @param thisObj
     * @param args
     * @param funObj
     */
    public static void alert(Context cx, Scriptable thisObj, Object[] args, Function funObj) {
        
        // Rhino passes all four values when a variadic FunctionObject is called from a script, so
        // a null here means a direct Java call.
        if ((cx == null) || (thisObj == null) || (args == null) || (funObj == null)) {
            throw new IllegalArgumentException();
        }
        
        // The arguments are joined without separators, so alert("a", 1) shows "a1".
        WidgetMaker.alert(getFrame(thisObj), toString(args));
    }


    /**
     * JSScopeからTreeEditorFrameを取得する。
     * 
     * @param scope
     * @return
     */
    public static TreeEditorFrame getFrame(Scriptable scope) {
        
        if (scope == null) {
            throw new IllegalArgumentException();
        }
        
        // Reads the "window" property that initGlobal stored and unwraps the Rhino wrapper to get
        // the JSWindow back.
        Object o = scope.get(PROP_WINDOW, scope);
        JSWindow window = (JSWindow)unwrap(o);

        return window.getCore();
    }
    
    
    /**
     * JSScopeからJSWindowを取得する。
     *
     * @param scope
     * @return
     */
    public static JSWindow getJSWindow(Scriptable scope) {
        
        if (scope == null) {
            throw new IllegalArgumentException();
        }
        
        Object o = scope.get(PROP_WINDOW, scope);
        return (JSWindow)unwrap(o);
    }


    /**
     * JSScopeからJSDocumentを取得する。
     * 
     * @param scope
     * @return
     */
    public static JSDocument getJSDocument(Scriptable scope) {
        
        if (scope == null) {
            throw new IllegalArgumentException();
        }
        
        Object o = scope.get(PROP_DOCUMENT, scope);
        return (JSDocument)unwrap(o);
    }


    /**
     * JavaScriptのtrace関数。引数の文字列を標準出力に出力する。<br />
     *
     * @param cx
     * @param thisObj
     * @param args
     * @param funObj
     */
    public static void trace(Context cx, Scriptable thisObj, Object[] args, Function funObj) {
        
        if ((cx == null) || (thisObj == null) || (args == null) || (funObj == null)) {
            throw new IllegalArgumentException();
        }
        
        // Same joining as alert: trace("x", 2) prints "trace: x2".
        System.out.println("trace: " + toString(args));
    }


    /**
     * JavaScriptのcreateNewWindow関数。新しいウィンドウを開く。<br />
     *
     * @param cx
     * @param thisObj
     * @param args
     * @param funObj
     */
    public static void createNewWindow(Context cx, Scriptable thisObj, Object[] args, Function funObj) throws InterruptedException {
        
        if ((cx == null) || (thisObj == null) || (args == null) || (funObj == null)) {
            throw new IllegalArgumentException();
        }
        
        // The new frame is built with the update service loader and update service of the frame
        // the script runs in. It opens at bounds taken from that frame's getNewBounds.
        TreeEditorFrame source = getFrame(thisObj);
        TreeEditorFrame frame =
            TreeEditor.createNewFrame(source.getUpdateServiceLoader(), source.getUpdateService());

        frame.start(null, null, null, source.getNewBounds());
    }


    
    
    /**
     * 頂点オブジェクト向け初期登録処理
     *
     * @param runner
     * @param context
     * @param scope
     * @param frame
     * @throws NoSuchMethodException
     */
    public static void initGlobal(JSRunner runner, Context context, Scriptable scope, TreeEditorFrame frame) throws NoSuchMethodException {
        
        if ((runner == null) || (context == null) || (scope == null) || (frame == null)) {
            throw new IllegalArgumentException();
        }
        
        // alert関数の登録
        registerFunction(context, scope, "alert");
        
        // trace関数の登録
        registerFunction(context, scope, "trace");
        
        // importFile関数の登録
        registerFunction(context, scope, "importFile");
        
        // createNewWindow関数の登録
        registerFunction(context, scope, "createNewWindow");
        
        // The four functions are registered first. The window and document are then wrapped with
        // the context's WrapFactory so that scripts can call their public Java methods.
        WrapFactory wrapFactory = context.getWrapFactory();
        
        // windowオブジェクトの登録
        Scriptable windowObj = (Scriptable)wrapFactory.wrapNewObject(
                context,
                scope,
                new JSWindow(runner, scope, frame)
        );
        scope.put(PROP_WINDOW, scope, windowObj);
        
        // documentオブジェクトの登録
        Scriptable docObj = (Scriptable)wrapFactory.wrapNewObject(
                context,
                scope,
                new JSDocument(runner, scope, frame)
        );
        scope.put(PROP_DOCUMENT, scope, docObj);
    }


    /**
     * JavaScriptの頂点オブジェクトに関数を登録する。<br />
     *
     * @param context
     * @param scope
     * @param funcName
     * @throws NoSuchMethodException
     */
    public static void registerFunction(Context context, Scriptable scope, String funcName) throws NoSuchMethodException {
        
        // The empty array only supplies the Object[] class for the signature. Each registered name
        // must match a public static method of JSUtils taking (Context, Scriptable, Object[],
        // Function), the form FunctionObject treats as variadic.
        Object[] objs = new Object[0];
        Class<?>[] types = new Class[] {
                Context.class, Scriptable.class, objs.getClass(), Function.class
        };
        registerFunction(context, scope, funcName, types);
    }


    /**
     * JavaScriptの頂点オブジェクトに関数を登録する。<br />
     *
     * @param context
     * @param scope
     * @param name
     * @param types
     * @throws NoSuchMethodException
     */
    public static void registerFunction(Context context, Scriptable scope, String name, Class<?>[] types) throws NoSuchMethodException {
        
        if ((context == null) || (scope == null) || (name == null) || (types == null)) {
            throw new IllegalArgumentException();
        }
        
        // getMethod throws NoSuchMethodException when no public method of JSUtils has this name
        // and these parameter types. Putting the function under an existing name replaces the
        // earlier value.
        scope.put(
                name,
                scope,
                new FunctionObject(
                        name,
                        JSUtils.class.getMethod(name, types),
                        scope
                )
        );
    }


    /**
     * 可変個引数をString表現に変換する。
     *
     * @param args
     * @return
     */
    public static String toString(Object[] args) {
        
        // A null array gives the text "null" and an empty array gives "". Null elements inside the
        // array also become "null" through String.valueOf.
        if (args == null) {
            return "null";
        }
        
        StringBuffer buf = new StringBuffer();
        for (int i=0; i<args.length; i++) {
            String s = String.valueOf(args[i]);
            buf.append(s);
        }
        
        return buf.toString();
    }


    /**
     * WrapperからJavaのオブジェクトを取得する。
     *
     * @param o
     * @return
     */
    public static Object unwrap(Object o) {
        
        if (o == null) {
            return null;
        }
        
        // Values that are not Scriptable, such as strings or numbers passed through, are returned
        // unchanged.
        if (!(o instanceof Scriptable)) {
            // ここで渡されるのはScriptableになるはず・・・
            return o;
        }
        
        // Any Scriptable passed in must also implement Wrapper, otherwise this cast throws
        // ClassCastException.
        Wrapper wrapper = (Wrapper)o;
        return wrapper.unwrap();
    }


    /**
     * テキストファイルを読み込み、評価する。<br />
     * 読み込むファイルはwindow.getFileで解決される相対パスで指定する。
     *
     * @param cx
     * @param thisObj
     * @param args
     * @param funObj
     */
    public static void importFile(Context cx, Scriptable thisObj, Object[] args, Function funObj) throws IOException {
        
        if ((cx == null) || (thisObj == null) || (args == null) || (funObj == null)) {
            throw new IllegalArgumentException();
        }
        
        // 読み込むファイルの取得
        JSWindow window = JSUtils.getJSWindow(thisObj);
        // The first argument is the path, resolved through JSWindow.getFile and then
        // JSRunner.getFile. A missing or null first argument ends here with
        // IllegalArgumentException.
        File targetFile = getImportFile(window, args);
        if (targetFile == null) {
            throw new IllegalArgumentException();
        }
        
        // 文字エンコード指定の読み込み
        String encoding = getImportEncoding(args);
        
        // The file is evaluated with the caller's Context and with the scope the function was
        // called on.
        JSRunner.evaluate(cx, thisObj, targetFile, encoding);
    }


    private static File getImportFile(JSWindow window, Object[] args) {
        
        if (window == null) {
            throw new IllegalArgumentException();
        }
        
        // Any non-null value is turned into text with toString, so importFile(5) looks up the path
        // "5".
        String path = getString(args, 0);
        if (path == null) {
            return null;
        }
        
        return window.getFile(path);
    }
    
    
    private static String getImportEncoding(Object[] args) {
        
        String encoding = getString(args, 1);
        if (encoding == null) {
            // A missing or null second argument falls back to UTF-8. For example,
            // importFile("a.js") reads index 1 as null and decodes the file as utf-8.
            encoding = "utf-8";
        }
        
        return encoding;
    }
    
    private static String getString(Object[] args, int index) {
        
        Object o = getObject(args, index);
        if (o == null) {
            return null;
        }
        return o.toString();
        
    }
    
    
    private static Object getObject(Object[] args, int index) {
        if (args == null) {
            return null;
        }
        // Indexes past the end read as null, which lets scripts leave out trailing optional
        // arguments.
        if (index >= args.length) {
            return null;
        }
        return args[index];
    }

}
