/*
 * Action for the update button. It runs ProgressDialogUtil.updatePackages on the selection dialog
 * and hides that dialog only when the call returns true.
 */
package jp.drarelor.updater.ui;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

public class DefaultUpdateAction extends AbstractAction {

    private PackageSelectionDialog packageSelectionDialog;
    
    public DefaultUpdateAction(PackageSelectionDialog packageSelectionDialog) {
        super("更新");
        this.packageSelectionDialog = packageSelectionDialog;
    }

    @Override
    public void actionPerformed(ActionEvent event) {
        if (ProgressDialogUtil.updatePackages(packageSelectionDialog)) {
            packageSelectionDialog.getDialog().setVisible(false);
        }
    }

}
