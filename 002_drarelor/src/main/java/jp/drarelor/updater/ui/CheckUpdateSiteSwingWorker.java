/*
 * Runs a subclass-supplied update check away from the event dispatch thread while a dialog is on
 * screen. doInBackground queues the dialog's display, calls check, and hides the dialog again
 * whether check returns or throws. The value check returns becomes the worker's result.
 */
package jp.drarelor.updater.ui;

import javax.swing.JDialog;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;

import jp.drarelor.updater.PackageUpdateNotifier;
import jp.drarelor.updater.UpdateService;

/**
 * アップデートサイトの取得ワーカー。
 * 
 */
public abstract class CheckUpdateSiteSwingWorker extends SwingWorker<PackageUpdateNotifier.PackageList,String> {
    
    private UpdateService updateService;
    private JDialog dialog;
    
    public CheckUpdateSiteSwingWorker(UpdateService updateService, JDialog dialog) {
        this.updateService = updateService;
        this.dialog = dialog;
    }

    @Override
    protected PackageUpdateNotifier.PackageList doInBackground() throws Exception {
        SwingUtilities.invokeLater(new Runnable(){
            public void run() {
                dialog.setVisible(true);
            }
        });
        try {
            return check(updateService);
        } finally {
            // This sits in finally so the dialog is hidden even when check throws. invokeAndWait
            // blocks until the hide has run. Because it is queued after the show request on the
            // same event queue, it cannot overtake it.
            SwingUtilities.invokeAndWait(new Runnable(){
                public void run() {
                    dialog.setVisible(false);
                }
            });
        }
    }
    
    protected abstract PackageUpdateNotifier.PackageList check(UpdateService updateService) throws Exception;
    
}
