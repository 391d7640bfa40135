/*
 * Runs the "new" command. When the current frame is empty, TreeNodeUtil gives it a fresh model in
 * place. Otherwise a second frame is created with this frame's update service loader and update
 * service. That frame is started with a DefaultFrameInitializer at the bounds from getNewBounds.
 */
package jp.drarelor.treeeditor.action;

import java.awt.event.ActionEvent;

import jp.drarelor.tarp.desktop.ui.ExceptionDialog;
import jp.drarelor.treeeditor.TreeEditor;
import jp.drarelor.treeeditor.TreeEditorActionListener;
import jp.drarelor.treeeditor.TreeEditorFrame;
import jp.drarelor.treeeditor.TreeNodeUtil;
import jp.drarelor.treeeditor.io.DefaultFrameInitializer;

/**
 * treeeditor の「新規作成」処理を実行するクラス．
 * 空のフレームならそこに新しいモデルを設定し，そうでなければ新しいフレームを開く．
 * 
 */
public class NewActionListener extends TreeEditorActionListener {
	
	@Override
	public void actionPerformed(ActionEvent event) {
		if (parent.isEmpty()) {
			TreeNodeUtil.setNewModel(parent);
		} else {
			TreeEditorFrame newFrame = 
				TreeEditor.createNewFrame(parent.getUpdateServiceLoader(), 
						parent.getUpdateService());
			try {
				newFrame.start(null, null, null, new DefaultFrameInitializer(), 
						parent.getNewBounds());
			} catch (InterruptedException e) {
				// An interruption while the new frame starts is shown to the user in an
				// ExceptionDialog and is not passed on to the caller.
				new ExceptionDialog(e).show();
			}
		}
	}

}
