/*
 * Handles the new-document command: an empty frame gets a fresh model in place, otherwise a second
 * frame is created that shares this frame's update service loader and service.
 */
package jp.drarelor.treeeditor.action;

import java.awt.event.ActionEvent;

import jp.drarelor.tarp.desktop.ui.ExceptionDialog;
import jp.drarelor.treeeditor.TreeEditor;
import jp.drarelor.treeeditor.TreeEditorActionListener;
import jp.drarelor.treeeditor.TreeEditorFrame;
import jp.drarelor.treeeditor.TreeNodeUtil;

/**
 * 新規アクション。
 *
 */
public class NewActionListener extends TreeEditorActionListener
{
	/**
	 * 新しい Frame を作成するか、あるいは、新しいモデルを設定する。
	 * 空き Frame でない時のみ Frame を作成する。
	 */
	@Override
	public void actionPerformed(ActionEvent e)
	{
		if (this.parent.isEmpty())
		{
			TreeNodeUtil.setNewModel(this.parent);
		}
		else
		{
			TreeEditorFrame newFrame = TreeEditor.createNewFrame(
					this.parent.getUpdateServiceLoader(), this.parent.getUpdateService() );
			try
			{
				// The new frame is started with bounds taken from the parent; an interruption
				// during start is shown in an exception dialog.
				newFrame.start(null, null, null, this.parent.getNewBounds());
			}
			catch (InterruptedException ex)
			{
				new ExceptionDialog(ex).show();
			}
		}
	}

}
