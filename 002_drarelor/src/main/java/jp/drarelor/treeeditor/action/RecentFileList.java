/*
 * Builds the "recent files" submenu from the configured recent-file list and opens the chosen file
 * when an entry is clicked. Each time the config changes, the context listener callback clears the
 * menu and rebuilds it. Long titles or paths are shortened to at most 64 characters, keeping the
 * file name at the end. A click either loads into this frame when it is empty or opens a new frame
 * for the file.
 */
package jp.drarelor.treeeditor.action;

import com.google.inject.Inject;

import java.awt.event.ActionEvent;
import java.io.IOException;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;

import jp.drarelor.tarp.desktop.ui.ExceptionDialog;
import jp.drarelor.treeeditor.TreeEditor;
import jp.drarelor.treeeditor.TreeEditorContext;
import jp.drarelor.treeeditor.TreeEditorContextListener;
import jp.drarelor.treeeditor.TreeEditorFrame;
import jp.drarelor.treeeditor.config.RecentFile;
import jp.drarelor.treeeditor.io.ModelLocation;

/**
 * 最近使ったファイル一覧メニュー項目。
 */
public class RecentFileList extends JMenu implements TreeEditorContextListener {

	private static final long serialVersionUID = 1L;
	private static final String NAME = "最近使ったファイル";
	private static final int MAX_TITLE = 64;

	/**
	 * Uses the entry's title if it has one and falls back to its path, so a titled entry never
	 * shows its path; a null entry is rejected.
	 */
	public static String getTitle(RecentFile param) {
		if(param == null) throw new IllegalArgumentException();

		String title = param.getTitle();
		if(title != null) return shrinkPathLikeString(title);

		return shrinkPathLikeString(param.getPath());
	}

	/**
	 * Shortens strings longer than MAX_TITLE by keeping a head and the trailing part from a
	 * separator and joining them with "...". For example, a 70-character path whose chosen
	 * separator is at index 60 keeps a 10-character tail, leaving n = 61 - 10 = 51 characters of
	 * head. If the head's last separator is at index 20, the result is 21 + 3 + 10 = 34
	 * characters.
	 */
	private static String shrinkPathLikeString(String param) {
		if(param == null) return null;
		if(param.length() <= MAX_TITLE) return param;

		// Both '/' and '\\' count as separators. When both occur, the earlier of their last
		// positions is used, so the kept tail can span more than one segment on mixed-separator
		// paths.
		int p, pp;
		p = param.lastIndexOf('/');
		pp = param.lastIndexOf('\\');
		if(p < 0) {
			p = pp;
		} else if(pp < 0) {
			// 何もしない
		} else {
			p = Math.min(p, pp);
		}

		// With no separator at all, the string is cut to MAX_TITLE - 3 characters plus "...", so
		// the result is exactly 64 characters.
		if(p < 0) {
			return param.substring(0, MAX_TITLE - 3) + "...";
		}

		String s = param.substring(p);

		// The tail includes its leading separator. If the tail alone leaves no room for any head,
		// the method falls back to a plain cut.
		int n = MAX_TITLE - 3 - s.length();
		if(n <= 0) {
			return param.substring(0, MAX_TITLE - 3) + "...";
		}

		String s2 = param.substring(0, n);
		p = s2.lastIndexOf('/');
		pp = s2.lastIndexOf('\\');
		if(p < 0) {
			p = pp;
		} else if(pp < 0) {
			// 何もしない
		} else {
			p = Math.min(p, pp);
		}
		// If the head has no separator, it is kept whole, and the result is exactly 64 characters
		// long.
		if(p < 0) {
			return s2 + "..." + s;
		}

		return s2.substring(0, p + 1) + "..." + s;
	}

	/**
	 * Both fields stay null until injection sets them. refresh disables the menu while the context
	 * is missing, and click handling reads both fields.
	 */
	protected TreeEditorFrame parent;
	protected TreeEditorContext context;

	public RecentFileList() {
		super(NAME);

		this.parent = null;
		this.context = null;
	}

	@Inject
	public void setParent(TreeEditorFrame param) {
		this.parent = param;
	}

	@Inject
	public void setContext(TreeEditorContext param) {

		// The context is stored before refresh runs, because refresh reads it. The menu is filled
		// once here and then kept current through configUpdated.
		this.context = param;

		refresh();

		param.addTreeEditorContextListener(this);
	}

	@Override
	public void configUpdated(TreeEditorContext context) {
		refresh();
	}

	@Override
	public void dirtyChanged(TreeEditorContext context) {
	}

	/**
	 * Every entry is dropped first, so repeated calls never duplicate items. A missing context, a
	 * null list or an empty list each leave the menu disabled and empty.
	 */
	private void refresh() {

		removeAll();

		if(this.context == null) {
			setEnabled(false);
			return;
		}

		List<RecentFile> list = this.context.getConfig().getRecentFiles();
		if(list == null) {
			setEnabled(false);
			return;
		}
		if(list.size() == 0) {
			setEnabled(false);
			return;
		}

		setEnabled(true);

		// The list is walked from last to first, so its last element appears at the top of the
		// menu.
		for(int i = list.size() - 1; i >= 0; i--) {
			createMenuItem(list.get(i));
		}
	}

	private void createMenuItem(RecentFile item) {

		JMenuItem menuItem = new JMenuItem(new ActionImpl(getTitle(item), item));
		add(menuItem);
	}

	/**
	 * Menu action bound to one recent-file entry. It resolves the entry's path through the
	 * context's model type manager.
	 */
	private class ActionImpl extends AbstractAction {

		private static final long serialVersionUID = 1L;

		private RecentFile file;

		public ActionImpl(String title, RecentFile file) {

			super(title);

			if(file == null) throw new IllegalArgumentException();

			this.file = file;
		}

		@Override
		public void actionPerformed(ActionEvent ev) {
			try {
				String path = file.getPath();

				ModelLocation location = context.getModelTypeManager().getLocation(path);

				// Stops silently when the location is not loadable; no frame is created in that
				// case.
				if(!LoadActionListener.checkLoadable(parent, null, location)) return;

				int loadMode = LoadTask.MODE_UNKNOWN;
				TreeEditorFrame loadTargetFrame = null;

				// An empty frame is reused by closing its current content and loading into it.
				// Otherwise a new frame sharing this frame's update service is created and the
				// file is opened there.
				if(parent.isEmpty()) {
					loadMode = LoadTask.MODE_CLOSE_AND_OPEN;
					loadTargetFrame = parent;
				} else {
					loadMode = LoadTask.MODE_OPEN;
					loadTargetFrame = TreeEditor.createNewFrame(parent.getUpdateServiceLoader(), parent.getUpdateService());
				}

				LoadTask task = new LoadTask(loadMode, loadTargetFrame, path, parent.getNewBounds());
				loadTargetFrame.startTaskAndWait(task);
				// Focus is requested later on the event thread, and only for a newly created
				// frame.
				if(parent != loadTargetFrame) {
					SwingUtilities.invokeLater(new FocusRequester(loadTargetFrame));
				}
			} catch(IOException ex) {
				// An IOException from resolving or loading is shown to the user rather than
				// propagated.
				ExceptionDialog.showDialogOnEventDispatchThread(ex);
			}
		}
	}
}
