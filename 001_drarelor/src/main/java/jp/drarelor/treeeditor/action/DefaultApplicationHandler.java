/*
 * Opens each file in the list with a LoadTask. A file goes into the first active frame when that
 * frame is empty and into a newly created frame otherwise. Each new frame is asked for focus
 * afterwards.
 */
package jp.drarelor.treeeditor.action;

import java.io.File;
import java.util.List;

import javax.swing.SwingUtilities;

import jp.drarelor.appletk.ApplicationHandler;
import jp.drarelor.treeeditor.TreeEditor;
import jp.drarelor.treeeditor.TreeEditorFrame;

/**
 * デフォルト実装.
 */
public class DefaultApplicationHandler implements ApplicationHandler {

	/**
	 * ファイルを開く.
	 * @param files
	 * @see jp.drarelor.appletk.ApplicationHandler#handleOpenFiles(java.util.List)
	 */
	public void handleOpenFiles(List<File> files) {

		if (files == null) throw new IllegalArgumentException();

		// 親フレーム.
		TreeEditorFrame activeFrame = (TreeEditorFrame)TreeEditor.getActiveFrames().get(0);
		for (File f : files) {

			String fpath = f.getPath();
			TreeEditorFrame parentFrame = activeFrame;
			int type = 0;
			if (activeFrame.isEmpty()) {
				// 空のフレームへ読み込み.
				type = 1;
			}
			else {
				// 新しいフレームへ読み込み.
				type = 2;
				parentFrame = TreeEditor.createNewFrame(activeFrame.getUpdateServiceLoader(), activeFrame.getUpdateService());
			}

			// The task runs through the active frame even when its target is a new frame, and it
			// gets its bounds and model type manager from the active frame.
			activeFrame.startTaskAndWait(
					new LoadTask(type, parentFrame,
							activeFrame.getContext().getModelTypeManager(),
							fpath, activeFrame.getNewBounds()));

			// Focus is requested later on the event thread, and only for frames created here.
			if (activeFrame != parentFrame) SwingUtilities.invokeLater(new FocusRequester(parentFrame));
		}

	}
}
