/*
 * Restarts the editor frame: after unsaved changes are handled, it opens a new frame at the same
 * bounds, reloading the current file if there is one, and then closes the old frame.
 */
package jp.drarelor.treeeditor.action;

import java.awt.event.ActionEvent;

import jp.drarelor.tarp.desktop.ui.ExceptionDialog;
import jp.drarelor.treeeditor.TreeEditor;
import jp.drarelor.treeeditor.TreeEditorActionListener;
import jp.drarelor.treeeditor.TreeEditorFrame;
import jp.drarelor.treeeditor.io.DefaultFrameInitializer;

/**
 * 再起動アクションリスナ。
 */
public class RestartActionListener extends TreeEditorActionListener {

	@Override
	public void actionPerformed(ActionEvent event) {

		// If the user cancels the unsaved-changes check, nothing is created or closed.
		if(!parent.checkUnsavedFile(TreeEditorFrame.SAVE_OVERWRITE)) return;

		String path = parent.getCurrentFilename();
		TreeEditorFrame newFrame = TreeEditor.createNewFrame(parent.getUpdateServiceLoader(), parent.getUpdateService());
		// A frame without a file name starts empty with the default initializer.
		if(path == null) {
			try {
				newFrame.start(null, null, null, new DefaultFrameInitializer(), parent.getBounds());
			} catch(InterruptedException ex) {
				(new ExceptionDialog(ex)).show();
			}
		} else {
			// The load runs on the old frame but targets the new frame in open mode.
			parent.startTaskAndWait(new LoadTask(LoadTask.MODE_OPEN, newFrame, path, parent.getBounds()));
		}
		// The old frame is closed after either branch, including when the empty start was
		// interrupted.
		parent.close(true);
	}
}
