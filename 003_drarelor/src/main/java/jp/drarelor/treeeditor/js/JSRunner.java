/*
 * Runs JavaScript for one editor frame on Mozilla Rhino, using a single scope built on first use
 * and shared by every later script and callback. Each run is bracketed by enterContext and
 * exitContext. These record the thread and Context in use, so getExecutingContext can tell code on
 * that thread whether a script is running. invokeAndWait carries work onto the Swing event
 * dispatch thread and wraps it in a JSContext for the frame. dispose tears down the document and
 * window objects in the scope, then the settings.
 */
package jp.drarelor.treeeditor.js;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;

import javax.swing.SwingUtilities;

import jp.drarelor.treeeditor.TreeEditorFrame;
import jp.drarelor.treeeditor.TreeNodeDataManager;

import org.mozilla.javascript.Callable;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.ContextFactory;
import org.mozilla.javascript.ImporterTopLevel;
import org.mozilla.javascript.Scriptable;

/**
 * JSRunner JavaScriptを実行するエンジンです。
 */
public class JSRunner {

    /**
     * Encoding used when a script file is evaluated through the instance evaluate method.
     */
    public static final String DEFAULT_ENCODING = "utf-8";

    private TreeEditorFrame frame;
    private File baseDir;
    private File persistentDir;
    private JSSettings settings;
    /**
     * Global scope: null until the first enterContext, and null again after dispose.
     */
    private Scriptable scope;
    /**
     * Thread that entered the context. It is set together with executingContext in enterContext
     * and cleared in exitContext.
     */
    private Thread executingThread;
    private Context executingContext;
    private ContextFactory contextFactory;

    /**
     * Reads the file as text in the given encoding and evaluates it in scope, with the file name
     * as source name and lines counted from 1. The stream is closed in finally, even when
     * evaluation throws.
     */
    public static void evaluate(Context context, Scriptable scope, File targetFile, String encoding) throws IOException {
        if (context == null || scope == null || targetFile == null || encoding == null) {
            throw new IllegalArgumentException();
        }
        InputStream in = null;
        try {
            in = new FileInputStream(targetFile);
            BufferedReader bufIn = new BufferedReader(new InputStreamReader(in, encoding));
            context.evaluateReader(scope, bufIn, targetFile.getName(), 1, null);
        } finally {
            TreeNodeDataManager.close(in);
            in = null;
        }
    }

    /**
     * コンストラクタ
     * @param frame エディタフレーム
     * @param baseDir ベースディレクトリ
     * @param persistentDir 永続化スタティックデータ保存ベースディレクトリ
     * @param settings 設定オブジェクト。設定が不要な場合はnull
     */
    public JSRunner(TreeEditorFrame frame, File baseDir, File persistentDir, JSSettings settings) {
        // Only frame and baseDir are required. Without persistentDir, getPersistentFile throws;
        // settings may stay null.
        if (frame == null || baseDir == null) {
            throw new IllegalArgumentException();
        }

        this.frame = frame;
        this.baseDir = baseDir;
        this.persistentDir = persistentDir;
        this.settings = settings;
        this.executingThread = null;
        this.executingContext = null;
        this.contextFactory = null;
    }

    /**
     * このスクリプトが動いているディレクトリのファイルを取得します。
     * @param path ファイルパス。
     * @return ファイル。
     */
    public File getFile(String path) {
        if (path == null) {
            throw new IllegalArgumentException();
        }
        // path is resolved under baseDir, so lib/a.js gives baseDir/lib/a.js.
        return new File(this.baseDir, path);
    }

    /**
     * 永続化スタティックデータ保存ディレクトリのファイルを取得します。
     * @param path ファイルパス。
     * @return ファイル。
     */
    public File getPersistentFile(String path) {
        if (path == null) {
            throw new IllegalArgumentException();
        }
        if (this.persistentDir == null) {
            throw new UnsupportedOperationException();
        }
        return new File(this.persistentDir, path);
    }

    /**
     * 設定を取得します。
     * @return 値の設定。
     */
    public JSSettings getSettings() {
        return this.settings;
    }

    /**
     * スクリプトファイルを実行します。
     * @param targetFile スクリプトファイル
     * @param classLoader クラスローダー。不要な場合はnull。
     * @throws IOException スクリプトファイルの読み込みに失敗した場合。
     */
    public void evaluate(File targetFile, ClassLoader classLoader) throws IOException {
        if (targetFile == null) {
            throw new IllegalArgumentException();
        }

        // enterContext builds the scope on first use, so this.scope is set before it is read
        // below. exitContext in finally clears the thread record even if the script throws.
        Context context = enterContext(classLoader);
        try {
            evaluate(context, this.scope, targetFile, DEFAULT_ENCODING);
        } finally {
            exitContext();
        }
    }

    /**
     * Calls a script function with the global scope as both scope and this; pass an empty array
     * for no arguments.
     */
    public void evaluate(Callable callback, Object[] args) {
        if (callback == null || args == null) {
            throw new IllegalArgumentException();
        }

        Context context = enterContext(null);
        try {
            Context.call(context.getFactory(), callback, this.scope, this.scope, args);
        } finally {
            exitContext();
        }
    }

    public synchronized Scriptable getScope() {
        // Throws until a first run has built the scope, and again after dispose.
        if (this.scope == null) {
            throw new IllegalStateException();
        }
        return this.scope;
    }

    public synchronized Context getExecutingContext() {
        if (this.executingThread == null) {
            return null;
        }

        // Only the thread that entered gets the context; any other thread sees null, as if no
        // script were running.
        if (this.executingThread.getId() != Thread.currentThread().getId()) {
            return null;
        }

        return this.executingContext;
    }

    public void invokeAndWait(JSRunnable runnable) throws InvocationTargetException, InterruptedException {
        if (runnable == null) {
            throw new IllegalArgumentException();
        }
        Invoker invoker = new Invoker(runnable);

        // SwingUtilities.invokeAndWait cannot be called from the dispatch thread itself, so there
        // the invoker runs inline. In that case an exception from the work propagates directly
        // instead of as InvocationTargetException.
        if (SwingUtilities.isEventDispatchThread()) {
            invoker.run();
        } else {
            SwingUtilities.invokeAndWait(invoker);
        }
    }

    public void dispose() {
        // The document and window are looked up in the scope and disposed before the scope is
        // dropped; a later run would then build a fresh scope.
        if (this.scope != null) {
            JSDocument doc = JSUtils.getJSDocument(this.scope);
            doc.dispose();
            doc = null;
            JSWindow window = JSUtils.getJSWindow(this.scope);
            window.dispose();
            window = null;
            this.scope = null;
        }

        if (this.settings != null) {
            this.settings.dispose();
            this.settings = null;
        }
    }

    private synchronized Context enterContext(ClassLoader classLoader) {
        // The factory is made once, so a class loader passed on a later call has no effect.
        if (this.contextFactory == null) {
            this.contextFactory = new ContextFactory();
            if (classLoader != null) {
                this.contextFactory.initApplicationClassLoader(classLoader);
            }
        }
        Context context = this.contextFactory.enterContext();

        this.executingThread = Thread.currentThread();

        try {
            // The first run builds an ImporterTopLevel scope and fills its globals; later runs
            // reuse it.
            if (this.scope == null) {
                this.scope = new ImporterTopLevel(context);
                JSUtils.initGlobal(this, context, this.scope, this.frame);
            }
        } catch (NoSuchMethodException e) {
            // On set-up failure the context is exited and the thread record cleared before
            // rethrowing, so the runner does not look busy afterwards.
            Context.exit();
            this.executingThread = null;
            throw new RuntimeException(e);
        }

        this.executingContext = context;
        return context;
    }

    /**
     * Must pair with enterContext on the same thread, because Context.exit leaves the context
     * entered on the current thread.
     */
    private synchronized void exitContext() {
        Context.exit();
        this.executingThread = null;
        this.executingContext = null;
    }

    private class Invoker implements Runnable {

        private JSRunnable runnable;

        public Invoker(JSRunnable runnable) {
            if (runnable == null) {
                throw new IllegalArgumentException();
            }
            this.runnable = runnable;
        }

        public void run() {
            // The JSContext spans the whole run and is exited only after the Rhino context, in
            // reverse order of entry.
            JSContext jsContext = new JSContext(JSRunner.this.frame);
            Context context = enterContext(null);
            try {
                // scope is the runner's field, which enterContext above guarantees is set.
                this.runnable.run(context, scope);
            } finally {
                exitContext();
                jsContext.exit();
                jsContext = null;
            }
        }
    }
}
