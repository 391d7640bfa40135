/*
 * Submenu that lists recently used files from the context's configuration and opens one when
 * chosen. Guice injects the frame and the context; setContext fills the menu and registers this
 * object as a listener so each configUpdated rebuilds it. Each menu item is an ActionImpl holding
 * a file path. On selection it checks for a duplicate, then loads into the current frame when that
 * frame is empty or into a new frame otherwise, through LoadTask.
 */
package jp.drarelor.treeeditor.action;

import com.google.inject.Inject;

import java.awt.event.ActionEvent;
import java.io.File;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;

import jp.drarelor.treeeditor.TreeEditor;
import jp.drarelor.treeeditor.TreeEditorContext;
import jp.drarelor.treeeditor.TreeEditorContextListener;
import jp.drarelor.treeeditor.TreeEditorFrame;
import jp.drarelor.treeeditor.config.RecentFile;

/**
 * 最近使ったファイル一覧を保持しておくアクション。
 * サブメニューとして使用される。
 */
public class RecentFileList
extends JMenu
implements TreeEditorContextListener
{
	private static final long serialVersionUID = 1L;
	private static final String NAME = "最近使ったファイル";

	protected TreeEditorFrame parent = null;
	protected TreeEditorContext context = null;

	/**
	 * コンストラクタ。
	 */
	public RecentFileList()
	{
		super(NAME);
		return;
	}

	@Inject
	public void setParent(TreeEditorFrame parent)
	{
		this.parent = parent;
		return;
	}

	@Inject
	public void setContext(TreeEditorContext context)
	{
		this.context = context;

		// The menu is filled as soon as the context arrives and then kept current by the listener;
		// refresh needs only the context, while parent is used later, when an item is clicked.
		refresh();
		context.addTreeEditorContextListener(this);
		return;
	}

	/**
	 * 設定が更新されたらリストも更新。
	 */
	@Override
	public void configUpdated(TreeEditorContext context)
	{
		refresh();
		return;
	}

	/**
	 * ダーティフラグは無視する。
	 */
	@Override
	public void dirtyChanged(TreeEditorContext context)
	{
		// The list depends only on the configuration, so dirty-state changes need no rebuild.
		return;
	}

	/**
	 * リフレッシュ。
	 */
	private void refresh()
	{
		// 全削除
		removeAll();

		// 設定がない場合
		if (context == null)
		{
			// removeAll runs before every check, so a missing context, a null list or an empty
			// list each leaves an empty, disabled menu rather than stale items.
			setEnabled(false);
			return;
		}

		List<RecentFile> recentFiles = context.getConfig().getRecentFiles();
		if (recentFiles == null)
		{
			setEnabled(false);
			return;
		}

		if (recentFiles.size() == 0)
		{
			setEnabled(false);
			return;
		}

		// Items are added from the last list element to the first, so a list [a, b, c] shows c, b,
		// a from the top.
		setEnabled(true);
		// 追加
		for (int i = recentFiles.size() - 1; i >= 0; i--)
			createMenuItem(recentFiles.get(i));
		return;
	}

	/**
	 * 一覧のメニュー項目を追加する。
	 * @param recentFile
	 */
	private void createMenuItem(RecentFile recentFile)
	{
		// The menu text is the path itself, because ActionImpl passes the path to AbstractAction
		// as its name.
		JMenuItem menuItem = new JMenuItem(new ActionImpl(recentFile.getPath()));
		add(menuItem);
		return;
	}

	/**
	 * 最近使ったファイルのメニュー項目。
	 */
	private class ActionImpl
	extends AbstractAction
	{
		private static final long serialVersionUID = 1L;
		private String path;

		/**
		 * コンストラクタ。
		 * @param path
		 */
		public ActionImpl(String path)
		{
			super(path);
			this.path = path;
			return;
		}

		@Override
		public void actionPerformed(ActionEvent ev)
		{
			// A false result from the duplicate check abandons the load.
			if (!LoadActionListener.checkDuplicate(RecentFileList.this.parent, null, path))
				return;

			// loadMode 1 loads into this frame and 2 into a newly created frame; the value is
			// handed to LoadTask.
			int loadMode = 0;
			TreeEditorFrame loadTargetFrame = null;
			if (RecentFileList.this.parent.isEmpty())
			{
				/* 元の画面にロード */
				loadMode = 1;
				loadTargetFrame = RecentFileList.this.parent;
			}
			else
			{
				/* 新しい画面をロード */
				loadMode = 2;
				loadTargetFrame = TreeEditor.createNewFrame(
						RecentFileList.this.parent.getUpdateServiceLoader(),
						RecentFileList.this.parent.getUpdateService());
			}

			File file = new File(path);
			loadTargetFrame.setCurrentDirectory(file.getParentFile().getPath());
			loadTargetFrame.setCurrentFilename(path, 0);

			// The target frame runs the load, with the bounds taken from this frame's
			// getNewBounds.
			loadTargetFrame.startTaskAndWait(new LoadTask(
					loadMode, loadTargetFrame, path, RecentFileList.this.parent.getNewBounds()));
			// Only a newly created frame gets a focus request, queued with invokeLater so it runs
			// after the current event finishes.
			if (RecentFileList.this.parent != loadTargetFrame)
				SwingUtilities.invokeLater(new FocusRequester(loadTargetFrame));
			return;
		}
	}
}
