/*
 * Opens a chosen file, reusing the current frame when it is empty and opening a new frame
 * otherwise. The chooser setup and the checkLoadable call follow LoadActionListener, but no
 * unsaved-changes check is made and the target frame passed to checkLoadable is null. A LoadTask
 * runs in the chosen mode while this method waits. When a new frame was created, focus is
 * requested for it afterwards.
 */
package jp.drarelor.treeeditor.action;

import java.awt.event.ActionEvent;
import java.io.File;
import java.io.IOException;

import javax.swing.JFileChooser;
import javax.swing.SwingUtilities;

import jp.drarelor.tarp.desktop.ui.ExceptionDialog;
import jp.drarelor.treeeditor.TreeEditor;
import jp.drarelor.treeeditor.TreeEditorActionListener;
import jp.drarelor.treeeditor.TreeEditorConfig;
import jp.drarelor.treeeditor.TreeEditorFrame;
import jp.drarelor.treeeditor.io.FileModelLocation;
import jp.drarelor.treeeditor.io.ModelTypeManager;

/**
 * ファイルを新しい画面に開く場合の操作です。
 */
public class LoadNewActionListener extends TreeEditorActionListener {
	/* (non-Javadoc)
	 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
	 */
	@Override
	public void actionPerformed( ActionEvent event ) {
		TreeEditorFrame parentFrame = parent;

		JFileChooser chooser = new JFileChooser();
		if ( parentFrame.getCurrentDirectory() == null ) {
			TreeEditorConfig config = context.getConfig();
			chooser.setCurrentDirectory( config.getDefaultFile() );
		} else if ( FileModelLocation.isFilePath( parentFrame.getCurrentDirectory() ) ) {
			if ( parentFrame.getCurrentFilename() != null ) {
				File file = new File( parentFrame.getCurrentDirectory() );
				chooser.setCurrentDirectory( file );
				file = new File( parentFrame.getCurrentFilename() );
				chooser.setSelectedFile( file );
			} else {
				File file = new File( parentFrame.getCurrentDirectory() );
				chooser.setCurrentDirectory( file );
			}
		}

		ActionUtils.addZipExtension( this.context.getModelTypeManager(), chooser, ModelTypeManager.LOAD_SUPPORT );

		try {
			if ( chooser.showOpenDialog( parent ) != JFileChooser.APPROVE_OPTION ) {
				return;
			}

			if ( LoadActionListener.checkLoadable( parent, null,
					context.getModelTypeManager().getLocation( chooser.getSelectedFile().getAbsolutePath() ) ) ) {
				int loadMode = LoadTask.MODE_UNKNOWN;
				TreeEditorFrame loadTargetFrame = null;
				// An empty frame is reloaded in place with MODE_CLOSE_AND_OPEN. Otherwise a new
				// frame is created that shares this frame's update service loader and update
				// service, and it is filled in MODE_OPEN.
				if ( parent.isEmpty() ) {
					loadMode = LoadTask.MODE_CLOSE_AND_OPEN;
					loadTargetFrame = parent;
				} else { // 既に開いている場合
					loadMode = LoadTask.MODE_OPEN;

					loadTargetFrame = TreeEditor.createNewFrame(
							parent.getUpdateServiceLoader(),
							parent.getUpdateService() );
				}

				String path = chooser.getSelectedFile().getAbsolutePath();
				parentFrame.startTaskAndWait( new LoadTask(
						loadMode, loadTargetFrame, path, parent.getNewBounds() ) );

				// Focus is requested only for a newly created frame, and only later on the event
				// dispatch thread, after the load task has returned.
				if ( parent != loadTargetFrame ) {
					SwingUtilities.invokeLater( new FocusRequester( loadTargetFrame ) );
				}
			}
		} catch ( IOException ex ) {
			ExceptionDialog.showDialogOnEventDispatchThread( ex );
			return;
		}
	}
}
