/*
 * Opens a file without replacing non-empty content. An empty current frame is reused; otherwise a
 * new frame is created for the file. Chooser setup matches LoadActionListener, but there is no
 * unsaved-changes check. The duplicate check passes a null target frame. Once the task finishes,
 * focus is handed to a newly created frame.
 */
package jp.drarelor.treeeditor.action;

import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.SwingUtilities;

import jp.drarelor.treeeditor.TreeEditor;
import jp.drarelor.treeeditor.TreeEditorActionListener;
import jp.drarelor.treeeditor.TreeEditorConfig;
import jp.drarelor.treeeditor.TreeEditorFrame;

public class LoadNewActionListener extends TreeEditorActionListener {

	public void actionPerformed(ActionEvent ev) {
		// カレントディレクトリが未設定なら、設定のデフォルトを使う
		TreeEditorFrame parent = this.parent;

		JFileChooser chooser = new JFileChooser();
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
			// 重複を検索
			if (! LoadActionListener.checkDuplicate(
					this.parent, 
					null, 
					chooser.getSelectedFile().getAbsolutePath())) {
				return;
			}
			
			// An empty frame is reloaded in place with MODE_CLOSE_AND_OPEN; otherwise a new frame,
			// sharing this frame's update service loader and service, is loaded with MODE_OPEN.
			int loadMode = LoadTask.MODE_UNKNOWN;
			TreeEditorFrame loadTargetFrame = null;
			
			if (this.parent.isEmpty()) {
				loadMode = LoadTask.MODE_CLOSE_AND_OPEN;
				loadTargetFrame = this.parent;
			}
			else {
				loadMode = LoadTask.MODE_OPEN;
				loadTargetFrame = TreeEditor.createNewFrame(
						this.parent.getUpdateServiceLoader(), 
						this.parent.getUpdateService());	// 新しいフレーム生成
			}
			
			String dir = chooser.getCurrentDirectory().getAbsolutePath();
			loadTargetFrame.setCurrentDirectory(dir);
			
			String path = chooser.getSelectedFile().getAbsolutePath();
			loadTargetFrame.setCurrentFilename(path, 0);
			// 読み込み開始
			parent.startTaskAndWait(
					new LoadTask(loadMode, loadTargetFrame, path, this.parent.getNewBounds()));
			// invokeLater queues the focus request to run after the current event handling.
			if (this.parent != loadTargetFrame) {
				// ツリーエディタ画面にフォーカスを戻す
				SwingUtilities.invokeLater(new FocusRequester(loadTargetFrame));
			}
		}
	}
	
}
