/*
 * Runs the package update and install flows from a selection dialog. Each flow stops with false if
 * nothing is selected. Otherwise it shows an AgreementDialog over the selected entries and reads
 * isOk and the agreed list once setVisible returns, and only the agreed entries go on. A
 * PackageInstallerDialog is then created under the given parent with a title, and a shared worker
 * method starts it with the update site and list, reporting success or an IOException in a message
 * box. Update and install methods differ only in their titles and messages, and Dialog and Frame
 * overloads exist so the new dialogs get the matching owner type.
 */
package jp.drarelor.updater.ui;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.Frame;
import java.io.IOException;
import java.util.List;

import javax.swing.JOptionPane;
import javax.swing.UIManager;

import jp.drarelor.updater.site.PackageEntry;
import jp.drarelor.updater.site.UpdateSite;
import jp.drarelor.widget.DialogUtils;

/**
 * パッケージをアップデートするメソッドの静的ユーティリティ
 *
 */
public class ProgressDialogUtil {
	/**
	 * Uses the selection dialog's own window as the parent for every message and dialog that
	 * follows.
	 */
	public static boolean updatePackages(PackageSelectionDialog packageSelectionDialog) {
		return updatePackages(packageSelectionDialog.getDialog(), packageSelectionDialog);
	}

	public static boolean updatePackages(Dialog parent, PackageSelectionDialog packageSelectionDialog) {
		// An empty selection is reported with a warning titled with the look and feel's default
		// message-dialog title, and no further dialog is opened.
		if (packageSelectionDialog.getSelectedPackageEntryList().isEmpty()) {
			JOptionPane.showMessageDialog(
					parent,
					"パッケージが選択されていません",
					UIManager.getString("OptionPane.messageDialogTitle"),
					JOptionPane.WARNING_MESSAGE);
			return false;
		}

		//
		// パッケージのアップデート方針を決めるダイアログを表示
		//
		AgreementDialog agreementDialog = new AgreementDialog(
				parent,
				packageSelectionDialog.getSelectedPackageEntryList());
		agreementDialog.setLocationRelativeTo(parent);
		agreementDialog.setVisible(true);

		// Cancelling the agreement, or confirming it with no package agreed, ends the flow with
		// false, and no installer dialog is created.
		if (! agreementDialog.isOk() || agreementDialog.getAgreedPackageList().isEmpty()) {
			return false;
		}

		return updatePackages(
				parent,
				packageSelectionDialog.getUpdateSite(),
				agreementDialog.getAgreedPackageList());
	}

	/**
	 * Same flow as the Dialog overload, but for a tree-based selection dialog whose owner is a
	 * Frame.
	 */
	public static boolean updatePackages(Frame parent, PackageEntryTreeDialog packageSelectionDialog) {
		if (packageSelectionDialog.getSelectedPackageEntryList().isEmpty()) {
			JOptionPane.showMessageDialog(
					parent,
					"パッケージが選択されていません",
					UIManager.getString("OptionPane.messageDialogTitle"),
					JOptionPane.WARNING_MESSAGE);
			return false;
		}

		//
		// パッケージのアップデート方針を決めるダイアログを表示
		//
		AgreementDialog agreementDialog = new AgreementDialog(
				parent,
				packageSelectionDialog.getSelectedPackageEntryList());
		agreementDialog.setLocationRelativeTo(parent);
		agreementDialog.setVisible(true);

		if (! agreementDialog.isOk() || agreementDialog.getAgreedPackageList().isEmpty()) {
			return false;
		}

		return updatePackages(
				parent,
				packageSelectionDialog.getUpdateSite(),
				agreementDialog.getAgreedPackageList());
	}

	public static boolean updatePackages(Dialog parent, UpdateSite updateSite, List<PackageEntry> packageList) {
		PackageInstallerDialog installerDialog = new PackageInstallerDialog(parent);
		installerDialog.setTitle("更新中...");
		return updatePackages(installerDialog, parent, updateSite, packageList);
	}

	public static boolean updatePackages(Frame parent, UpdateSite updateSite, List<PackageEntry> packageList) {
		PackageInstallerDialog installerDialog = new PackageInstallerDialog(parent);
		installerDialog.setTitle("更新中...");
		return updatePackages(installerDialog, parent, updateSite, packageList);
	}

	/**
	 * Returns true only when start has returned, isDone reports completion and the user did not
	 * cancel; the message then says the update takes effect on the next restart. A cancelled or
	 * unfinished run returns false without a message, and an IOException from start is shown as an
	 * error and also returns false.
	 */
	public static boolean updatePackages(PackageInstallerDialog installerDialog, Component parent, UpdateSite updateSite, List<PackageEntry> packageList) {
		try {
			installerDialog.start(updateSite, packageList);
			if (installerDialog.isDone() && ! installerDialog.isCanceled()) {
				JOptionPane.showMessageDialog(parent,
						"更新準備ができました。\n次回、再起動時に更新されます。",
						"更新準備完了",
						JOptionPane.INFORMATION_MESSAGE);
				return true;
			}
		} catch (IOException e) {
			DialogUtils.showErrorMessageDialog(parent, "更新失敗");
		}
		return false;
	}


	/**
	 * Install counterpart of the single-argument update method, parented on the selection dialog's
	 * own window.
	 */
	public static boolean installPackages(PackageSelectionDialog packageSelectionDialog) {
		return installPackages(packageSelectionDialog.getDialog(), packageSelectionDialog);
	}

	public static boolean installPackages(Dialog parent, PackageSelectionDialog packageSelectionDialog) {
		if (packageSelectionDialog.getSelectedPackageEntryList().isEmpty()) {
			JOptionPane.showMessageDialog(
					parent,
					"パッケージが選択されていません",
					UIManager.getString("OptionPane.messageDialogTitle"),
					JOptionPane.WARNING_MESSAGE);
			return false;
		}

		//
		// パッケージのアップデート方針を決めるダイアログを表示
		//
		AgreementDialog agreementDialog = new AgreementDialog(
				parent,
				packageSelectionDialog.getSelectedPackageEntryList());
		agreementDialog.setLocationRelativeTo(parent);
		agreementDialog.setVisible(true);

		if (! agreementDialog.isOk() || agreementDialog.getAgreedPackageList().isEmpty()) {
			return false;
		}

		return installPackages(
				parent,
				packageSelectionDialog.getUpdateSite(),
				agreementDialog.getAgreedPackageList());
	}

	/**
	 * Frame-owned install flow with the same empty-selection and agreement checks as the update
	 * flow.
	 */
	public static boolean installPackages(Frame parent, PackageEntryTreeDialog packageSelectionDialog) {
		if (packageSelectionDialog.getSelectedPackageEntryList().isEmpty()) {
			JOptionPane.showMessageDialog(
					parent,
					"パッケージが選択されていません",
					UIManager.getString("OptionPane.messageDialogTitle"),
					JOptionPane.WARNING_MESSAGE);
			return false;
		}

		//
		// パッケージのアップデート方針を決めるダイアログを表示
		//
		AgreementDialog agreementDialog = new AgreementDialog(
				parent,
				packageSelectionDialog.getSelectedPackageEntryList());
		agreementDialog.setLocationRelativeTo(parent);
		agreementDialog.setVisible(true);

		if (! agreementDialog.isOk() || agreementDialog.getAgreedPackageList().isEmpty()) {
			return false;
		}

		return installPackages(
				parent,
				packageSelectionDialog.getUpdateSite(),
				agreementDialog.getAgreedPackageList());
	}

	public static boolean installPackages(Dialog parent, UpdateSite updateSite, List<PackageEntry> packageList) {
		PackageInstallerDialog installerDialog = new PackageInstallerDialog(parent);
		installerDialog.setTitle("インストール中...");
		return installPackages(installerDialog, parent, updateSite, packageList);
	}

	public static boolean installPackages(Frame parent, UpdateSite updateSite, List<PackageEntry> packageList) {
		PackageInstallerDialog installerDialog = new PackageInstallerDialog(parent);
		installerDialog.setTitle("インストール中...");
		return installPackages(installerDialog, parent, updateSite, packageList);
	}

	/**
	 * Same result rules as the update worker: true only if done and not cancelled, and false after
	 * a cancel, an unfinished run or an IOException.
	 */
	public static boolean installPackages(PackageInstallerDialog installerDialog, Component parent, UpdateSite updateSite, List<PackageEntry> packageList) {
		try {
			installerDialog.start(updateSite, packageList);
			if (installerDialog.isDone() && ! installerDialog.isCanceled()) {
				JOptionPane.showMessageDialog(parent,
						"インストールの準備ができました。\n次回、再起動時にインストールされます。",
						"インストール準備完了",
						JOptionPane.INFORMATION_MESSAGE);
				return true;
			}
		} catch (IOException e) {
			DialogUtils.showErrorMessageDialog(parent, "インストール失敗");
		}
		return false;
	}
}
