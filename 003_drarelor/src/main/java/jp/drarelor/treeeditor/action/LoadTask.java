/*
 * Loads a tree model from a file inside a task and applies the result on the Swing event thread.
 * run(TaskStatus) creates a model context and calls TreeNodeDataManager.load, keeping either the
 * model or the caught exception in fields. It then calls SwingUtilities.invokeAndWait(this), so
 * run() reads those fields on the event thread. The mode picks what happens next: close-and-open
 * installs the model into the existing frame, while open and start-frame hand it to parent.start.
 * Only start-frame records whether that worked, and isOpened reads it back.
 */
package jp.drarelor.treeeditor.action;

import java.awt.Rectangle;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;

import javax.swing.SwingUtilities;

import jp.drarelor.tarp.desktop.WidgetMaker;
import jp.drarelor.tarp.desktop.ui.ExceptionDialog;
import jp.drarelor.tarp.desktop.ui.Task;
import jp.drarelor.tarp.desktop.ui.TaskStatus;
import jp.drarelor.treeeditor.DefaultDataStore;
import jp.drarelor.treeeditor.DefaultSelectionModel;
import jp.drarelor.treeeditor.TreeEditorFrame;
import jp.drarelor.treeeditor.TreeEditorModel;
import jp.drarelor.treeeditor.TreeEditorModelContext;
import jp.drarelor.treeeditor.TreeNodeDataManager;

public class LoadTask implements Task, Runnable {
	
	public static final int MODE_UNKNOWN = 0;
	
	public static final int MODE_CLOSE_AND_OPEN = 1;
	
	public static final int MODE_OPEN = 2;
	
	public static final int MODE_START_FRAME = 3;
	
	/**
	 * Must be MODE_CLOSE_AND_OPEN, MODE_OPEN or MODE_START_FRAME. The constructor rejects
	 * MODE_UNKNOWN, and any other value makes run() throw once a model is loaded.
	 */
	private int mode;
	
	private TreeEditorFrame parent;
	
	private String path;
	
	private TreeEditorModelContext modelContext;
	
	/**
	 * Written by the loading half and read by run() on the event thread. If load returns null
	 * without throwing, model and loadException are both null and run() throws
	 * IllegalStateException.
	 */
	private TreeEditorModel model;
	
	private Exception loadException;
	
	/**
	 * Used only by startFrame, so it has no effect in close-and-open mode.
	 */
	private Rectangle newBounds;

	private boolean opened; // MODE_START_FRAMEで指定
	
	public LoadTask(int mode, TreeEditorFrame parent, String path, Rectangle newBounds) {
		if (parent == null || path == null)
			throw new IllegalArgumentException();
		if (mode == MODE_UNKNOWN)
			throw new IllegalArgumentException();
		
		this.mode = mode;
		this.parent = parent;
		this.path = path;
		this.newBounds = newBounds;
		
		this.modelContext = null;
		this.model = null;
		this.loadException = null;
		this.opened = false;
	}
	
	public String getName() {
		return "読み込み中";
	}
	
	/**
	 * Valid only in MODE_START_FRAME. It stays false until run() has loaded a model and startFrame
	 * has returned true.
	 */
	public boolean isOpened() {
		if (mode != MODE_START_FRAME)
			throw new IllegalStateException();
		
		return opened;
	}
	
	public void run(TaskStatus status) {
		FileReader fr = null;
		// Splits the progress into two steps: index 0 for the file load and index 1 for the
		// initialization on the event thread.
		TaskStatus[] subStatuses = status.beginSubTask("読み込んでいます...", 2);
		TaskStatus loadStatus = subStatuses[0];
		TaskStatus postProcStatus = subStatuses[1];
		
		try {
			modelContext = parent.getContext().createModelContext(new File(path));
			
			model = TreeNodeDataManager.load(
					modelContext.getFileManager(), 
					path, 
					new DefaultDataStore(modelContext.getFileManager()), 
					loadStatus);
		}
		catch (Exception ex) {
			// Any failure from creating the context or loading is kept instead of rethrown, so
			// run() can report it on the event thread.
			loadException = ex;
		}
		finally {
			if (fr != null) {
				try {
					fr.close();
				}
				catch (IOException ex) {}
				fr = null;
			}
			
			// This runs after a failed load too, so the failure alert in run() is still shown and
			// both statuses are ended.
			try {
				postProcStatus.begin("初期化しています...", 1, true);
				// Blocks this thread until run() finishes on the event thread. An exception thrown
				// by run(), such as IllegalStateException, arrives as InvocationTargetException
				// and is shown in a dialog.
				SwingUtilities.invokeAndWait(this);
				postProcStatus.progress();
			} 
			catch (InvocationTargetException ex) {
				new ExceptionDialog(ex).show();
			}
			catch (InterruptedException ex) {
				new ExceptionDialog(ex).show();
			}
			finally {
				postProcStatus.end();
				status.end();
			}
		}
	}
	
	/*
	 * @see java.lang.Runnable#run()
	 */
	public void run() {
		// 正常な読み込みの場合は、モデルが返る
		// 異常な読み込みの場合は、例外が発生
		if (model == null && loadException == null)
			throw new IllegalStateException();
		
		// On failure the alert shows the exception's message and the frame keeps its current
		// model.
		if (loadException != null) {
			WidgetMaker.alert(
					parent,
					"読み込みに失敗しました。:" + loadException.getMessage());
			loadException.printStackTrace();
			return;
			
		}
		else if (model != null) {
			if (mode == MODE_CLOSE_AND_OPEN) {
				// The filename is set first so that setFrameTitle below can read it back. The
				// selection model is attached to the model and registered on the panel before
				// setModel, and the edit flag is cleared last.
				parent.setCurrentFilename(path, 0);
				DefaultSelectionModel selModel = new DefaultSelectionModel(model);
				model.setSelectionModel(selModel);
				parent.getTreeEditorPanel().addTreeEditorPanelListener(selModel);
				parent.setModel(model, modelContext);
				
				parent.setFrameTitle(parent.getCurrentFilename());
				
				parent.setEditFlag(false);
			}		
			else if (mode == MODE_START_FRAME) {
				opened = startFrame();
			}
			else if (mode == MODE_OPEN) {
				// Unlike MODE_START_FRAME, the result of startFrame is discarded here.
				startFrame();
			}
			else {
				throw new IllegalStateException();
			}
		}
	}
	
	/**
	 * Returns false on a recorded load failure or when parent.start is interrupted, after showing
	 * that exception. It returns true once parent.start returns normally.
	 */
	private boolean startFrame() {
		if (model == null && loadException == null)
			throw new IllegalStateException();
		
		if (loadException != null)
			return false;
		
		try {
			parent.start(new File(path), model, modelContext, newBounds);
			return true;
		}
		catch (InterruptedException ex) {
			new ExceptionDialog(ex).show();
			return false;
		}
	}
}
