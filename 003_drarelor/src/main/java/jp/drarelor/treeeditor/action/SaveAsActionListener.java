/*
 * Save As always asks for a file name, even when one is already set. The start directory comes
 * from ActionUtils.initCurrentDirectory and the chooser gets the zip filter. After approval the
 * chosen directory is stored, .zte is appended when ".zte" is absent, overwrite is confirmed
 * through ActionUtils, and a SaveTask runs.
 */
package jp.drarelor.treeeditor.action;

import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.JFileChooser;

import jp.drarelor.treeeditor.TreeEditorActionListener;
import jp.drarelor.treeeditor.TreeEditorContext;
import jp.drarelor.treeeditor.TreeEditorFrame;

/**
 * 別名ファイルに保存するアクションリスナー。
 */
public class SaveAsActionListener
extends TreeEditorActionListener
{
	public SaveAsActionListener()
	{
		super();
		return;
	}

	/**
	 * 別名を付けて保存を実行する。
	 * @param parent
	 * @param context
	 * @return 保存を開始した場合、true。
	 */
	public static boolean saveAs(TreeEditorFrame parent, TreeEditorContext context)
	{
		// ファイルを選択させる為のコンポーネントを作成
		JFileChooser chooser = new JFileChooser();

		// Unlike save, there is no direct-overwrite path; the dialog is always shown.
		ActionUtils.initCurrentDirectory(parent, context, chooser);

		// Zip ファイルのフィルタを追加
		ActionUtils.addZipExtension(chooser);

		// ファイル選択
		if (chooser.showSaveDialog(parent) == JFileChooser.APPROVE_OPTION)
		{
			// 選択したファイル名を取得
			String filename = chooser.getSelectedFile().getAbsolutePath();

			// 選択したディレクトリを保持しておく。
			String dir = chooser.getCurrentDirectory().getAbsolutePath();
			parent.setCurrentDirectory(dir);

			/* 拡張子を付け足す */
			if (filename.indexOf(".zte") == -1)
				filename = filename + ".zte";

			// Same rules as save: writing goes ahead when the file is absent or the dialog returns
			// 0.
			File existsFile = new File(filename);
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
		saveAs(parent, context);
		return;
	}
}
