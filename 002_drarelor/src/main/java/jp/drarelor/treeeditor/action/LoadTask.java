/*
 * Loads a model as a Task, in two stages. run(TaskStatus) resolves the location, creates the model
 * context, picks a loader, loads the model, updates its path and keeps the loader's frame
 * initializer; any exception is stored in loadException instead of escaping. Its finally block
 * then hands this object to SwingUtilities.invokeAndWait, so run() finishes on the event dispatch
 * thread. There, run() reports a failure or applies the loaded model according to mode. The fields
 * set in the first stage are what the second stage reads, so run() must not be called before
 * run(TaskStatus).
 */
package jp.drarelor.treeeditor.action;

import java.awt.Rectangle;
import java.io.FileReader;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;

import javax.swing.SwingUtilities;

import jp.drarelor.tarp.desktop.WidgetMaker;
import jp.drarelor.tarp.desktop.ui.ExceptionDialog;
import jp.drarelor.tarp.desktop.ui.Task;
import jp.drarelor.tarp.desktop.ui.TaskStatus;
import jp.drarelor.treeeditor.DefaultDataStore;
import jp.drarelor.treeeditor.TreeEditorFrame;
import jp.drarelor.treeeditor.TreeEditorModel;
import jp.drarelor.treeeditor.TreeEditorModelContext;
import jp.drarelor.treeeditor.io.FilePath;
import jp.drarelor.treeeditor.io.FrameInitializer;
import jp.drarelor.treeeditor.io.ModelLoader;
import jp.drarelor.treeeditor.io.ModelLocation;
import jp.drarelor.treeeditor.io.ModelTypeManager;

/**
 * ファイルを読み込むための操作です。
 */
public class LoadTask implements Task, Runnable {
	/**
	 * 未定義のモードです。
	 */
	public static final int MODE_UNKNOWN = 0;

	/**
	 * 現在の画面に読み込むモードです。
	 */
	public static final int MODE_CLOSE_AND_OPEN = 1;

	/**
	 * 別画面に読み込むモードです。
	 */
	public static final int MODE_OPEN = 2;

	/**
	 * 読み込み後に画面を開始し、その結果を{@link #isOpened()}で確認するモードです。
	 */
	public static final int MODE_START_FRAME = 3;

	private int mode;

	private TreeEditorFrame   parent;
	private String path;
	private TreeEditorModelContext   modelContext;
	private TreeEditorModel   model;
	/**
	 * Holds any exception from the load stage; run() takes the failure path whenever it is not
	 * null.
	 */
	private Exception   loadException;

	private Rectangle   newBounds;
	/**
	 * Meaningful only in MODE_START_FRAME, where run() sets it from startFrame.
	 */
	private boolean opened;

	/**
	 * 読み込み中に保持する値です。
	 */
	private DefaultModelStatus lastModelStatus;

	/**
	 * 読み込み中に保持する値です。
	 */
	private ModelLocation currentLocation;

	/**
	 * 読み込み中に保持する値です。
	 */
	private FrameInitializer currentInitializer;

	/**
	 *
	 * @param mode   構築時方式です。
	 * @param parent   アプリの親画面
	 * @param path   ファイルパス
	 * @param newBounds   画面を開始するときに使用する範囲
	 */
	public LoadTask( int mode, TreeEditorFrame parent,
			String path, Rectangle newBounds ) {

		if ( ( parent == null ) || ( path == null ) ) {
			throw new IllegalArgumentException();
		}

		// Only MODE_UNKNOWN is rejected here. Any other value is accepted, but after a successful
		// load run() throws IllegalStateException for a mode it does not handle.
		if ( mode == MODE_UNKNOWN ) {
			throw new IllegalArgumentException();
		}

		this.mode   = mode;

		this.parent = parent;
		this.path = path;

		this.newBounds = newBounds;

		this.modelContext = null;
		this.model  = null;
		this.loadException  = null;

		this.opened = false;

		this.lastModelStatus = null;

		this.currentLocation = null;
		this.currentInitializer = null;
	}

	/* (non-Javadoc)
	 * @see jp.drarelor.tarp.desktop.ui.Task#getName()
	 */
	@Override
	public String getName() {

		return "読み込み中";
	}

	/**
	 * モードが{@link #MODE_START_FRAME}の場合に、画面の開始に成功したかどうかを確認します。
	 *
	 * @return   画面を開始している場合は<code>true</code>
	 */
	public boolean isOpened() {
		if ( this.mode != MODE_START_FRAME ) {
			throw new IllegalStateException();
		}

		return opened;
	}

	/* (non-Javadoc)
	 * @see jp.drarelor.tarp.desktop.ui.Task#run(jp.drarelor.tarp.desktop.ui.TaskStatus)
	 */
	@Override
	public void run( TaskStatus status ) {

		FileReader fr = null;

		// The progress is split into two sub-tasks: index 0 tracks loading and index 1 tracks the
		// event-thread initialisation.
		TaskStatus[] subStatuses = status.beginSubTask( "読み込んでいます...", 2 );
		TaskStatus loadStatus = subStatuses[ 0 ];
		TaskStatus postProcStatus = subStatuses[ 1 ];
		try {
			ModelTypeManager modelTypes = parent.getContext().getModelTypeManager();
			this.currentLocation = modelTypes.getLocation( path );
			modelContext = parent.getContext().createModelContext( this.currentLocation );

			ModelLoader loader = modelTypes.getLoader( this.path );
			// A missing loader is thrown here, caught below as loadException, and reported like
			// any other load failure.
			if ( loader == null ) {
				throw new IllegalStateException();
			}

			this.lastModelStatus = new DefaultModelStatus( loadStatus );
			model = loader.load( this.currentLocation, modelContext.getFileManager(),
					new DefaultDataStore( modelContext.getFileManager() ), this.lastModelStatus );

			// パスの更新
			model.changePath( parent.getContext(), FilePath.getPath( this.path ) );
			this.currentInitializer = loader.getFrameInitializer();
		} catch ( Exception e ) {
			// Every exception is caught here, so the result is always handed on to run() on the
			// event dispatch thread.
			this.loadException = e;
		} finally {
			if ( fr != null ) {
				try {
					fr.close();
				} catch ( IOException ignore ) {
				}

				fr = null;
			}

			try {
				postProcStatus.begin( "初期化しています...", 1, true );

				// Blocks this thread until run() has finished on the event dispatch thread.
				// SwingUtilities.invokeAndWait cannot be called from the event dispatch thread, so
				// this Task must run on another thread.
				SwingUtilities.invokeAndWait( this );

				postProcStatus.progress();
			} catch ( InvocationTargetException ex ) {
				new ExceptionDialog( ex ).show();
			} catch ( InterruptedException ex ) {
				new ExceptionDialog( ex ).show();
			} finally {
				// Both statuses are ended even when invokeAndWait fails.
				postProcStatus.end();
				status.end();
			}
		}

	}

	/* (non-Javadoc)
	 * @see java.lang.Runnable#run()
	 */
	@Override
	public void run() {

		// If neither a model nor an exception is set, the load stage did not complete.
		if ( ( model == null ) && ( loadException == null ) ) {
			throw new IllegalStateException();
		}

		if ( loadException != null ) {
			WidgetMaker.alert( parent, "読み込みに失敗しました。:" + loadException.getMessage() );
			loadException.printStackTrace();

			// On failure in MODE_OPEN the frame given to this task is closed; in
			// MODE_CLOSE_AND_OPEN the frame is left as it is.
			if ( mode == MODE_START_FRAME ) {
				opened = false;
			} else if ( mode == MODE_OPEN ) {
				parent.close( true );
			}
		} else if ( model != null ) {
			// The loader's status dialog is shown before the model is applied to any frame.
			if ( lastModelStatus != null ) {
				lastModelStatus.showResultDialog( parent );
			}

			if ( mode == MODE_CLOSE_AND_OPEN ) {
				// Reuses the existing frame through the loader's initializer, passing the location
				// both as an object and as its string form.
				currentInitializer.initialize( parent, this.currentLocation, this.currentLocation.toString(),
						model, modelContext );
			} else if ( mode == MODE_START_FRAME ) {
				opened = startFrame();
			} else if ( mode == MODE_OPEN ) {
				// In MODE_OPEN the result of startFrame is not kept.
				startFrame();
			} else {
				throw new IllegalStateException();
			}
		}
	}

	/**
	 * Starts the frame with the loaded model and newBounds, which is passed as given and may be
	 * null. It returns false if loading failed or if starting was interrupted; an interruption is
	 * also shown in a dialog.
	 */
	private boolean startFrame() {

		if ( ( model == null ) && ( loadException == null ) ) {
			throw new IllegalStateException();
		}

		if ( loadException != null ) {
			return false;
		}

		try {
			parent.start( this.currentLocation, model, modelContext, currentInitializer, newBounds );
		} catch ( InterruptedException e ) {
			new ExceptionDialog( e ).show();
			return false;
		}

		return true;
	}
}
