/*
 * Runs work on the Swing event dispatch thread, queued or waited for, or directly when the caller
 * is already on it.
 */
package jp.drarelor.treeeditor.ui;

import java.lang.reflect.InvocationTargetException;

import javax.swing.SwingUtilities;

import jp.drarelor.tarp.desktop.ui.ExceptionDialog;

/**
 * このクラスは, Swing のスレッド処理を行う自動的なディスパッチを実装する.
 * 
 * SwingUtilities のラッパー
 */
public class SwingDispatcher implements Dispatcher
{

    /**
     * {@link SwingUtilities}を実行する.
     * 
     * すでに EDT の場合は即時実行.
     */
    public void invoke(Runnable worker, boolean async)
    {
        if (worker == null) {
            throw new IllegalArgumentException();
        }

        // Running directly avoids invokeAndWait, which throws an Error on the event thread; async
        // work also runs at once here.
        if (SwingUtilities.isEventDispatchThread()) {
            worker.run();
        } else if (async) {
            SwingUtilities.invokeLater(worker);
        } else {
            try {
                SwingUtilities.invokeAndWait(worker);
            } catch (InterruptedException e) {
                // Failures are shown in a dialog, not rethrown, so the caller returns normally.
                new ExceptionDialog(e).show();
            } catch (InvocationTargetException e) {
                new ExceptionDialog(e).show();
            }
        }
    }

    /**
     * {@link SwingUtilities}を非同期的に実行する.
     */
    public void invokeLater(Runnable worker)
    {
        if (worker == null) {
            throw new IllegalArgumentException();
        }

        // Unlike invoke, this always queues, even on the event thread.
        SwingUtilities.invokeLater(worker);
    }

}
