/*
 * Runs a save of the frame's model in the frame's task runner and reports failure in a dialog.
 * execute hands this task to startTaskAndWait, then rethrows any exception that run stored. run
 * writes the model to path, and only if that succeeds updates the frame's directory, filename,
 * title and edit flag.
 */
package jp.drarelor.treeeditor.action;

import java.io.FileReader;
import java.io.IOException;

import jp.drarelor.tarp.desktop.ui.ExceptionDialog;
import jp.drarelor.tarp.desktop.ui.Task;
import jp.drarelor.tarp.desktop.ui.TaskStatus;
import jp.drarelor.treeeditor.TreeEditorFrame;
import jp.drarelor.treeeditor.TreeNodeDataManager;

/**
 * バックグラウンドでファイルの保存を実行するタスク。
 */
public class SaveTask
implements Task
{
	private TreeEditorFrame parent;
	private String dir;
	private String path;
	private Exception saveException;

	/**
	 * コンストラクタ。
	 * @param parent
	 * @param dir
	 * @param path
	 */
	public SaveTask(TreeEditorFrame parent, String dir, String path)
	{
		this.parent = parent;
		this.dir = dir;
		this.path = path;
		// Null means no failure recorded yet.
		saveException = null;
		return;
	}

	/**
	 * 保存タスクを実行し、失敗した場合は例外ダイアログを表示する。
	 */
	public void execute()
	{
		try
		{
			parent.startTaskAndWait(this);
			// A stored failure is rethrown so the single catch below shows the dialog.
			if (saveException != null)
				throw saveException;
		}
		catch (Exception e)
		{
			new ExceptionDialog(e).show();
		}
		return;
	}

	@Override
	public String getName()
	{
		return "保存中";
	}

	@Override
	public void run(TaskStatus status)
	{
		FileReader fr = null;
		try
		{
			TreeNodeDataManager.save(parent.getModel(), 
					path, status);

			// These updates run only after TreeNodeDataManager.save returns normally, so a failed
			// save leaves the title and edit flag as they were.
			parent.setCurrentDirectory(dir);
			parent.setCurrentFilename(path, 1);
			// The title uses the filename as the frame reports it after setCurrentFilename, not
			// the raw path.
			parent.setFrameTitle(parent.getCurrentFilename());
			parent.setEditFlag(false);
		}
		catch (Exception e)
		{
			// Stored for execute to rethrow.
			saveException = e;
		}
		finally
		{
			if (fr != null)
			{
				try
				{
					fr.close();
				}
				catch (IOException e) 
				{
				}
			}
		}
		return;
	}
}
