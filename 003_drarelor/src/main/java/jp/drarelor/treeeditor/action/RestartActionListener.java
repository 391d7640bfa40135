/*
 * Restarts the editor by opening a fresh frame and closing the current one. If the unsaved-file
 * check passes, a new frame is created with the same update services. With no current file it
 * starts empty at this frame's bounds; otherwise the file is loaded into it through LoadTask in
 * mode 2. This frame is then closed with close(true).
 */
package jp.drarelor.treeeditor.action;

import java.awt.event.ActionEvent;
import java.io.File;

import jp.drarelor.tarp.desktop.ui.ExceptionDialog;
import jp.drarelor.treeeditor.TreeEditor;
import jp.drarelor.treeeditor.TreeEditorActionListener;
import jp.drarelor.treeeditor.TreeEditorFrame;

/**
 * エディタを一度閉じ、再起動する。
 */
public class RestartActionListener
extends TreeEditorActionListener
{
	@Override
	public void actionPerformed(ActionEvent event)
	{
		// 変更の保存確認
		if (!parent.checkUnsavedFile(1))
			return;

		// A null filename means no file is open, and the new frame starts empty.
		String path = parent.getCurrentFilename();
		TreeEditorFrame newFrame = TreeEditor.createNewFrame(
				parent.getUpdateServiceLoader(),
				parent.getUpdateService());

		if (path == null)
		{
			// ファイルを開いていなければ新規作成
			try
			{
				// An interruption is only reported in a dialog; the restart still goes on to close
				// this frame.
				newFrame.start(null, null, null, parent.getBounds());
			}
			catch (InterruptedException e)
			{
				new ExceptionDialog(e).show();
			}
		}
		else
		{
			// ファイルを開いていれば開く
			File file = new File(path);
			String dir = file.getParentFile().getAbsolutePath();

			// 新しいフレームにファイル情報を設定して読み込む。
			newFrame.setCurrentDirectory(dir);
			newFrame.setCurrentFilename(path, 0);

			// The load task runs on this frame but targets newFrame, in mode 2, at this frame's
			// bounds.
			parent.startTaskAndWait(new LoadTask(
					2, newFrame, path, parent.getBounds()));
		}

		// このフレームを閉じる
		parent.close(true);
		return;
	}
}
