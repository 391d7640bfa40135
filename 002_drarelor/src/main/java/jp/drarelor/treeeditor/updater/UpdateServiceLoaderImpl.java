/*
 * Lazily creates a single TreeEditorUpdateService and uses it both for the update dialog and for
 * the startup update check. getUpdateService must be called first; the other two methods throw
 * IllegalStateException until it has. startFirstCheck links a PackageUpdateNotifier to the
 * service's fetcher and registers a listener that shows a package-list dialog with an install
 * action when updates are found. It then runs the check on a new thread.
 */
package jp.drarelor.treeeditor.updater;

import java.io.File;
import java.io.IOException;

import javax.swing.JFrame;

import jp.drarelor.tarp.desktop.ui.ExceptionDialog;
import jp.drarelor.treeeditor.TreeEditorFrame;
import jp.drarelor.treeeditor.UpdateServiceLoader;
import jp.drarelor.treeeditor.UpdaterProperties;
import jp.drarelor.updater.PackageUpdateNotifier;
import jp.drarelor.updater.UpdateService;
import jp.drarelor.updater.event.UpdateNotifierEvent;
import jp.drarelor.updater.event.UpdateNotifierListener;
import jp.drarelor.updater.ui.DefaultUpdateAction;
import jp.drarelor.updater.ui.PackageEntryListDialog;
import jp.drarelor.updater.ui.UpdateServiceDialog;
import jp.drarelor.updater.version.VersionFormatException;

public class UpdateServiceLoaderImpl implements UpdateServiceLoader {

  /**
   * Set by the first getUpdateService call and never reset.
   */
  private UpdateService updateService = null;

  /**
   * Synchronized so that concurrent first calls create one service; later calls return it and
   * their other arguments are only null-checked.
   */
  public synchronized UpdateService getUpdateService(UpdaterProperties props, File appDir, File updateDir)
                                      throws VersionFormatException, IOException {

    if ((props == null) || (appDir == null) || (updateDir == null)) {
      throw new IllegalArgumentException();
    }
  
    if (this.updateService != null) {

      // 既に決まってる
      return(this.updateService);

    }
  
    this.updateService = new TreeEditorUpdateService(props, appDir, updateDir);
  
    return(this.updateService);

  }

  /**
   * Each call builds a new dialog over the same shared service.
   */
  public UpdateServiceDialog createUpdateServiceDialog(JFrame owner) throws IOException, VersionFormatException {

    if (owner == null) {
      throw new IllegalArgumentException();
    }

    if (this.updateService == null) {
      throw new IllegalStateException();
    }

    return(new UpdaterDialog(owner, this.updateService));

  }

  public void startFirstCheck(TreeEditorFrame frame) {

    if (frame == null) {
      throw new IllegalArgumentException();
    }

    if (this.updateService == null) {
      throw new IllegalStateException();
    }

    PackageUpdateNotifier updateNotifier =
      new PackageUpdateNotifier(this.updateService.getFetcher());

    final JFrame ownerFrame = frame;
    updateNotifier.addUpdateNotifierListener(new UpdateNotifierListener() {

      // Shows the updated packages of the reporting site with an install action; an IOException is
      // shown through ExceptionDialog on the event dispatch thread.
      public void packageUpdated(UpdateNotifierEvent event) {
      
        try {

          PackageEntryListDialog packageListDialog =
            new PackageEntryListDialog(ownerFrame);

          packageListDialog.setPackageEntryList(
            event.getUpdateSite(), event.getUpdatedPackageList());

          packageListDialog.setTitle("アプリケーションの更新が見つかりました");

          packageListDialog.setInstallAction(new DefaultUpdateAction(packageListDialog));

          packageListDialog.setLocationRelativeTo(ownerFrame);
          packageListDialog.setVisible(true);

        } catch (IOException ex) {

          ExceptionDialog.showDialogOnEventDispatchThread(ex);

        }
      
      }

    });

    // Runs the check on a separate thread so the caller is not blocked.
    new Thread(new UpdateSiteChecker(updateNotifier)).start();

  }


  /**
   * Runs one check; any Throwable is caught and only its message printed to standard error, so a
   * failed check ends the thread quietly.
   */
  private class UpdateSiteChecker implements Runnable {

    private PackageUpdateNotifier updateNotifier;

    public UpdateSiteChecker(PackageUpdateNotifier updateNotifier) {

      if (updateNotifier == null) {
        throw new IllegalArgumentException();
      }

      this.updateNotifier = updateNotifier;

    }

    public void run() {
      
      try {

        this.updateNotifier.checkUpdatedPackage();

      } catch (Throwable t) {

        System.err.println("Update Siteのチェックに失敗しました: " + t.getMessage());

      }
    
    }

  }


}
