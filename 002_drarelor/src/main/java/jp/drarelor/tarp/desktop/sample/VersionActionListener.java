/*
 * Opens a VersionDialog over the injected parent frame, fed from conf/version.txt relative to the
 * working directory. An I/O failure, such as a missing file, is only printed.
 */
package jp.drarelor.tarp.desktop.sample;

import java.awt.event.ActionEvent;
import java.io.FileInputStream;
import java.io.IOException;

import jp.drarelor.tarp.desktop.ui.VersionDialog;

public class VersionActionListener extends SampleActionListener {

	public VersionActionListener() {
		super();
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// InputStreamからバージョン情報をロード
		try {
			VersionDialog dlg = new VersionDialog(parent, new FileInputStream("conf/version.txt"));
			dlg.show();
		} catch(IOException ioe) {
			ioe.printStackTrace();
		}
	}
}
