/*
 * Runs a list of script files against a tree editor frame when the frame starts, and releases the
 * script runner when the frame stops. Subclasses supply the file list, class loader, base and
 * persistent directories and the settings object. frameStarted evaluates the files in array order
 * inside one JSContext, which a finally block exits. Every file goes through a single JSRunner
 * held in a field and created on first use, so files share it until frameStopped disposes it. A
 * failure in one file is shown in an ExceptionDialog, and the loop then moves on to the next file.
 */
package jp.drarelor.treeeditor.js;

import java.io.File;
import java.io.IOException;

import jp.drarelor.tarp.desktop.ui.ExceptionDialog;
import jp.drarelor.treeeditor.TreeEditorFrame;
import jp.drarelor.treeeditor.TreeEditorFrameListener;

/**
 * JavaScriptを実行する処理
 */
public abstract class JSStartup implements TreeEditorFrameListener {

    /**
     * JSRunner
     */
	private JSRunner runner;
    
    protected static final String JS_SUFFIX = ".js";
    
    /**
     * コンストラクタ
     */
    public JSStartup() {
        
        // Stays null until getJSRunner builds the runner on the first evaluation.
        runner = null;
    }

    
    /* (非 Javadoc)
     * @see jp.drarelor.treeeditor.TreeEditorFrameListener#frameStarted(jp.drarelor.treeeditor.TreeEditorFrame)
     */
    public void frameStarted(TreeEditorFrame frame) {
        
        if (frame == null) {
            throw new IllegalArgumentException();
        }
        
        System.out.println("インストールしています... " + getBaseDir());
        
        // The outer finally prints the completion message even when listJsFiles returns null or an
        // evaluation throws.
        try {
            File[] jsFiles = listJsFiles();
            // A null list returns before any JSContext is created, so there is nothing to exit. An
            // empty array creates a context and exits it without evaluating anything.
            if (jsFiles == null) {
                return;
            }
            
            JSContext jsContext = new JSContext(frame);
            ClassLoader cl = getClassLoader();
            try {
                for (int i = 0; i < jsFiles.length; i++) {
                    File jsFile = jsFiles[i];
                    this.evaluate(frame, jsFile, cl);
                }
            } finally {
                jsContext.exit();
                jsContext = null;
            }
            
        } finally {
            System.out.println("インストール完了: " + getBaseDir());
        }
        
    }
    
    
    protected abstract JSSettings createSettings(TreeEditorFrame frame) throws IOException;
    
    protected abstract File[] listJsFiles();
    
    protected abstract ClassLoader getClassLoader();
    
    protected abstract File getBaseDir();
    
    protected abstract File getPersistentDir();
    
    
    /* (非 Javadoc)
     * @see jp.drarelor.treeeditor.TreeEditorFrameListener#frameStopped(jp.drarelor.treeeditor.TreeEditorFrame)
     */
    public void frameStopped(TreeEditorFrame frame) {
        // The null check makes a stop before any evaluation, or a second stop, do nothing.
        // Clearing the field lets a later frameStarted build a fresh runner.
        if (runner != null) {
            runner.dispose();
            runner = null;
        }
    }
    
    
    /**
     * jsファイルを評価する
     *
     * @param frame
     * @param jsFile
     * @param classLoader
     */
    private void evaluate(TreeEditorFrame frame, File jsFile, ClassLoader classLoader) {

        if ((frame == null) || (jsFile == null)) {
            throw new IllegalArgumentException();
        }
        try {
            JSRunner runner = this.getJSRunner(frame);
            runner.evaluate(jsFile, classLoader);
        } catch (Throwable e) {
            new ExceptionDialog(frame, e).show();
        }
        
    }
    
    
    /**
     * JSRunnerを取得する。
     * 
     * @param frame
     * @return
     * @throws IOException
     */
    private JSRunner getJSRunner(TreeEditorFrame frame) throws IOException {
        
        if (frame == null) {
            throw new IllegalArgumentException();
        }
        
        // createSettings is called only when a runner is created, so it runs once for each runner.
        if (runner == null) {
            runner = new JSRunner(frame, getBaseDir(), getPersistentDir(), createSettings(frame));
        }
        
        return runner;
    }

}
