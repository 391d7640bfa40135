/*
 * Shows a version dialog fed from conf/version.txt, resolved against the working directory; if the
 * file cannot be opened, no dialog appears.
 */
package jp.drarelor.treeeditor.action;

import java.awt.event.ActionEvent;
import java.io.FileInputStream;
import java.io.IOException;

import jp.drarelor.tarp.desktop.ui.VersionDialog;
import jp.drarelor.treeeditor.TreeEditorActionListener;

public class VersionActionListener extends TreeEditorActionListener {

	public void actionPerformed(ActionEvent e) {
		try {
			new VersionDialog(parent, new FileInputStream("conf/version.txt")).show();
		} catch (IOException e1) {
		}
	}
}
