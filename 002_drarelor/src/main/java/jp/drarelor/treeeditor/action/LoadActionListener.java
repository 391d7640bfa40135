/*
 * Opens a chosen file into the current frame. actionPerformed first asks about unsaved changes,
 * sets up a file chooser from the frame's current location, and lets the user pick a file. It then
 * calls checkLoadable, which rejects a location that is already open (bringing that frame to the
 * front) and otherwise shows the loader's confirmation dialog. An accepted file is loaded by a
 * LoadTask in MODE_CLOSE_AND_OPEN, and this method waits for it to finish. Other listeners also
 * call checkLoadable.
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
import jp.drarelor.treeeditor.io.FileModelLocation;
import jp.drarelor.treeeditor.io.ModelIO;
import jp.drarelor.treeeditor.io.ModelLocation;
import jp.drarelor.treeeditor.io.ModelTypeManager;

/**
 * ファイルを現在の画面に開く場合の操作です。
 * <p>
 * 現在の画面から起動されたと想定されます。
 * </p>
 */
public class LoadActionListener extends TreeEditorActionListener {

	private static final String MESSAGE_DUPLICATE   = "既に開いています: ";

	/**
	 * 読み込み可能なことをユーザに確認します。
	 * <p>
	 * 読み込み可能な場合は<code>true</code>を返します。
	 * </p>
	 * <p>
	 * 既に開いているかどうかを確認します。
	 * 既に開いている場合は、その画面を手前に表示します。
	 * </p>
	 *
	 * @param parent   親画面
	 * @param path   確認対象のファイル
	 * @return   読み込み可能な場合<code>true</code>
	 * @exception IllegalArgumentException   フレームまたはファイルが指定されていない場合に送出
	 */
	public static boolean checkLoadable( TreeEditorFrame parent, TreeEditorFrame targetFrame, ModelLocation path ) {
		// targetFrame is not checked and may be null; it is passed straight on to
		// TreeEditor.getOpenedFrame.
		if ( ( parent == null ) || ( path == null ) ) {
			throw new IllegalArgumentException();
		}

		if ( ! checkDuplicate( parent, targetFrame, path ) ) {
			return false;
		}

		// The loader is found from the location's string form; when none matches, this throws
		// instead of returning false.
		ModelIO io = parent.getContext().getModelTypeManager().getLoader( path.toString() );
		if ( io == null ) {
			throw new IllegalArgumentException();
		}

		// 確認
		return io.showConfirmDialog( parent, path );
	}

	/**
	 * ファイルが既に開いているかどうかを確認します。
	 * 既に開いている場合は、そのウィンドウを手前に表示します。
	 *
	 * @param parent   親画面
	 * @param path   確認対象のファイル
	 * @return   重複しない場合<code>true</code>
	 * @exception IllegalArgumentException   親画面またはファイルが指定されていない場合に送出
	 */
	private static boolean checkDuplicate( TreeEditorFrame parent, TreeEditorFrame targetFrame, ModelLocation path ) {
		if ( ( parent == null ) || ( path == null ) ) {
			throw new IllegalArgumentException();
		}

		try {
			// A null result means no frame has this location open, so loading may go ahead.
			TreeEditorFrame nextFrame = TreeEditor.getOpenedFrame( targetFrame, path );
			if ( nextFrame == null ) {
				return true;
			}

			nextFrame.toFront();

			WidgetMaker.alert( parent, MESSAGE_DUPLICATE + path );
			return false;
		} catch ( IOException ex ) {
			new ExceptionDialog( ex ).show();
			// 仕方がないので、そのまま続行
			return true;
		}
	}

	/* (non-Javadoc)
	 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
	 */
	@Override
	public void actionPerformed( ActionEvent event ) {
		// Returns at once when checkUnsavedFile answers false, before any chooser is shown.
		if ( ! parent.checkUnsavedFile( TreeEditorFrame.SAVE_CREATE ) ) {
			return;
		}
		TreeEditorFrame parentFrame = parent;

		JFileChooser chooser = new JFileChooser();
		// The chooser's start depends on the frame: with no current directory it uses the
		// configured default; with a file-path directory it opens there and preselects the current
		// file name if there is one; otherwise it keeps the chooser's own default.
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
			// Cancelling or closing the chooser ends the action without loading anything.
			if ( chooser.showOpenDialog( parent ) != JFileChooser.APPROVE_OPTION ) {
				return;
			}

			// The same frame is given as both parent and target frame, so a frame that already
			// holds this location counts for the duplicate check as getOpenedFrame decides.
			if ( checkLoadable( parent, parent,
					context.getModelTypeManager().getLocation( chooser.getSelectedFile().getAbsolutePath() ) ) ) {
				// ファイル読み込み
				String path = chooser.getSelectedFile().getAbsolutePath();
				// MODE_CLOSE_AND_OPEN loads into this frame, and startTaskAndWait returns only
				// after the task has finished.
				parentFrame.startTaskAndWait( new LoadTask(
						LoadTask.MODE_CLOSE_AND_OPEN, parent, path, parent.getNewBounds() ) );
			}
		} catch ( IOException ex ) {
			// IOException from resolving the location or running the task is shown through a
			// dialog on the event dispatch thread.
			ExceptionDialog.showDialogOnEventDispatchThread( ex );
			return;
		}
	}
}
