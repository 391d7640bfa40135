/*
 * Opens a tree file chosen by the user into the current frame. actionPerformed first asks the
 * frame to confirm its unsaved changes and then shows a file chooser that starts from the frame's
 * current directory and file, or from the configured default. A file that is already open is
 * rejected by checkDuplicate. Otherwise it saves the chosen directory on the frame and runs a
 * LoadTask in close-and-open mode, waiting for it to finish.
 */
package jp.drarelor.treeeditor.action;

import java.awt.event.ActionEvent;
import java.io.File;
import java.io.IOException;

import javax.swing.JFileChooser;

import jp.drarelor.tarp.desktop.WidgetMaker;
import jp.drarelor.tarp.desktop.ui.ExceptionDialog;
import jp.drarelor.treeeditor.TreeEditor;
import jp.drarelor.treeeditor.TreeEditorActionListener;
import jp.drarelor.treeeditor.TreeEditorConfig;
import jp.drarelor.treeeditor.TreeEditorFrame;

public class LoadActionListener extends TreeEditorActionListener {
	
	private static final String MESSAGE_DUPLICATE = "既に開いています: ";

	/**
	 * Returns false only when TreeEditor reports the path as already open for targetFrame, after
	 * alerting on parent. If that check throws IOException, the error is shown in a dialog and
	 * true is returned, so the load goes ahead. Only parent and path are checked for null.
	 */
	public static boolean checkDuplicate(TreeEditorFrame parent, TreeEditorFrame targetFrame, String path) {
		if (parent == null || path == null)
			throw new IllegalArgumentException();
		
		try {
			if (TreeEditor.isOpened(targetFrame, path))	{
				WidgetMaker.alert(parent, MESSAGE_DUPLICATE + path);
				return false;
			}
		}
		catch (IOException ex) {
			new ExceptionDialog(ex).show();
			return true;
		}
		
		return true;
	}
	
	public void actionPerformed(ActionEvent ev) {
		// Stops here whenever the frame's unsaved-changes check returns false.
		if (! parent.checkUnsavedFile(0))
			return;
		
		// カレントディレクトリが未設定なら、設定のデフォルトを使う
		TreeEditorFrame parent = this.parent;

		JFileChooser chooser = new JFileChooser();
		// There are three cases: with no current directory the chooser starts at the config's
		// default file, with a directory and a filename it also preselects that file, and with a
		// directory alone it only sets the directory.
		if (parent.getCurrentDirectory() == null) {
			TreeEditorConfig config = context.getConfig();
			chooser.setCurrentDirectory(config.getDefaultFile());
		}
		else if (parent.getCurrentFilename() != null) {
			File file;
			file = new File(parent.getCurrentDirectory());
			chooser.setCurrentDirectory(file);
			file = new File(parent.getCurrentFilename());
			chooser.setSelectedFile(file);
		}
		else {
			File file;
			file = new File(parent.getCurrentDirectory());
			chooser.setCurrentDirectory(file);
		}
		
		ActionUtils.addZipExtension(chooser);
		
		if (chooser.showOpenDialog(this.parent) == JFileChooser.APPROVE_OPTION) {
			if (! checkDuplicate(
					this.parent, 
					this.parent, 
					chooser.getSelectedFile().getAbsolutePath())) {
				return;
			}
			
			// The directory is stored only after the duplicate check passes, so a rejected
			// selection leaves the frame's current directory unchanged.
			String dir = chooser.getCurrentDirectory().getAbsolutePath();
			parent.setCurrentDirectory(dir);
			
			String path = chooser.getSelectedFile().getAbsolutePath();
			// 読み込み開始
			parent.startTaskAndWait(
					new LoadTask(LoadTask.MODE_CLOSE_AND_OPEN, this.parent, path, this.parent.getNewBounds()));
		}
	}
}
