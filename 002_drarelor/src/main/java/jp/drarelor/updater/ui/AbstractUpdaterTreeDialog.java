/*
 * Builds a modal dialog that lists update sites and their packages in a JTree, with buttons beside
 * it to add or remove sites, remove packages, search for new packages or updates, and show package
 * details. While showDialog has the dialog open, listeners on the UpdateService rebuild the tree
 * model on every site or package event; they are removed once the dialog closes. A click in the
 * square at the left edge of a row whose node is Checkable flips that node's checked state. The
 * custom renderer draws that checkbox and greys out unchecked nodes and the children of unchecked
 * nodes. Tree selection decides which actions are enabled. Subclasses supply error display and may
 * override the factory methods for the model and actions.
 */
package jp.drarelor.updater.ui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionAdapter;
import java.awt.event.MouseMotionListener;
import java.io.IOException;
import java.net.URL;
import java.util.HashSet;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.InputMap;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.KeyStroke;
import javax.swing.UIManager;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.plaf.ColorUIResource;
import javax.swing.tree.TreeCellRenderer;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

import jp.drarelor.updater.PackageStatus;
import jp.drarelor.updater.PackageUpdateNotifier;
import jp.drarelor.updater.PackageUpdateNotifier.PackageList;
import jp.drarelor.updater.UpdateService;
import jp.drarelor.updater.UpdateServiceConfig;
import jp.drarelor.updater.event.PackageStatusEvent;
import jp.drarelor.updater.event.PackageStatusListener;
import jp.drarelor.updater.event.UpdateServiceEvent;
import jp.drarelor.updater.event.UpdateServiceListener;
import jp.drarelor.updater.site.PackageEntry;
import jp.drarelor.updater.site.UpdateSite;
import jp.drarelor.updater.ui.PackageConfigTreeModel.PackageStatusNode;
import jp.drarelor.updater.ui.PackageConfigTreeModel.UpdateSiteNode;
import jp.drarelor.updater.ui.internal.Checkable;
import jp.drarelor.updater.ui.internal.NewUpdateSiteDialog;
import jp.drarelor.updater.version.VersionFormatException;

/**
 * ツリー型管理画面ダイアログ.
 *
 */
public abstract class AbstractUpdaterTreeDialog extends JDialog {
	private static final long serialVersionUID = 1L;
	/**
	 * Kept only so showDialog can centre the dialog over its owner.
	 */
	private JFrame owner;
	/**
	 * Stays null until init assigns it, which is why the mouse listener checks it before use.
	 */
	private JTree tree;
	private UpdateService updateService;
	/**
	 * These three actions are kept so updateActionStatus can enable or disable them as the
	 * selection changes; init assigns them before its first call to that method.
	 */
	private Action removeAppAction;
	private Action removeUpdateSiteAction;
	private Action showDetailAction;

	/**
	 * The hit area is a square whose side equals the row height, anchored at the row's top-left
	 * corner. For example, row bounds at (20,40) with height 18 give the square (20,40)-(38,58). A
	 * click at x=30 toggles the node, while a click at x=50 only selects the row.
	 */
	private MouseListener mouseListener = new MouseAdapter() {
		public void mouseClicked(MouseEvent e) {
			if (e == null) {
				throw new IllegalArgumentException();
			}
			// The listener is created as a field initializer, before init has built the tree, so a
			// null tree must be tolerated.
			if (tree == null) {
				return;
			}
			TreePath path = tree.getPathForLocation(
					e.getX(), e.getY());
			if (path == null) {
				return;
			}
			Object obj = path.getLastPathComponent();
			if (!canCheck(obj)) {
				return;
			}
			Checkable checkable = (Checkable)obj;
			Rectangle rect = tree.getPathBounds(path);
			Rectangle rc = new Rectangle(rect.getLocation(),
					new Dimension(rect.height, rect.height));
			if (!rc.contains(e.getPoint())) {
				return;
			}

			try {
				// An IOException from changing the checked state is routed to the subclass's error
				// display rather than propagated.
				checkable.setChecked(!checkable.isChecked());
			}
			catch (IOException ex) {
				showDialogOnEventDispatchThread(ex);
			}
		}
	};


	private MouseMotionListener mouseMotionListener = new MouseMotionAdapter() {
		public void mouseMoved(MouseEvent e) {
			// Runs on every mouse move, so the tooltip follows the pointer from row to row.
			updateTreeToolTip(tree, e.getPoint());
		}
	};

	/**
	 * Every service event discards the whole tree model and rebuilds it, rather than patching
	 * single nodes.
	 */
	private UpdateServiceListener updateServiceListener =
		new UpdateServiceListener() {
			public void updateSiteAdded(UpdateServiceEvent event) {
				refresh();
			}

			public void updateSiteRemoved(UpdateServiceEvent event) {
				refresh();
			}

			public void updateSiteChanged(UpdateServiceEvent event) {
				refresh();
			}
		};

	private PackageStatusListener packageStatusListener =
		new PackageStatusListener() {
			public void packageRemoved(PackageStatusEvent event) {
				refresh();
			}

			public void packageChanged(PackageStatusEvent event) {
				refresh();
			}
		};

	/**
	 * 画面作成.
	 *
	 * @param owner オーナーフレーム.
	 * @param updateService UpdateService
	 * @throws IOException, VersionFormatException 構成の異常
	 */
	public AbstractUpdaterTreeDialog(JFrame owner,
			UpdateService updateService)
	throws IOException, VersionFormatException {
		// The dialog is modal, so setVisible(true) in showDialog blocks until the dialog is
		// hidden.
		super(owner, true);
		if (owner == null) {
			throw new IllegalArgumentException();
		}
		this.owner = owner;
		this.updateService = updateService;
		this.tree = null;
		setTitle("アプリケーションの管理");

		// Builds the whole layout, including the tree and every action, before the constructor
		// returns.
		init(updateService);
	}

	/**
	 * 画面を表示.
	 */
	public void showDialog() {

		// pack realises the component layout, then setSize fixes the final size at 600 by 300
		// regardless of preferred sizes.
		pack();
		setSize(600, 300);
		setLocationRelativeTo(owner);

		// Listeners are attached only for the time the dialog is shown. Because setVisible blocks
		// on this modal dialog, the finally block removes them after it closes, even if an
		// exception escapes.
		updateService.addUpdateServiceListener(updateServiceListener);
		updateService.addPackageStatusListener(packageStatusListener);

		try {
			setVisible(true);
		}
		finally {
			updateService.removeUpdateServiceListener(updateServiceListener);
			updateService.removePackageStatusListener(packageStatusListener);
		}
	}

	/**
	 * 選択されたUpdateSiteNode を取得.
	 *
	 * @return UpdateSiteNode.
	 */
	public UpdateSiteNode getSelectedUpdateSiteNode() {
		// Requires the tree to exist, so this must not be called before init has run.
		TreePath path = tree.getSelectionPath();
		if (path == null) {
			return null;
		}
		final Object selectedObject = path.getLastPathComponent();
		if (!(selectedObject instanceof UpdateSiteNode)) {
			return null;
		}
		return (UpdateSiteNode) selectedObject;
	}

	/**
	 * 選択された PacakgeStatusNode を取得.
	 *
	 * @return PacakgeStatusNode.
	 */
	public PackageStatusNode getSelectedPacakgeStatusNode() {
		TreePath path = tree.getSelectionPath();
		if (path == null) {
			return null;
		}
		final Object selectedObject = path.getLastPathComponent();
		// Selecting a package row returns that package; selecting a direct child of a package row
		// returns the parent package instead.
		if (selectedObject instanceof PackageStatusNode) {
			return (PackageStatusNode) selectedObject;
		}
		// 親が PacakgeStatusNode のときだけ戻す
		else if (path.getParentPath() != null) {
			final Object parentObject =
				path.getParentPath().getLastPathComponent();
			if (parentObject instanceof PackageStatusNode) {
				return (PackageStatusNode) parentObject;
			}
		}
		return null;
	}

	/**
	 * 例外を表示する.
	 *
	 * @param ex 例外.
	 */
	protected abstract void showDialogOnEventDispatchThread(Throwable ex);

	/**
	 * 初期化処理.
	 *
	 * @param updateService UpdateService.
	 * @throws IOException, VersionFormatException UpdateService の構成異常
	 */
	private void init(UpdateService updateService)
	throws IOException, VersionFormatException {
		if (updateService == null) {
			throw new IllegalArgumentException();
		}
		Container contentPane = this.getContentPane();
		GridBagLayout layout = new GridBagLayout();
		contentPane.setLayout(layout);
		GridBagConstraints gc = new GridBagConstraints();

		// The tree spans 7 rows because column 1 holds six buttons (rows 0 to 5) plus a padding
		// panel (row 6). weightx 1 gives the tree all extra width.
		gc.gridheight = 7;
		gc.gridwidth = 1;
		gc.weightx = 1;
		gc.weighty = 0;
		gc.fill = GridBagConstraints.BOTH;
		gc.insets = new Insets(8, 8, 2, 8);

		gc.gridx = 0;
		gc.gridy = 0;
		tree = createTree(updateService);
		final JScrollPane treePane = new JScrollPane(tree);
		contentPane.add(treePane, gc);

		gc.gridheight = 1;
		gc.gridwidth = 1;
		gc.weightx = 0;
		gc.weighty = 0;
		gc.fill = GridBagConstraints.HORIZONTAL;
		gc.insets = new Insets(8, 8, 2, 8);

		gc.gridx = 1;
		gc.gridy = 0;
		JButton button = new JButton(createNewUpdateSiteAction());
		contentPane.add(button, gc);

		// RELATIVE stacks each following component in the row just below the previous one in
		// column 1.
		gc.gridy = GridBagConstraints.RELATIVE;
		gc.insets = new Insets(2, 8, 2, 8);
		button = new JButton(removeUpdateSiteAction =
			createRemoveUpdateSiteAction());
		contentPane.add(button, gc);

		button = new JButton(removeAppAction = createRemovePackageAction());
		contentPane.add(button, gc);

		button = new JButton(createCheckNewAction());
		contentPane.add(button, gc);
		button = new JButton(createCheckUpdateAction());
		contentPane.add(button, gc);
		button = new JButton(showDetailAction = createShowDetailAction());
		contentPane.add(button, gc);

		// The padding panel takes all extra vertical space, which keeps the buttons packed at the
		// top.
		gc.weighty = 1;
		gc.fill = GridBagConstraints.BOTH;
		JPanel paddingPanel = new JPanel();
		contentPane.add(paddingPanel, gc);

		// The close-button panel spans both columns beneath the tree and button column.
		gc.weightx = 1;
		gc.weighty = 0;
		gc.fill = GridBagConstraints.BOTH;
		gc.gridx = 0;
		gc.gridwidth = 2;
		JComponent buttonPanel = createButtonPanel();
		contentPane.add(buttonPanel, gc);
		layout.setConstraints(buttonPanel, gc);
		// Needs the tree and all three action fields set. With no initial selection it disables
		// removing sites and packages and showing details.
		updateActionStatus();
		expandAll();
	}

	/**
	 * ツリーを作る.
	 *
	 * @param updateService UpdateService.
	 * @return JTree JTree.
	 */
	private JTree createTree(UpdateService updateService) {
		if (updateService == null) {
			throw new IllegalArgumentException();
		}
		// The model comes from the updateService field, which the constructor has already set; the
		// parameter is only checked for null.
		final JTree tree = new JTree(createTreeModel());
		tree.setCellRenderer(new CellRendererImpl());
		tree.addMouseListener(mouseListener);
		tree.addMouseMotionListener(mouseMotionListener);
		tree.addTreeSelectionListener(new TreeSelectionListener() {
			public void valueChanged(TreeSelectionEvent e) {
				updateActionStatus();
			}
		});
		return tree;
	}

	// インスタンスを作る
	protected PackageConfigTreeModel createTreeModel() {
		// refresh calls this again on every service event, so an override must return a new model
		// that reflects the service's current state.
		return new PackageConfigTreeModel(updateService);
	}

	// インスタンスを作る
	protected Action createNewUpdateSiteAction() {
		return new NewUpdateSiteAction();
	}

	// インスタンスを作る
	protected Action createRemoveUpdateSiteAction() {
		return new RemoveUpdateSiteAction();
	}

	// インスタンスを作る
	protected Action createRemovePackageAction() {
		return new RemoveAppAction();
	}

	// インスタンスを作る
	protected Action createCheckNewAction() {
		return new CheckNewAction();
	}

	// インスタンスを作る
	protected Action createCheckUpdateAction() {
		return new CheckUpdateAction();
	}

	// インスタンスを作る
	protected Action createShowDetailAction() {
		return new ShowDetailAction();
	}

	/**
	 * ボタンパネルを作る.
	 *
	 * @return JPanel パネル.
	 */
	private JPanel createButtonPanel() {
		JPanel panel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		// 閉じるボタン
		final JButton button = new JButton(new CloseAction());

		// Escapeキーで閉じるように設定
		InputMap imap = getRootPane().getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
		// WHEN_ANCESTOR_OF_FOCUSED_COMPONENT on the root pane makes Escape work whichever child
		// has focus. It runs a second CloseAction instance, which hides the dialog just like the
		// button does.
		imap.put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), "close-it");
		getRootPane().getActionMap().put("close-it",
				new CloseAction());

		panel.add(button);
		return panel;
	}

	/**
	 * アクションの状態を変える.
	 */
	private void updateActionStatus() {
		// Removing a site is enabled only when an update-site row is selected and its descriptor
		// reports that it is removable.
		removeUpdateSiteAction.setEnabled(
				getSelectedUpdateSiteNode() != null &&
				getSelectedUpdateSiteNode().getUpdateSiteDescriptor().isRemovable());
		final PackageStatusNode packageStatusNode = getSelectedPacakgeStatusNode();
		removeAppAction.setEnabled(packageStatusNode != null &&
				packageStatusNode.getPackageStatus().isRemovable());
		if (packageStatusNode != null) {
			// The property pages are built only to count them, so details are enabled only when at
			// least one page exists; showPackagePropertyDialog applies the same zero-page rule.
			final PackagePropertyPages pages = 
				new DefaultPackagePropertyPages(
						packageStatusNode.getPackageStatus().getProperties()
				);
			showDetailAction.setEnabled(pages.getPageCount() > 0);
		}
		else {
			showDetailAction.setEnabled(false);
		}
	}

	/**
	 * パッケージ情報をリフレッシュ.
	 */
	private void refresh() {
		// Setting a new model loses the old expansion state, so every row is expanded again.
		tree.setModel(createTreeModel());
		expandAll();
	}

	/**
	 * ツリーを全展開.
	 */
	private void expandAll() {
		// getRowCount is read again on each pass. Expanding a row adds its children as new rows,
		// which the loop then reaches, so nested levels are expanded too.
		for (int row = 0; row < tree.getRowCount(); ++row) {
			tree.expandRow(row);
		}
	}

	/**
	 * チェックが可能かチェック.
	 * @param node ノード.
	 * @return boolean チェック可能な場合は true.
	 */
	protected boolean canCheck(Object node) {
		if (node == null) {
			return false;
		}
		// Only a Checkable node can be checkable, and only if it says so itself; any other object
		// gives false.
		if (node instanceof Checkable) {
			Checkable c = (Checkable) node;
			return c.canCheck();
		}
		return false;
	}

	/**
	 * 指定の UpdateSite の PackageEntry 数を取得する.
	 *
	 * @param updateSite UpdateSite.
	 * @param entries PackageEntryList.
	 * @param packageFilter PackageFilter.
	 * @return パッケージの数.
	 */
	protected int getPackageCount(UpdateSite updateSite,
			List<PackageEntry> entries,
			PackageFilter packageFilter) {
		// The filter is mandatory, while a null site or list simply counts as zero packages.
		if (packageFilter == null) {
			throw new IllegalArgumentException();
		}
		if (updateSite == null || entries == null) {
			return 0;
		}

		// Counts distinct ids, not entries. For example, accepted entries with ids a, a and b give
		// 2.
		final HashSet<String> updated = new HashSet<String>();
		for (PackageEntry entry : entries) {
			if (packageFilter.accept(updateSite, entry)) {
				updated.add(entry.getId());
			}
		}
		return updated.size();
	}

	/**
	 * ツールチップを設定.
	 * @param tree ツリー.
	 * @param p 座標.
	 */
	protected void updateTreeToolTip(JTree tree, Point p) {
		// Off any row the tooltip is cleared. On a row whose node cannot be checked, the current
		// tooltip text is left as it was.
		final TreePath path = tree.getPathForLocation(p.x, p.y);
		if (path == null) {
			tree.setToolTipText(null);
			return;
		}
		final Object obj = path.getLastPathComponent();
		if (!canCheck(obj)) {
			return;
		}
		final Checkable checkable = (Checkable) obj;
		final Rectangle rect = tree.getPathBounds(path);
		// Uses the same square as the mouse listener, so the tooltip shows exactly where a click
		// would toggle.
		final Rectangle rc = new Rectangle(rect.getLocation(), 
			new Dimension(rect.height, rect.height));
		if (!rc.contains(p.x, p.y)) {
			tree.setToolTipText(null);
			return;
		}
		String text = null;
		// An UpdateSiteNode gets the site text; any other checkable node gets the application
		// text.
		if (checkable instanceof UpdateSiteNode) {
			text = "Update Siteの有効/無効を切り替え";
		}
		else {
			text = "アプリケーションの有効/無効を切り替え";
		}
		tree.setToolTipText(text);
	}

	/**
	 * 新規 UpdateSite アクション.
	 */
	protected class NewUpdateSiteAction extends AbstractAction {
		private static final long serialVersionUID = 1L;
		public NewUpdateSiteAction() {
			super("新規Update Site");
		}

		public void actionPerformed(ActionEvent e) {
			if (e == null) {
				throw new IllegalArgumentException();
			}
			final NewUpdateSiteDialog dlg = new NewUpdateSiteDialog(
					AbstractUpdaterTreeDialog.this);
			final String updateSite = dlg.showDialog();
			// A null result from the input dialog ends the action with no change.
			if (updateSite == null) {
				return;
			}
			try {
				// A malformed address throws MalformedURLException, which is an IOException, so it
				// reaches the error display as well.
				URL url = new URL(updateSite);
				// A URL that already has a descriptor is skipped silently. This action does not
				// touch the tree itself; refreshing is left to the listeners registered in
				// showDialog.
				if (updateService.getUpdateSiteDescriptor(url) == null) {
					updateService.addUpdateSite(url);
				}
			}
			catch (IOException ex) {
				showDialogOnEventDispatchThread(ex);
			}
		}
	}

	/**
	 * UpdateSite削除アクション.
	 */
	protected class RemoveUpdateSiteAction extends AbstractAction {
		private static final long serialVersionUID = 1L;
		public RemoveUpdateSiteAction() {
			super("Update Siteの削除");
		}

		public void actionPerformed(ActionEvent e) {
			if (e == null) {
				throw new IllegalArgumentException();
			}
			if (getSelectedUpdateSiteNode() == null) {
				return;
			}

			// The selected node is looked up again at each use, and the confirmation blocks until
			// the user answers.
			final int ret = JOptionPane.showConfirmDialog(
					AbstractUpdaterTreeDialog.this, 
					getSelectedUpdateSiteNode().getUpdateSiteDescriptor().
					getURL().toString() + 
					"を削除します。\nよろしいですか？", "削除確認",
					JOptionPane.YES_NO_OPTION);
			if (ret != JOptionPane.YES_OPTION) {
				return;
			}

			try {
				updateService.removeUpdateSite(getSelectedUpdateSiteNode().
						getUpdateSiteDescriptor().getURL());
			}
			catch (IOException ex) {
				showDialogOnEventDispatchThread(ex);
			}
		}
	}

	/**
	 * アプリケーションの削除アクション.
	 */
	protected class RemoveAppAction extends AbstractAction {
		private static final long serialVersionUID = 1L;
		public RemoveAppAction() {
			super("アプリケーションの削除");
		}

		public void actionPerformed(ActionEvent e) {
			if (e == null) {
				throw new IllegalArgumentException();
			}
			if (getSelectedPacakgeStatusNode() == null) {
				return;
			}
			// The checkbox is embedded in the confirmation message, and its state becomes the
			// second argument to removePackage.
			final JCheckBox localCheck = new JCheckBox("設定ファイルも削除");
			localCheck.setSelected(false);
			// The name is captured before removal so the completion message can still use it.
			final String appName = getSelectedPacakgeStatusNode().
						getPackageStatus().getName();
			final String msg = appName + "を削除します。\nよろしいですか？";
			final JPanel msgPanel = new JPanel(new BorderLayout());
			msgPanel.add(new JLabel(msg), BorderLayout.CENTER);
			msgPanel.add(localCheck, BorderLayout.SOUTH);
			final int ret = JOptionPane.showConfirmDialog(
				AbstractUpdaterTreeDialog.this, 
				msgPanel,
				"削除確認",
				JOptionPane.YES_NO_OPTION);
			if (ret != JOptionPane.YES_OPTION) {
				return;
			}
			try {
				// The completion message appears only if removePackage returns without throwing.
				updateService.removePackage(
							getSelectedPacakgeStatusNode().
							getPackageStatus().getId(), 
							localCheck.isSelected());
				// 削除したことを通知
				final String finishedMsg = appName + 
					"を削除しました。\nファイルは次回起動時に削除されます。";
				JOptionPane.showMessageDialog(AbstractUpdaterTreeDialog.this,
						finishedMsg);
			}
			catch (IOException ex) {
				showDialogOnEventDispatchThread(ex);
			}
		}
	}

	/**
	 * 新規アプリケーションの検索アクション.
	 */
	protected class CheckNewAction extends AbstractAction {
		private static final long serialVersionUID = 1L;
		public CheckNewAction() {
			super("新規アプリケーション検索");
		}

		public void actionPerformed(ActionEvent e) {
			if (e == null) {
				throw new IllegalArgumentException();
			}

			try {
				// A new notifier is built on each click from the service's fetcher. Any exception,
				// including runtime ones, is sent to the error display.
				PackageUpdateNotifier notifier =
					new PackageUpdateNotifier(updateService.getFetcher());
				PackageList packageList = notifier.findNewPackages();
				// An empty result is handled inside showNewPackgeListDialog, which then shows only
				// a message.
				showNewPackgeListDialog(packageList.getUpdateSite(),
					packageList.getPackageEntryList());
			}
			catch (Exception ex) {
				showDialogOnEventDispatchThread(ex);
			}
		}
	}

	/**
	 * 更新アプリケーションのチェックアクション.
	 */
	protected class CheckUpdateAction extends AbstractAction {
		private static final long serialVersionUID = 1L;
		public CheckUpdateAction() {
			super("更新チェック");
		}

		public void actionPerformed(ActionEvent e) {
			if (e == null) {
				throw new IllegalArgumentException();
			}

			try {
				PackageUpdateNotifier updateNotifier =
					new PackageUpdateNotifier(updateService.getFetcher());
				PackageList packageList =
					updateNotifier.findUpdatedPackages();

				showUpdatedPackgeListDialog(packageList.getUpdateSite(),
					packageList.getPackageEntryList());
			}
			catch (Exception ex) {
				showDialogOnEventDispatchThread(ex);
			}
		}
	}

	/**
	 * 画面を閉じる.
	 */
	private class CloseAction extends AbstractAction {
		private static final long serialVersionUID = 1L;
		public CloseAction() {
			super("閉じる");
		}

		public void actionPerformed(ActionEvent event) {
			// Hiding the modal dialog lets showDialog's setVisible call return, and its finally
			// block then detaches the listeners.
			setVisible(false);
		}
	}

	// プロパティ
	private class ShowDetailAction extends AbstractAction {
		public ShowDetailAction() {
			super("詳細を表示");
			
		}
		public void actionPerformed(ActionEvent e) {
			// Uses the same node-or-parent lookup as the enabling rule, so a child row of a
			// package also opens that package's details.
			final PackageStatusNode node = getSelectedPacakgeStatusNode();
			if (node == null) {
				return;
			}
			showPackagePropertyDialog(node.getPackageStatus());
		}
	}
	
	/**
	 * 新規アプリケーション一覧ダイアログ表示.
	 * @param updateSite UpdateSite.
	 * @param packageEntryList PackageEntryList.
	 */
	protected void showNewPackgeListDialog(UpdateSite updateSite,
		List<PackageEntry> packageEntryList)
	throws IOException, VersionFormatException {
		// With no entries, the user gets a message and no list dialog is built.
		if (packageEntryList.isEmpty()) {
			JOptionPane.showMessageDialog(
				this, "新規アプリケーションは見つかりませんでした。");
			return;
		}
		PackageEntryListDialog dialog =
			new PackageEntryListDialog(this);
		dialog.setTitle("アプリケーションの一覧");
		dialog.setPackageEntryList(updateSite, packageEntryList);
		dialog.setMessage("以下のアプリケーションが見つかりました");
		// Entries start unchecked here, so the user picks what to install; the update dialog
		// starts with every entry checked.
		dialog.setInstallAction(new DefaultInstallAction(dialog));
		dialog.clearCheck();
		dialog.setLocationRelativeTo(this);
		dialog.setVisible(true);
	}

	/**
	 * アップデートリストに本体が含まれているか.
	 * @param updatedPackages 更新アプリリスト.
	 * @return boolean 含まれている場合は true.
	 */
	protected boolean isIncludeMainPackageEntry(List<PackageEntry> updatedPackages) {
		final UpdateServiceConfig config = UpdateServiceConfig.getInstance();
		// Returns on the first entry the configuration treats as the main package; an empty list
		// gives false.
		for (PackageEntry entry : updatedPackages) {
			if (config.isMainPackage(entry)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 本体プログラムの名称を取得.
	 * @return String 名称.
	 */
	protected String getMainPackageName() {
		// This default is kept when there is no matching status or when the lookup throws. Both
		// checked exceptions are swallowed, so a name is always returned.
		String name = "本体";
		try {
			final PackageStatus ps = 
				updateService.getPackageById(
						UpdateServiceConfig.getInstance().getMainPackageId());
			if (ps != null) {
				name = ps.getName();
			}
		}
		catch (VersionFormatException e) {
		}
		catch (IOException e) {
		}
		return name;
	}

	/**
	 * 更新アプリケーションリストダイアログ表示.
	 * @param updateSite UpdateSite.
	 * @param updatedPackages 更新アプリケーションリスト.
	 * @throws IOException,VersionFormatException 構成異常.
	 */
	protected void showUpdatedPackgeListDialog(UpdateSite updateSite,
		List<PackageEntry> updatedPackages) 
	throws IOException, VersionFormatException {

		final PackageEntryListDialog dialog = new PackageEntryListDialog(this);
		dialog.setTitle("見つかった更新の一覧");
		dialog.setMessage("以下の更新が見つかりました");
		dialog.setPackageEntryList(updateSite, updatedPackages);
		dialog.setInstallAction(new DefaultUpdateAction(dialog));
		// Every found update starts checked, so a plain confirmation installs all of them.
		dialog.checkAllItem();
		dialog.setLocationRelativeTo(this);
		dialog.setVisible(true);
	}

	/**
	 * プロパティページダイアログ表示.
	 * @param packageStatus パッケージ情報.
	 */
	protected void showPackagePropertyDialog(PackageStatus packageStatus) {
		final PackagePropertyPages pages = 
			new DefaultPackagePropertyPages(packageStatus.getProperties());
		// With zero pages no dialog is opened.
		if (pages.getPageCount() == 0) {
			return;
		}

		final PackagePropertiesDialog dialog = 
			new PackagePropertiesDialog(this, pages);

		dialog.setLocationRelativeTo(this);

		dialog.setVisible(true);
	}

	/**
	 * レンダラ実装.
	 *
	 */
	private class CellRendererImpl extends JPanel 
	implements TreeCellRenderer {
		private static final long serialVersionUID = 1L;
		/**
		 * The renderer hands back this same panel for every row, so each call must reset the
		 * checkbox visibility, its state and both colours.
		 */
		private JCheckBox check;
		private JLabel label;

		/**
		 * 画面構成.
		 */
		public CellRendererImpl() {
			this.check = new JCheckBox();
			this.label = new JLabel("");

			add(check);
			add(label);
			// The label must be opaque for the selection background set on it to be painted.
			label.setOpaque(true);
			check.setBackground(UIManager.getColor("Tree.textBackground"));
		}

		/**
		 * TreeCellRendererComponentを取得.
		 * @param tree ツリー.
		 * @param value 値.
		 * @param sel 選択.
		 * @param expanded 展開フラグ.
		 * @param leaf leaf状態フラグ.
		 * @param row 行.
		 * @param hasFocus フォーカスフラグ.
		 * @return java.awt.Component Component.
		 */
		public java.awt.Component getTreeCellRendererComponent(JTree tree, Object value,
				boolean sel, boolean expanded, boolean leaf, int row,
				boolean hasFocus) {

			// Assumes every value in the tree is a TreeNode.
			final TreeNode node = (TreeNode) value;

			label.setText(node.toString());

			Color foreground = UIManager.getColor("Tree.textForeground");
			if (sel) {
				foreground = UIManager.getColor("Tree.selectionForeground");
			}
			
			// Checkable rows show the checkbox. An unchecked one is drawn light grey unless it is
			// selected.
			if (canCheck(node)) {
				check.setVisible(true);
				final Checkable siteNode = 
					(Checkable) node;
				if (siteNode.isChecked()) {
					check.setSelected(true);
				} 
				else {
					check.setSelected(false);
					if (!sel) {
						foreground = Color.lightGray;
					}
				}
			}
			else {
				check.setVisible(false);
				// Rows that cannot be checked hide the checkbox. They turn grey when their direct
				// parent is checkable and unchecked, so packages under a disabled site look
				// disabled too.
				final TreeNode parentNode = node.getParent();
				if (parentNode != null && canCheck(parentNode)) {
					final Checkable siteNode = 
						(Checkable) parentNode;
					if (!siteNode.isChecked() && !sel) {
						foreground = Color.lightGray;
					}
				}
			}
			
			Color background = UIManager.getColor("Tree.textBackground");
			if (sel) {
				background = UIManager.getColor("Tree.selectionBackground");
			}
			label.setBackground(background);
			label.setForeground(foreground);
			return this;
		}

		/**
		 * サイズ取得.
		 * @return サイズ.
		 */
		public Dimension getPreferredSize() {
			// Width is the checkbox width (zero when hidden) plus the label width plus a 4-pixel
			// gap; height is the taller of the two. For example, a 21x21 checkbox and an 80x16
			// label give 105x21.
			Dimension sz = new Dimension(0, 0);
			if (check.isVisible()) {
				sz = check.getPreferredSize();
			}
			Dimension lsz = label.getPreferredSize();

			return new Dimension(sz.width + lsz.width + 4,
					(sz.height < lsz.height) ? lsz.height : sz.height);
		}

		/**
		 * レイアウト.
		 */
		@Deprecated
		public void layout() {
			// Container.doLayout calls layout, so this override replaces the panel's own layout
			// manager when the cell is placed.
			Dimension csz = new Dimension(0, 0);
			if (check.isVisible()) {
				csz = check.getPreferredSize();
			}
			Dimension lsz = label.getPreferredSize();

			int cy = 0;
			int ly = 0;
			// The shorter component is centred vertically. For example, checkbox height 21 and
			// label height 16 give cy 0 and ly (21-16)/2 = 2.
			if (csz.height < lsz.height) {
				cy = (lsz.height - csz.height) / 2;
			} else {
				ly = (csz.height - lsz.height) / 2;
			}

			if (check.isVisible()) {
				check.setBounds(0, cy, csz.width, csz.height);
			}
			// With the checkbox hidden, csz is zero, so the label starts at x=4.
			label.setBounds(csz.width + 4, ly, lsz.width, lsz.height);
		}

		/**
		 * 背景色を指定.
		 * @param color 色.
		 */
		public void setBackground(Color color) {
			// Look-and-feel default colours are turned into null, so the panel inherits its
			// parent's background; explicitly chosen colours are kept.
			if (color instanceof ColorUIResource) {
				color = null;
			}
			super.setBackground(color);
		}
	}

}
