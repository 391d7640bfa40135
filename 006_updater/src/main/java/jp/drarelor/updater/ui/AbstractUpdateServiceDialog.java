/*
 * Builds a modal Swing dialog for managing installed applications and update sites through an
 * UpdateService. Construction runs init, which builds a tab for packages and a tab for update
 * sites, adds a close button, and then sets which actions are enabled. Selection listeners on both
 * lists rerun that step whenever the selection changes. The actions call the service directly and
 * pass any IOException to the abstract showDialogOnEventDispatchThread, which subclasses supply.
 * showDialog blocks until the dialog closes and then always calls release, which frees the update
 * site list model.
 */
package jp.drarelor.updater.ui;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.io.IOException;
import java.net.URL;
import java.util.HashSet;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.InputMap;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import jp.drarelor.updater.PackageStatus;
import jp.drarelor.updater.PackageUpdateNotifier;
import jp.drarelor.updater.PackageUpdateNotifier.PackageList;
import jp.drarelor.updater.UpdateService;
import jp.drarelor.updater.UpdateServiceConfig;
import jp.drarelor.updater.site.PackageEntry;
import jp.drarelor.updater.site.UpdateSite;
import jp.drarelor.updater.ui.internal.Checkable;
import jp.drarelor.updater.ui.internal.NewUpdateSiteDialog;
import jp.drarelor.updater.ui.internal.PackageStatusList;
import jp.drarelor.updater.ui.internal.PackageStatusListModel;
import jp.drarelor.updater.ui.internal.PackageStatusListModel.PackageStatusItem;
import jp.drarelor.updater.ui.internal.UpdateSiteList;
import jp.drarelor.updater.ui.internal.UpdateSiteListModel;
import jp.drarelor.updater.ui.internal.UpdateSiteListModel.UpdateSiteItem;
import jp.drarelor.updater.version.VersionFormatException;

/**
 * Subclasses must implement showDialogOnEventDispatchThread, and may override the protected create
 * methods to replace tabs or actions. If they do, the replacement actions must still be stored in
 * the fields that updateActionStatus reads.
 */
public abstract class AbstractUpdateServiceDialog extends JDialog
        implements UpdateServiceDialog {

    private static final long serialVersionUID = 1L;
    
    /**
     * Set at the start of init, before the null check. Every action and both list models read this
     * same instance.
     */
    private UpdateService                 updateService;
    
    private PackageStatusListModel        packageStatusListModel;
    private PackageStatusList             packageStatusList;
    
    private UpdateSiteListModel           updateSiteListModel;
    private UpdateSiteList                updateSiteList;
    
    /**
     * These three action fields are assigned while the tabs are built, not in init itself.
     * updateActionStatus dereferences all three, so it can only run after both tabs exist.
     */
    private Action                        removeAppAction;
    private Action                        removeUpdateSiteAction;
    private Action                        showDetailAction;
    
    /**
     * コンストラクタ。
     * @param owner 親ダイアログ、
     * @param updateService サービス。
     * @throws IOException 例外。
     * @throws VersionFormatException 例外。
     */
    public AbstractUpdateServiceDialog(final Dialog owner, final UpdateService updateService)
            throws IOException, VersionFormatException {
        // The second argument makes the dialog modal, so setVisible(true) in showDialog blocks the
        // caller until the dialog is hidden.
        super(owner, true);
        init(updateService);
    }

    /**
     * コンストラクタ。
     * @param owner 親フレーム、
     * @param updateService サービス。
     * @throws IOException 例外。
     * @throws VersionFormatException 例外。
     */
    public AbstractUpdateServiceDialog(final Frame owner, final UpdateService updateService)
            throws IOException, VersionFormatException {
        super(owner, true);
        init(updateService);
    }
    
    /**
     * このクラスのinterface UpdateServiceDialogの実装である。
     * @return ダイアログ (JDialog)。
     */
    @Override
    public JDialog getJDialog() {
        return this;
    }
    
    /**
     * このクラスのinterface UpdateServiceDialogの実装である。
     */
    @Override
    public void showDialog() {
        // pack realizes the layout first, then setSize replaces the packed size with a fixed 600
        // by 300. setLocationRelativeTo then centres the dialog over the owner, or on screen when
        // there is no owner.
        pack();
        setSize(600, 300);
        setLocationRelativeTo(getOwner());
        // Because the dialog is modal, setVisible returns only after the dialog is hidden. The
        // finally block makes release run once the user closes it, even if showing it throws.
        try {
            setVisible(true);
        } finally {
            release();
        }
    }
    
    /**
     * このクラスのinterface UpdateServiceDialogの実装である。 
     */
    @Override
    public void release() {
        // The model only exists after createUpdateSiteListTab has run. It stays null if a
        // subclass's createMainPane never calls that method.
        if (updateSiteListModel != null) {
            updateSiteListModel.release();
        }
    }
    
    /**
     * ユーザが選択したUpdateSite項目を得る。
     * 未選択の場合はnull。
     * @return 項目。
     */
    public UpdateSiteItem getSelectedUpdateSiteItem() {
        // getSelectedValue returns null when nothing is selected, and casting null yields null.
        // That is what callers test for.
        return (UpdateSiteItem)updateSiteList.getSelectedValue();
    }
    
    /**
     * ユーザが選択したPackageStatus項目を得る。
     * 未選択の場合はnull。
     * @return 項目。
     */
    public PackageStatusItem getSelectedPackageStatusItem() {
        return (PackageStatusItem)packageStatusList.getSelectedValue();
    }
    
    /** 
     * 任意のスレッドからのメッセージダイアログを表示する場合に使う。
     * @param t 例外、
     */
    protected abstract void showDialogOnEventDispatchThread(Throwable t);
    
    /**
     * 初期化
     * @param updateService サービス。
     * @throws IOException 例外。
     * @throws VersionFormatException 例外。
     */
    private void init(final UpdateService updateService) throws IOException, VersionFormatException {
        this.updateService = updateService;
        setTitle("アプリケーションの管理");
        // The null check runs after the field and title are set but before any component is built.
        // A null service therefore fails before the models, which need it, are created.
        if (updateService == null) throw new IllegalArgumentException();

        Container container = getContentPane();
        container.setLayout(new BorderLayout(8,8));
        
        // Order matters here. createMainPane creates the list models and the action fields, and
        // updateActionStatus, which reads those fields, must come after it.
        container.add(createMainPane(), BorderLayout.CENTER);
        container.add(createButtonPanel(), BorderLayout.SOUTH);
        // This sets the initial enabled states. With no selection yet, all three
        // selection-dependent actions start disabled.
        updateActionStatus();
    }
    
    /**
     * メインの表示部分を作る。
     * @return コンポーメントを得る。
     */
    protected JComponent createMainPane() {
        final JTabbedPane tabbedPane = new JTabbedPane();
        tabbedPane.addTab("アプリケーション", createPackageStatusListTab());
        tabbedPane.addTab("アップデートサイト", createUpdateSiteListTab());
        return tabbedPane;
    }
    
    /**
     * パッケージのタブを作る。
     * @return コンポーメントを得る。
     */
    protected JComponent createPackageStatusListTab() {
        final JPanel panel = new JPanel();
        final GridBagLayout layout = new GridBagLayout();
        panel.setLayout(layout);
        final GridBagConstraints gc = new GridBagConstraints();
        
        // The list occupies column 0 across seven rows, and weightx 1.0 gives it all extra width.
        // The buttons go in column 1.
        gc.gridheight = 7; gc.gridwidth = 1;
        gc.weightx = 1.0; gc.weighty = 0.0;
        gc.fill = GridBagConstraints.BOTH;
        gc.insets = new Insets(8,8,2,8);
        gc.gridx = 0; gc.gridy = 0;
        
        packageStatusListModel = new PackageStatusListModel(updateService);
        packageStatusList = new PackageStatusList(packageStatusListModel);
        // The blank 32x32 dummyIcon is supplied as the list's empty icon.
        packageStatusList.setEmptyIcon(dummyIcon);
        
        final JScrollPane treePane = new JScrollPane(packageStatusList,
                JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
                JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        panel.add(treePane, gc);
        // On every mouse move, this updates the tooltip so it only appears while the pointer is
        // over a row's checkbox.
        packageStatusList.addMouseMotionListener(new MouseMotionAdapter() {
            @Override
            public void mouseMoved(final MouseEvent e) {
                updatePacakgeCheckboxToolTip(e.getPoint());
            }
        });
        // Any selection change re-evaluates whether the remove and details actions are allowed for
        // the newly selected package.
        packageStatusList.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
            @Override
            public void valueChanged(final ListSelectionEvent e) {
                updateActionStatus();
            }
        });
        
        packageStatusList.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(final MouseEvent e) {
                // A left double-click opens the property dialog only when it lands outside a
                // checkbox, where locationToCheckBoxIndex returns a negative value.
                // Double-clicking a checkbox therefore never opens the dialog.
                if (SwingUtilities.isLeftMouseButton(e) && (e.getClickCount()==2)) {
                    final PackageStatusItem item = getSelectedPackageStatusItem();
                    final int checkBoxIndex = packageStatusList.locationToCheckBoxIndex(e.getPoint());
                    if (item != null && checkBoxIndex < 0) {
                        showPackagePropertyDialog(item.getPackageStatus());
                    }
                }
            }
        });
        
        gc.gridheight = 1; gc.gridwidth = 1;
        gc.weightx = 0.0; gc.weighty = 0.0;
        gc.fill = GridBagConstraints.HORIZONTAL;
        gc.insets = new Insets(8,8,2,8);
        gc.gridx = 1; gc.gridy = 0;
        // The inline assignment stores the action so updateActionStatus can enable or disable it.
        // The button shares the same Action, so it follows that state.
        panel.add(new JButton(showDetailAction = createShowDetailAction()), gc);

        // GridBagConstraints.RELATIVE places each following button in the next row below the
        // previous one, still in column 1.
        gc.gridy = GridBagConstraints.RELATIVE; gc.insets = new Insets(8,8,2,8);
        panel.add(new JButton(createCheckNewAction()), gc);
        
        gc.insets = new Insets(2,8,2,8);
        panel.add(new JButton(createCheckUpdateAction()), gc);

        panel.add(new JButton(removeAppAction = createRemovePackageAction()), gc);
        
        // The last cell, an empty panel, has weighty 1.0 and takes all spare height. This keeps
        // the buttons packed at the top instead of spread over the column.
        gc.weighty = 1.0;
        gc.fill = GridBagConstraints.BOTH;
        final JPanel paddingPanel = new JPanel();
        panel.add(paddingPanel, gc);

        return panel;
    }
    
    /**
     * アップデートサイトのタブを作る。
     * @return コンポーメントを得る。
     */
    protected JComponent createUpdateSiteListTab() {
        final JPanel panel = new JPanel();
        final GridBagLayout layout = new GridBagLayout();
        panel.setLayout(layout);
        final GridBagConstraints gc = new GridBagConstraints();
        
        // Here the list spans three rows, matching the two buttons and the padding panel stacked
        // beside it.
        gc.gridheight = 3; gc.gridwidth = 1;
        gc.weightx = 1.0; gc.weighty = 0.0;
        gc.fill = GridBagConstraints.BOTH;
        gc.insets = new Insets(8,8,2,8);
        gc.gridx = 0; gc.gridy = 0;
        
        updateSiteListModel = new UpdateSiteListModel(updateService);
        updateSiteList = new UpdateSiteList(updateSiteListModel);
        final JScrollPane treePane = new JScrollPane(updateSiteList,
                JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
                JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        panel.add(treePane, gc);
        updateSiteList.addMouseMotionListener(new MouseMotionAdapter() {
            @Override
            public void mouseMoved(final MouseEvent e) {
                updateUpdateSiteCheckboxToolTip(e.getPoint());
            }
        });
        // The update site remove button is enabled or disabled from this listener, based on
        // whether the selected site is removable.
        updateSiteList.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
            @Override
            public void valueChanged(final ListSelectionEvent e) {
                updateActionStatus();
            }
        });
        
        gc.gridheight = 1; gc.gridwidth = 1;
        gc.weightx = 0.0; gc.weighty = 0.0;
        gc.fill = GridBagConstraints.HORIZONTAL;
        gc.insets = new Insets(8,8,2,8);
        gc.gridx = 1; gc.gridy = 0;
        panel.add(new JButton(createNewUpdateSiteAction()), gc);

        gc.gridy = GridBagConstraints.RELATIVE; gc.insets = new Insets(2,8,2,8);
        // Stored in a field because updateActionStatus toggles it. The add-site action is not
        // stored, since it is always enabled.
        panel.add(new JButton(removeUpdateSiteAction = createRemoveUpdateSiteAction()), gc);
        
        gc.weighty = 1.0;
        gc.fill = GridBagConstraints.BOTH;
        final JPanel paddingPanel = new JPanel();
        panel.add(paddingPanel, gc);

        return panel;
    }
    
    /**
     * パッケージのツリーモデルを作る。
     * @return モデル。
     */
    protected PackageConfigTreeModel createTreeModel() {
        return new PackageConfigTreeModel(updateService);
    }
    
    /**
     * 新規のアップデートサイトを作成するアクション。
     * @return アクション。
     */
    protected Action createNewUpdateSiteAction() {
        return new NewUpdateSiteAction();
    }
    
    /**
     * アップデートサイトを削除するアクション。
     * @return アクション。
     */
    protected Action createRemoveUpdateSiteAction() {
        return new RemoveUpdateSiteAction();
    }
    
    /**
     * インストール済みのパッケージを削除する。
     * @return アクション。
     */
    protected Action createRemovePackageAction() {
        return new RemoveAppAction();
    }

    /**
     * 新規パッケージを検索するアクション。
     * @return アクション。
     */
    protected Action createCheckNewAction() {
        return new CheckNewAction();
    }
    
    /**
     * 更新パッケージを検索するアクション。
     * @return アクション。
     */
    protected Action createCheckUpdateAction() {
        return new CheckUpdateAction();
    }
    
    /**
     * パッケージの詳細を表示するアクションを作る。
     * @return アクション。
     */
    protected Action createShowDetailAction() {
        return new ShowDetailAction();
    }
    
    /** ボタン用のパネルを作る。*/
    private JPanel createButtonPanel() {
        final JPanel panel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        final JButton button = new JButton(new CloseAction());
        // The Escape binding is registered on the root pane with
        // WHEN_ANCESTOR_OF_FOCUSED_COMPONENT, so Escape hides the dialog wherever focus is inside
        // it. The key binding uses its own CloseAction instance, separate from the button's.
        final InputMap imap = getRootPane().getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
        imap.put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), "close-it");
        getRootPane().getActionMap().put("close-it", new CloseAction());
        panel.add(button);
        
        return panel;
    }

    /**
     * アクションの状態をUIに合わせて更新する。
     * （選択されている場合のみ利用可能とするなど）
     */
    private void updateActionStatus() {
        // Short-circuit evaluation keeps the second getSelectedUpdateSiteItem call from running
        // when nothing is selected. Removal is offered only for a selected site whose descriptor
        // says it is removable.
        removeUpdateSiteAction.setEnabled(
            getSelectedUpdateSiteItem() != null &&
            getSelectedUpdateSiteItem().getUpdateSiteDescriptor().isRemovable()
        );
        
        final PackageStatusItem packageStatusItem = getSelectedPackageStatusItem();
        removeAppAction.setEnabled(
            packageStatusItem != null &&
            packageStatusItem.getPackageStatus().isRemovable()
        );

        // The details action is enabled only when the selected package yields at least one
        // property page. This is the same test showPackagePropertyDialog uses before it opens, so
        // the button is never enabled for a dialog that would not appear.
        if (packageStatusItem != null) {
            final PackagePropertyPages pages = new DefaultPackagePropertyPages(
                packageStatusItem.getPackageStatus().getProperties()
            );
            showDetailAction.setEnabled(pages.getPageCount() > 0);
        } else {
            showDetailAction.setEnabled(false);
        }
    }
    
    /**
     * ノードにチェックが出来るかどうかを判定する。
     * @param node 確認する項目。
     * @return 可能な場合はtrue。
     */
    protected boolean canCheck(final Object node) {
        // Only Checkable nodes can report true. For example, null, or a plain String node, gives
        // false without asking anything.
        if (node == null) return false;
        if (node instanceof Checkable) {
            final Checkable c = (Checkable)node;
            return c.canCheck();
        }
        return false;
    }

    /**
     * パッケージの数を数える。
     * @param updateSite アップデートサイト。
     * @param entries エントリのリスト。
     * @param packageFilter パッケージフィルタ。
     * @return フィルタに合うパッケージIDの数。
     */
    protected int getPackageCount(final UpdateSite updateSite,
            final List<PackageEntry> entries, final PackageFilter packageFilter) {
        // A null filter is a caller error and throws. A missing site or entry list just counts as
        // zero packages.
        if (packageFilter == null) throw new IllegalArgumentException();
        if (updateSite == null || entries == null) return 0;
        
        // The set counts distinct IDs, not entries. For example, accepted entries with IDs a, a
        // and b give a count of 2, because two versions of one package count once.
        final HashSet<String> updated = new HashSet<String>();
        for (PackageEntry entry: entries) {
            if (packageFilter.accept(updateSite, entry)) {
                updated.add(entry.getId());
            }
        }
        return updated.size();
    }
    
    /**
     * パッケージリストに表示されているチェックボックスのツールチップを更新する。
     * @param p マウスの位置、
     */
    protected void updatePacakgeCheckboxToolTip(final Point p) {
        // A negative index means the pointer is not over any checkbox. Setting the tooltip text to
        // null removes the tooltip.
        int index = packageStatusList.locationToCheckBoxIndex(p);
        if (index >= 0) {
            packageStatusList.setToolTipText("アプリケーションの有効/無効を切り替え");
        } else {
            packageStatusList.setToolTipText(null);
        }
    }
    
    /**
     * アップデートサイトリストに表示されているチェックボックスのツールチップを更新する。
     * @param p マウスの位置、
     */
    protected void updateUpdateSiteCheckboxToolTip(final Point p) {
        final int index = updateSiteList.locationToCheckBoxIndex(p);
        if (index >= 0) {
            updateSiteList.setToolTipText("Update Siteの有効/無効を切り替え");
        } else {
            updateSiteList.setToolTipText(null);
        }
    }
    
    /**
     * 新規Update Siteを追加
     */
    protected class NewUpdateSiteAction extends AbstractAction {

        private static final long serialVersionUID = 1L;

        /**
         * コンストラクタ。
         */
        public NewUpdateSiteAction() {
            super("新規Update Site");
        }

        @Override
        public void actionPerformed(final ActionEvent e) {
            // Calling actionPerformed directly with a null event throws IllegalArgumentException.
            if (e == null) throw new IllegalArgumentException();

            final NewUpdateSiteDialog dlg = new NewUpdateSiteDialog(AbstractUpdateServiceDialog.this);
            final String updateSite = dlg.showDialog();
            // A null result from the input dialog ends the action with no change.
            if (updateSite == null) return;
            try {
                // A malformed string makes the URL constructor throw MalformedURLException. That
                // is a subclass of IOException, so the catch below reports it.
                final URL url = new URL(updateSite);
                // A URL that is already registered is ignored silently, so the same site is never
                // added twice.
                if (updateService.getUpdateSiteDescriptor(url) == null) {
                    updateService.addUpdateSite(url);
                }
            }
            catch (IOException t) {
                showDialogOnEventDispatchThread(t);
            }
        }
    }

    /**
     * Update Siteを削除
     */
    protected class RemoveUpdateSiteAction extends AbstractAction {

        private static final long serialVersionUID = 1L;

        /**
         * コンストラクタ。
         */
        public RemoveUpdateSiteAction() {
            super("Update Siteの削除");
        }

        @Override
        public void actionPerformed(final ActionEvent e) {
            if (e == null) throw new IllegalArgumentException();

            // This returns quietly when no site is selected, although the action is normally
            // disabled in that case.
            if (getSelectedUpdateSiteItem() == null) return;
            int ret = JOptionPane.showConfirmDialog(AbstractUpdateServiceDialog.this,
                    getSelectedUpdateSiteItem().getUpdateSiteDescriptor().getURL().toString() +
                    "を削除します。\n" +
                    "よろしいですか？",
                    "削除確認",
                    JOptionPane.YES_NO_OPTION);
            // Any answer other than Yes, including closing the confirmation window, cancels the
            // removal.
            if (ret != JOptionPane.YES_OPTION) return;

            try {
                // The selection is read again here, after the confirmation dialog, to get the URL
                // to remove.
                updateService.removeUpdateSite(
                    getSelectedUpdateSiteItem().getUpdateSiteDescriptor().getURL()
                );
            }
            catch (IOException t) {
                showDialogOnEventDispatchThread(t);
            }
        }
    }

    /**
     * アプリケーションの削除を行う。
     */
    protected class RemoveAppAction extends AbstractAction {

        private static final long serialVersionUID = 1L;

        /**
         * コンストラクタ。
         */
        public RemoveAppAction() {
            super("アプリケーションの削除");
        }

        @Override
        public void actionPerformed(final ActionEvent e) {
            if (e == null) throw new IllegalArgumentException();

            if (getSelectedPackageStatusItem() == null) return;
            // The checkbox is embedded in the confirmation message and starts unchecked. Its state
            // becomes the second argument to removePackage.
            final JCheckBox localCheck = new JCheckBox("設定ファイルも削除");
            localCheck.setSelected(false);
            // The name is captured before confirming, so both the question and the completion
            // message use it.
            final String appName = getSelectedPackageStatusItem().getPackageStatus().getName();
            final String msg = appName + "を削除します。\n" + "よろしいですか？";
            final JPanel msgPanel = new JPanel(new BorderLayout());
            msgPanel.add(new JLabel(msg), BorderLayout.CENTER);
            msgPanel.add(localCheck, BorderLayout.SOUTH);
            int ret = JOptionPane.showConfirmDialog(AbstractUpdateServiceDialog.this,
                    msgPanel, "削除確認", JOptionPane.YES_NO_OPTION);
            if (ret != JOptionPane.YES_OPTION) return;

            try {
                updateService.removePackage(
                    getSelectedPackageStatusItem().getPackageStatus().getId(), localCheck.isSelected()
                );
                // The completion message is shown only if removePackage returns without an
                // IOException. It tells the user the files go away at the next start.
                final String finishedMsg = appName + "を削除しました。\n" + "ファイルは次回起動時に削除されます。";
                JOptionPane.showMessageDialog(AbstractUpdateServiceDialog.this, finishedMsg);
            }
            catch (IOException t) {
                showDialogOnEventDispatchThread(t);
            }
        }
    }

    /**
     * 新規パッケージ検索
     */
    protected class CheckNewAction extends AbstractAction {

        private static final long serialVersionUID = 1L;

        /**
         * コンストラクタ。
         */
        public CheckNewAction() {
            super("新規アプリケーション検索");
        }

        @Override
        public void actionPerformed(final ActionEvent e) {
            if (e == null) throw new IllegalArgumentException();

            try {
                // Each click builds a new notifier over the service's fetcher. The catch takes any
                // Exception, including VersionFormatException from the list dialog and runtime
                // failures.
                final PackageUpdateNotifier notifier = new PackageUpdateNotifier(updateService.getFetcher());
                final PackageList packageList = notifier.findNewPackages();
                showNewPackgeListDialog(packageList.getUpdateSite(), packageList.getPackageEntryList());
            } catch (final Exception t) {
                showDialogOnEventDispatchThread(t);
            }
        }
    }
    
    /**
     * 更新パッケージ検索を行うアクション
     */
    protected class CheckUpdateAction extends AbstractAction {

        private static final long serialVersionUID = 1L;

        /**
         * コンストラクタ。
         */
        public CheckUpdateAction() {
            super("更新チェック");
        }

        @Override
        public void actionPerformed(final ActionEvent e) {
            if (e == null) throw new IllegalArgumentException();

            try {
                final PackageUpdateNotifier updateNotifier = new PackageUpdateNotifier(updateService.getFetcher());
                // findUpdatedPackages supplies the site and entries. showUpdatedPackgeListDialog
                // then either reports that none were found or lists them.
                final PackageList packageList = updateNotifier.findUpdatedPackages();
                showUpdatedPackgeListDialog(packageList.getUpdateSite(), packageList.getPackageEntryList());
            } catch (final Exception t) {
                showDialogOnEventDispatchThread(t);
            }

        }
    }
    
    /** ダイアログを閉じるアクション */
    private class CloseAction extends AbstractAction {

        private static final long serialVersionUID = 1L;

        /**
         * コンストラクタ。
         */
        public CloseAction() {
            super("閉じる");
        }

        @Override
        public void actionPerformed(final ActionEvent event) {
            // Hiding the modal dialog makes the blocked setVisible call in showDialog return, and
            // that then triggers release.
            setVisible(false);
        }
    }
    
    /**
     * パッケージの詳細を表示する。
     */
    private class ShowDetailAction extends AbstractAction {

        /**
         * コンストラクタ。
         */
        public ShowDetailAction() {
            super("詳細を表示");
        }

        @Override
        public void actionPerformed(final ActionEvent e) {
            // This action does not check the event for null. It only needs a selected package and
            // otherwise returns.
            final PackageStatusItem item = getSelectedPackageStatusItem();
            if (item == null) return;
            
            showPackagePropertyDialog(item.getPackageStatus());
        }
    }
    
    /**
     * 新規パッケージが見つかった場合のダイアログ表示
     * @param updateSite アップデートサイト。
     * @param packageEntryList パッケージリスト。
     * @throws IOException 例外。
     * @throws VersionFormatException 例外。
     */
    protected void showNewPackgeListDialog(final UpdateSite updateSite,
            final List<PackageEntry> packageEntryList)
            throws IOException, VersionFormatException {
        // An empty list gets a message instead of the list dialog.
        if (packageEntryList.isEmpty()) {
            JOptionPane.showMessageDialog(this, "新規アプリケーションは見つかりませんでした。");
            return;
        }
        final PackageEntryListDialog dialog = new PackageEntryListDialog(this);
        dialog.setTitle("アプリケーションの一覧");
        dialog.setPackageEntryList(updateSite, packageEntryList);
        dialog.setMessage("以下のアプリケーションが見つかりました");
        // The entries are loaded before the check state is set, so clearCheck applies to this
        // list. New packages start unchecked so the user picks them explicitly.
        dialog.setInstallAction(new DefaultInstallAction(dialog));
        dialog.clearCheck();
        
        dialog.setLocationRelativeTo(this);
        dialog.setVisible(true);
    }
    
    /**
     * 更新の中に本体のパッケージが含まれるかどうかを調べる。
     * @param updatedPackages 更新リスト。
     * @return 更新の中に本体の更新が存在すればtrue、なければfalse。
     */
    protected boolean isIncludeMainPackageEntry(final List<PackageEntry> updatedPackages) {
        // The scan stops at the first entry the config identifies as the main package. An empty
        // list returns false.
        final UpdateServiceConfig config = UpdateServiceConfig.getInstance();
        
        for (final PackageEntry entry: updatedPackages) {
            if (config.isMainPackage(entry)) {
                return true;
            }
        }
        return false;
    }
    
    /**
     * 本体のパッケージ名を返す。
     * @return パッケージ名。
     */
    protected String getMainPackageName() {
        // This placeholder name stays when no package matches the main ID, or when the lookup
        // throws. Both exceptions are swallowed, so the method always returns a name.
        String name = "本体";
        try {
            final PackageStatus ps = updateService.getPackageById(
                UpdateServiceConfig.getInstance().getMainPackageId()
            );

            if (ps != null) name = ps.getName();
        } catch (final VersionFormatException e) {
        } catch (final IOException e) {
        }
        return name;
    }
    
    /**
     * 更新アプリケーションがある場合のダイアログ表示
     * @param updateSite アップデートサイト。
     * @param updatedPackages パッケージリスト。
     * @throws IOException 例外。
     * @throws VersionFormatException 例外。
     */
    protected void showUpdatedPackgeListDialog(final UpdateSite updateSite,
            final List<PackageEntry> updatedPackages)
            throws IOException, VersionFormatException {
        if (updatedPackages.isEmpty()) {
            JOptionPane.showMessageDialog(this, "更新は見つかりませんでした。");
            return;
        }
        // Unlike new packages, updates are listed with every item checked by checkAllItem. The
        // install action is DefaultUpdateAction rather than DefaultInstallAction.
        final PackageEntryListDialog dialog = new PackageEntryListDialog(this);
        dialog.setTitle("見つかった更新の一覧");
        dialog.setMessage("以下の更新が見つかりました");
        dialog.setPackageEntryList(updateSite, updatedPackages);

        dialog.setInstallAction(new DefaultUpdateAction(dialog));
        dialog.checkAllItem();
        
        dialog.setLocationRelativeTo(this);
        dialog.setVisible(true);
    }

    /**
     * パッケージのプロパティシートを表示する。
     * @param packageStatus パッケージ構成。
     */
    protected void showPackagePropertyDialog(final PackageStatus packageStatus) {
        final PackagePropertyPages pages = new DefaultPackagePropertyPages(packageStatus.getProperties());
        // A package with no property pages gets no dialog. The call simply returns.
        if (pages.getPageCount() == 0) return;
        
        final PackagePropertiesDialog dialog = new PackagePropertiesDialog(this, pages);
        dialog.setLocationRelativeTo(this);
        dialog.setVisible(true);
    }
    
    /**
     * ダミーのアイコン。
     */
    private static final Icon dummyIcon = new Icon() {
        // The icon paints a 32x32 square in the component's background colour on a copy of the
        // Graphics, so the colour change does not leak to the caller. Disposing the copy frees it.
        public void paintIcon(final Component c, final Graphics g, final int x, final int y) {
            final Graphics cg = g.create();
            cg.setColor(c.getBackground());
            cg.fillRect(x, y, 32, 32);
            cg.dispose();
        }
        public int getIconWidth() { return 32; }
        public int getIconHeight() { return 32; }
    };
}
