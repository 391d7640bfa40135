/*
 * Reports an uncaught throwable by showing an ExceptionDialog for it. If building or showing that
 * dialog itself throws, it prints the original throwable's stack trace to standard error instead.
 */
package jp.drarelor.treeeditor;

import jp.drarelor.tarp.desktop.ui.ExceptionDialog;

/**
 * 未補足例外処理ハンドラ.
 */
public class UncaughtExceptionHandler {
    
    /**
     * 未補足例外に対する処理を行う。
     * @param t 未補足例外
     */
    public void handle(final Throwable t) {
        try {
            new ExceptionDialog(t).show();
        } catch (Throwable ex) {
            t.printStackTrace();
        }
    }
}
