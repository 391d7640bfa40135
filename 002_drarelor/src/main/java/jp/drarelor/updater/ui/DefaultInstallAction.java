/*
 * Action for the installation button. It runs ProgressDialogUtil.updatePackages on the selection
 * dialog and hides that dialog only when the call returns true; on false the dialog stays open.
 */
package jp.drarelor.updater.ui;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * {@link PackageSelectionDialog}のインストールまたはアップデートボタンが
 * 押された時に実行される{@link Action}の実装クラスです。
 *
 */
public class DefaultInstallAction extends AbstractAction {

    private PackageSelectionDialog packageSelectionDialog;
    
    public DefaultInstallAction(PackageSelectionDialog packageSelectionDialog) {
        super("インストール");
        this.packageSelectionDialog = packageSelectionDialog;
    }

    @Override
    public void actionPerformed(ActionEvent event) {
        if (ProgressDialogUtil.updatePackages(packageSelectionDialog)) {
            packageSelectionDialog.getDialog().setVisible(false);
        }
    }

}
