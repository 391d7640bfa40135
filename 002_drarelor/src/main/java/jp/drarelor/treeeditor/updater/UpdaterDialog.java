/*
 * Update-management dialog whose behaviour comes from AbstractUpdateServiceDialog; its one
 * override routes error display to ExceptionDialog.
 */
package jp.drarelor.treeeditor.updater;

import java.io.IOException;

import javax.swing.JFrame;

import jp.drarelor.tarp.desktop.ui.ExceptionDialog;
import jp.drarelor.updater.UpdateService;
import jp.drarelor.updater.ui.AbstractUpdateServiceDialog;
import jp.drarelor.updater.version.VersionFormatException;

public class UpdaterDialog extends AbstractUpdateServiceDialog {

  private static final long serialVersionUID = 1L;


  /**
   * Exceptions from the superclass constructor pass straight through.
   */
  public UpdaterDialog(JFrame owner, UpdateService updateService) throws IOException, VersionFormatException {
  
    super(owner, updateService);

  }


  /**
   * Shows the error on the event dispatch thread.
   */
  protected void showDialogOnEventDispatchThread(Throwable t) {

    ExceptionDialog.showDialogOnEventDispatchThread(t);

  }


}
