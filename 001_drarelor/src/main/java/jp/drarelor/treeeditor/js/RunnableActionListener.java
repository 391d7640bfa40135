/*
 * Swing action listener that runs a Runnable supplied after construction and shows anything it
 * throws in an exception dialog, so the throwable never reaches the event loop.
 */
package jp.drarelor.treeeditor.js;

import com.google.inject.Inject;

import java.awt.event.ActionEvent;

import jp.drarelor.tarp.desktop.ui.ExceptionDialog;
import jp.drarelor.treeeditor.TreeEditorActionListener;

public class RunnableActionListener extends TreeEditorActionListener {
  private Runnable callback;

  @Inject
  public RunnableActionListener() {
    callback = null;
  }

  /**
   * Must be called before the first action fires, because the constructor leaves the callback
   * null.
   */
  public void setCallback(Runnable callback) {
    if (callback == null) {
      throw new IllegalArgumentException();
    }
    this.callback = callback;
  }

  @Override
  public void actionPerformed(ActionEvent ev) {
    if (ev == null) {
      throw new IllegalArgumentException();
    }
    try {
      callback.run();
    }
    catch (Throwable e) {
      ExceptionDialog.showDialogOnEventDispatchThread(e);
    }
  }
}
