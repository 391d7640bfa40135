/*
 * Saves the tree, overwriting directly when the current file is already a zip file according to
 * TreeNodeDataManager.isZip, and otherwise asking for a file name. The static save method picks
 * the chooser's start point: the configured default file, the previously chosen directory, or a
 * suggested .zte name. After approval it appends .zte when missing, asks before overwriting, and
 * runs a SaveTask. actionPerformed just calls save with this listener's frame and context.
 */
package jp.drarelor.treeeditor.action;

import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.JFileChooser;

import jp.drarelor.treeeditor.TreeEditorActionListener;
import jp.drarelor.treeeditor.TreeEditorConfig;
import jp.drarelor.treeeditor.TreeEditorContext;
import jp.drarelor.treeeditor.TreeEditorFrame;
import jp.drarelor.treeeditor.TreeNodeDataManager;

/**
 * ファイルを保存するアクション。
 */
public class SaveActionListener
extends TreeEditorActionListener
{
	/**
	 * コンストラクタ。
	 */
	public SaveActionListener()
	{
		super();
		return;
	}

	/**
	 * 保存を実行する。
	 * @param parent
	 * @param context
	 * @return　ユーザーからの入力が得られて保存を開始した場合、true。
	 */
	public static boolean save(TreeEditorFrame parent, TreeEditorContext context)
	{
		// Both arguments are required; a null either way is rejected before any dialog appears.
		if (parent == null || context == null)
			throw new IllegalArgumentException();

		// ファイルを選択させる為のコンポーネントを作成。
		JFileChooser chooser = new JFileChooser();

		// １度も選択がなければデフォルトディレクトリから。
		if (parent.getCurrentDirectory() == null)
		{
			// Until a directory has been chosen once, the chooser starts from the configured
			// default file.
			TreeEditorConfig config = context.getConfig();
			chooser.setCurrentDirectory(config.getDefaultFile());
		}
		else
		{
			// １度でも選択があれば選択したディレクトリから。

			// 以前選択されたファイル名を探索
			String currentFilename = parent.getCurrentFilename();
			if (currentFilename != null)
			{
				// An existing zip file is saved over in place with no dialog, and save reports
				// true.
				if (TreeNodeDataManager.isZip(currentFilename))
				{
					// すでに Zip ファイルの場合は直接上書き実行
					SaveTask task = new SaveTask(
							parent, parent.getCurrentDirectory(), currentFilename);
					task.execute();
					return true;
				}
				else
				{
					// Zip ファイルでない場合は拡張子を置換したファイル名を初期選択にする
					File file = replaceZipExt(currentFilename);
					// A non-zip file is offered under its name with the extension replaced by
					// .zte, in the same directory.
					chooser.setSelectedFile(file);
				}
			}
			else
			{
				// 選択されたファイルがないがカレントディレクトリは選択されている場合
				File file = new File(parent.getCurrentDirectory());
				chooser.setCurrentDirectory(file);
			}
		}

		// Zipのフィルタを追加
		ActionUtils.addZipExtension(chooser);

		// ファイル選択
		if (chooser.showSaveDialog(parent) == JFileChooser.APPROVE_OPTION)
		{
			// 選択したファイル名を取得。
			String filename = chooser.getSelectedFile().getAbsolutePath();

			// 選択したディレクトリを保持しておく。
			String dir = chooser.getCurrentDirectory().getAbsolutePath();
			// The directory is recorded before the overwrite check, so it is kept even if the
			// overwrite is then declined.
			parent.setCurrentDirectory(dir);

			/* 拡張子を付け足す */
			if (filename.indexOf(".zte") == -1)
				filename = filename + ".zte";

			// Because the check above uses indexOf, "tree" becomes "tree.zte", while "a.zte.bak"
			// is kept as it is.
			File existsFile = new File(filename);
			// 0 means write: either the file is absent or the dialog returned 0; any other dialog
			// value skips the save.
			int writeflag;

			/* ファイルが既にあるか */
			if (existsFile.exists() == false)
				writeflag = 0;
			else
				writeflag = ActionUtils.showFileExistsDialog(parent);

			/* ファイルがないか、上書きが選択された場合に保存する */
			if (writeflag == 0)
			{
				SaveTask task = new SaveTask(parent, dir, filename);
				task.execute();
				return true;
			}
		}
		// False when the dialog is cancelled or the overwrite is declined.
		return false;
	}

	@Override
	public void actionPerformed(ActionEvent event)
	{
		save(parent, context);
		return;
	}

	/**
	 * 拡張子を ZTE に置換したファイルを返す。
	 */
	private static File replaceZipExt(String path)
	{
		File file = new File(path);
		String newfilename =
				TreeNodeDataManager.replaceExt(file.getName(), ".zte");
		// Only the file name changes; the parent directory of the given path is kept.
		return new File(file.getParentFile(), newfilename);
	}
}
