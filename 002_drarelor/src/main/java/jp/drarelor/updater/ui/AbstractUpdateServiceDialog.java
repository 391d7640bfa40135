/*
 * Builds a modal Swing dialog for managing installed packages and update sites through one
 * UpdateService. Both constructors call init, which stores the service, fills the content pane
 * with a tabbed main pane and a close-button row, and then sets the enabled state of the actions.
 * Selection listeners on the two lists rerun updateActionStatus, and mouse listeners set checkbox
 * tooltips or open the property dialog on a double-click. The two check actions run a
 * CheckUpdateSiteSwingWorker and show the resulting package lists from done(). showDialog blocks
 * while the dialog is visible, then calls release, and subclasses supply
 * showDialogOnEventDispatchThread to report errors.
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
import java.util.concurrent.ExecutionException;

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
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import jp.drarelor.updater.PackageStatus;
import jp.drarelor.updater.PackageUpdateNotifier;
import jp.drarelor.updater.UpdateService;
import jp.drarelor.updater.UpdateServiceConfig;
import jp.drarelor.updater.site.PackageEntry;
import jp.drarelor.updater.site.UpdateSite;
import jp.drarelor.updater.ui.internal.Checkable;
import jp.drarelor.updater.ui.internal.NewUpdateSiteDialog;
import jp.drarelor.updater.ui.internal.PackageStatusList;
import jp.drarelor.updater.ui.internal.PackageStatusListModel;
import jp.drarelor.updater.ui.internal.UpdateSiteList;
import jp.drarelor.updater.ui.internal.UpdateSiteListModel;
import jp.drarelor.updater.version.VersionFormatException;
import jp.drarelor.widget.DetailMessageDialog;

/**
 * アプリケーションのアップデート管理用Swingベースダイアログを表す、抽象クラスです。
 * <p>
 * このクラス及びそのサブクラスでは、内部的に {@link javax.swing.SwingWorker SwingWorker} を利用しています。
 * </p>
 *
 */
public abstract class AbstractUpdateServiceDialog extends JDialog implements UpdateServiceDialog {

    private static final long serialVersionUID = 1L;

    /**
     * Stored by init before any tab is built, because both list models and every action read it.
     */
    private UpdateService updateService;

    /**
     * Created in createPackageStatusListTab from updateService and wrapped by packageStatusList.
     */
    private PackageStatusListModel packageStatusListModel;

    /**
     * Read by getSelectedPackageStatusItem and the tooltip and double-click handlers, so it must
     * exist before any of them runs.
     */
    private PackageStatusList packageStatusList;

    /**
     * Created in createUpdateSiteListTab; release frees it once the dialog closes.
     */
    private UpdateSiteListModel updateSiteListModel;

    private UpdateSiteList updateSiteList;

    /**
     * Assigned inline while the package tab's buttons are added, so that updateActionStatus can
     * enable or disable the same instance the button shows.
     */
    private Action removeAppAction;

    /**
     * Assigned inline in createUpdateSiteListTab; it is enabled only when the selected site is
     * removable.
     */
    private Action removeUpdateSiteAction;

    /**
     * Assigned inline in createPackageStatusListTab; it is enabled only when the selected package
     * yields at least one property page.
     */
    private Action showDetailAction;

    /**
     * {@code AbstractUpdateServiceDialog} オブジェクトを構築します。{@code AbstractUpdateServiceDialog} オブジェクトは、
     * {@code owner} 経由で親ウインドウに紐づけられ、指定の {@code UpdateService} オブジェクトを利用します。
     *
     * @param owner 親ウインドウ。
     * @param updateService {@code UpdateService} オブジェクト。
     * @throws IOException 入出力エラーが発生した場合。
     * @throws VersionFormatException バージョン形式の誤りがある場合。
     */
    public AbstractUpdateServiceDialog(final Dialog owner, final UpdateService updateService) throws IOException, VersionFormatException {
        // The true argument makes the dialog modal, so setVisible(true) in showDialog blocks until
        // the dialog is hidden.
        super(owner, true);
        init(updateService);
    }

    /**
     * {@code AbstractUpdateServiceDialog} オブジェクトを構築します。{@code AbstractUpdateServiceDialog} オブジェクトは、
     * {@code owner} 経由で親ウインドウに紐づけられ、指定の {@code UpdateService} オブジェクトを利用します。
     *
     * @param owner 親ウインドウ。
     * @param updateService {@code UpdateService} オブジェクト。
     * @throws IOException 入出力エラーが発生した場合。
     * @throws VersionFormatException バージョン形式の誤りがある場合。
     */
    public AbstractUpdateServiceDialog(final Frame owner, final UpdateService updateService) throws IOException, VersionFormatException {
        // Same as the Dialog-owner constructor: a modal dialog, then shared setup through init.
        super(owner, true);
        init(updateService);
    }

    /**
     * この {@code JDialog} オブジェクトを返します。
     *
     * @return この {@code JDialog} オブジェクト。
     */
    public JDialog getJDialog() {
        return this;
    }

    /**
     * ダイアログを表示します。
     */
    public void showDialog() {
        // pack runs first, then setSize fixes the window at 600x300, replacing the packed size,
        // before it is centred over the owner.
        pack();
        setSize(600, 300);
        setLocationRelativeTo(getOwner());
        try {
            // Because the dialog is modal, this call returns only after CloseAction or Escape
            // hides it. The finally block then releases resources even if showing throws.
            setVisible(true);
        } finally {
            release();
        }
    }

    /**
     * ダイアログが保持するリソースを解放します。
     */
    public void release() {
        // The null check covers the case where the update-site tab was never built, for example
        // when a subclass's createMainPane leaves it out.
        if (updateSiteListModel != null) {
            updateSiteListModel.release();
        }
    }

    /**
     * このUIにより選択されている {@code UpdateSiteItem} オブジェクトを返します。
     * {@code UpdateSiteItem} オブジェクトが選択されていない場合、{@code null}を返します。
     *
     * @return 選択されている {@code UpdateSiteItem} オブジェクト。
     */
    public UpdateSiteListModel.UpdateSiteItem getSelectedUpdateSiteItem() {
        // JList returns null when nothing is selected, so callers must check the result. The cast
        // holds because the list is built on UpdateSiteListModel.
        return (UpdateSiteListModel.UpdateSiteItem) updateSiteList.getSelectedValue();
    }

    /**
     * このUIにより選択されている {@code PackageStatusItem} オブジェクトを返します。
     * {@code PackageStatusItem} オブジェクトが選択されていない場合、{@code null}を返します。
     *
     * @return 選択されている {@code PackageStatusItem} オブジェクト。
     */
    public PackageStatusListModel.PackageStatusItem getSelectedPackageStatusItem() {
        // Returns null when no row is selected. updateActionStatus and every package action check
        // for this before going further.
        return (PackageStatusListModel.PackageStatusItem) packageStatusList.getSelectedValue();
    }

    /**
     * {@code AbstractUpdateServiceDialog} 内で発生した例外を、ダイアログ経由で表示するメソッドです。
     *
     * @param cause 発生した例外。
     */
    protected abstract void showDialogOnEventDispatchThread(final Throwable cause);

    /**
     * The order matters. The service is stored before the tabs are created because the models are
     * built from it. updateActionStatus runs last because it reads the action fields assigned
     * during tab construction. A null service is stored and the title is set before the
     * IllegalArgumentException is thrown.
     */
    private void init(final UpdateService updateService) throws IOException, VersionFormatException {
        this.updateService = updateService;
        setTitle("アプリケーションの管理");
        if (updateService == null) {
            throw new IllegalArgumentException();
        }
        final Container container = getContentPane();
        // An 8-pixel gap separates the tabbed pane from the button row in the south.
        container.setLayout(new BorderLayout(8, 8));
        container.add(createMainPane(), BorderLayout.CENTER);
        container.add(createButtonPanel(), BorderLayout.SOUTH);
        updateActionStatus();
    }

    /**
     * この {@code createMainPane} メソッドでは、このダイアログのメインコンポーネントを表す {@code JComponent} を生成します。
     * 通常、このメソッドは、{@link javax.swing.JTabbedPane JTabbedPane} などのコンテナ類をも生成することもあり得ます。
     *
     * @return 生成された {@code JComponent} オブジェクト。
     */
    protected JComponent createMainPane() {
        // Tab order is fixed: the package list comes first and the update-site list second.
        final JTabbedPane tabbedPane = new JTabbedPane();
        tabbedPane.addTab("アプリケーション", createPackageStatusListTab());
        tabbedPane.addTab("アップデートサイト", createUpdateSiteListTab());
        return tabbedPane;
    }

    /**
     * アプリケーション一覧を表すタブを生成します。
     *
     * @return 生成されたコンポーネント。
     */
    protected JComponent createPackageStatusListTab() {
        // Lays out a two-column grid. The list sits in column 0 spanning seven rows and takes all
        // extra width (weightx 1). Action buttons stack in column 1 from row 0, and a filler panel
        // below them takes the extra height.
        final JPanel panel = new JPanel();
        final GridBagLayout layout = new GridBagLayout();
        panel.setLayout(layout);
        final GridBagConstraints gc = new GridBagConstraints();

        // Spanning seven rows lets the list grow alongside the button column. The list's own
        // weighty is 0, so it gets its height from the rows the filler stretches.
        gc.gridheight = 7;
        gc.gridwidth = 1;
        gc.weightx = 1.0;
        gc.weighty = 0;
        gc.fill = GridBagConstraints.BOTH;
        gc.insets = new Insets(8, 8, 2, 8);
        gc.gridx = 0;
        gc.gridy = 0;
        // The model is filled from updateService; its items are what getSelectedPackageStatusItem
        // casts to.
        packageStatusListModel = new PackageStatusListModel(updateService);
        packageStatusList = new PackageStatusList(packageStatusListModel);
        // Rows without an icon get dummyIcon, a blank 32x32 square painted in the list's
        // background colour.
        packageStatusList.setEmptyIcon(dummyIcon);
        final JScrollPane treePane = new JScrollPane(packageStatusList, ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED, ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        panel.add(treePane, gc);
        // Every mouse move re-tests whether the pointer is over a row's checkbox, so the tooltip
        // appears only there.
        packageStatusList.addMouseMotionListener(new MouseMotionAdapter() {
            public void mouseMoved(final MouseEvent e) {
                updatePacakgeCheckboxToolTip(e.getPoint());
            }
        });
        // Any selection change recomputes which of the remove and show-detail actions are enabled.
        packageStatusList.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(final ListSelectionEvent e) {
                updateActionStatus();
            }
        });

        packageStatusList.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent e) {
                // Only a left double-click counts. It opens the property dialog for the selected
                // item, not the item under the pointer.
                if (SwingUtilities.isLeftMouseButton(e) && e.getClickCount() == 2) {
                    PackageStatusListModel.PackageStatusItem item = getSelectedPackageStatusItem();
                    int checkBoxIndex = packageStatusList.locationToCheckBoxIndex(e.getPoint());
                    // A non-negative checkbox index means the click landed on a checkbox, so
                    // double-clicking a checkbox does not also open the properties.
                    if ((item != null) && (checkBoxIndex < 0)) {
                        showPackagePropertyDialog(item.getPackageStatus());
                    }
                }
            }
        });

        // The button column starts at row 0 with weightx 0, so the buttons keep their preferred
        // width while filling their cell horizontally.
        gc.gridheight = 1;
        gc.gridwidth = 1;
        gc.weightx = 0.0;
        gc.weighty = 0;
        gc.fill = GridBagConstraints.HORIZONTAL;
        gc.insets = new Insets(8, 8, 2, 8);
        gc.gridx = 1;
        gc.gridy = 0;
        panel.add(new JButton(showDetailAction = createShowDetailAction()), gc);
        // RELATIVE places each later add in the next row of column 1. This gives rows 1 to 3 for
        // check-new, check-update and remove, and row 4 for the filler.
        gc.gridy = GridBagConstraints.RELATIVE;
        gc.insets = new Insets(8, 8, 2, 8);
        panel.add(new JButton(createCheckNewAction()), gc);
        // Buttons after the second use a 2-pixel top inset instead of 8, so the last two sit
        // closer together.
        gc.insets = new Insets(2, 8, 2, 8);
        panel.add(new JButton(createCheckUpdateAction()), gc);
        panel.add(new JButton(removeAppAction = createRemovePackageAction()), gc);

        // The filler's weighty of 1 takes all spare vertical space, which keeps the buttons packed
        // at the top.
        gc.weighty = 1.0;
        gc.fill = GridBagConstraints.BOTH;
        final JPanel paddingPanel = new JPanel();
        panel.add(paddingPanel, gc);

        return panel;
    }

    /**
     * アップデートサイト一覧を表すタブを生成します。
     *
     * @return 生成されたコンポーネント。
     */
    protected JComponent createUpdateSiteListTab() {
        // Uses the same grid as the package tab with a three-row list span: add-site in row 0,
        // remove-site in row 1 and the filler in row 2.
        final JPanel panel = new JPanel();
        final GridBagLayout layout = new GridBagLayout();
        panel.setLayout(layout);
        final GridBagConstraints gc = new GridBagConstraints();

        gc.gridheight = 3;
        gc.gridwidth = 1;
        gc.weightx = 1.0;
        gc.weighty = 0;
        gc.fill = GridBagConstraints.BOTH;
        gc.insets = new Insets(8, 8, 2, 8);
        gc.gridx = 0;
        gc.gridy = 0;
        // Building this model is what gives release something to free; if this tab is never
        // created, the field stays null.
        updateSiteListModel = new UpdateSiteListModel(updateService);
        updateSiteList = new UpdateSiteList(updateSiteListModel);
        final JScrollPane treePane = new JScrollPane(updateSiteList, ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED, ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        panel.add(treePane, gc);
        // Mirrors the package list: the tooltip text is set only while the pointer is over a
        // site's checkbox.
        updateSiteList.addMouseMotionListener(new MouseMotionAdapter() {
            public void mouseMoved(final MouseEvent e) {
                updateUpdateSiteCheckboxToolTip(e.getPoint());
            }
        });
        updateSiteList.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(final ListSelectionEvent e) {
                updateActionStatus();
            }
        });

        gc.gridheight = 1;
        gc.gridwidth = 1;
        gc.weightx = 0.0;
        gc.weighty = 0;
        gc.fill = GridBagConstraints.HORIZONTAL;
        gc.insets = new Insets(8, 8, 2, 8);
        gc.gridx = 1;
        gc.gridy = 0;
        // The add-site action is kept in no field because it is always enabled, unlike the remove
        // action below.
        panel.add(new JButton(createNewUpdateSiteAction()), gc);
        gc.gridy = GridBagConstraints.RELATIVE;
        gc.insets = new Insets(2, 8, 2, 8);
        panel.add(new JButton(removeUpdateSiteAction = createRemoveUpdateSiteAction()), gc);

        gc.weighty = 1.0;
        gc.fill = GridBagConstraints.BOTH;
        final JPanel paddingPanel = new JPanel();
        panel.add(paddingPanel, gc);

        return panel;
    }

    /**
     * アプリケーション一覧を表す {@code TreeModel} を生成します。
     *
     * @return 生成された {@code PackageConfigTreeModel} オブジェクト。
     */
    protected PackageConfigTreeModel createTreeModel() {
        // Builds a tree model over the same updateService that the list models use.
        return new PackageConfigTreeModel(updateService);
    }

    /**
     * このダイアログに「アップデートサイト追加」機能を加える {@code Action} を生成します。
     * <p>
     * 通常、このメソッドは、「アップデートサイト追加」を表す {@code javax.swing.Action} を生成するためにコールされます。
     * サブクラスは、このメソッドをオーバーライドすることで、独自の {@code NewUpdateSiteAction} の生成が可能です。
     * </p>
     *
     * @return 生成された {@code Action} オブジェクト。
     * @see NewUpdateSiteAction
     */
    protected Action createNewUpdateSiteAction() {
        // A subclass hook. The returned action is wrapped in the first button of the update-site
        // tab.
        return new NewUpdateSiteAction();
    }

    /**
     * このダイアログに「アップデートサイト削除」機能を加える {@code Action} を生成します。
     * <p>
     * 通常、このメソッドは、「アップデートサイト削除」を表す {@code javax.swing.Action} を生成するためにコールされます。
     * サブクラスは、このメソッドをオーバーライドすることで、独自の {@code RemoveUpdateSiteAction} の生成が可能です。
     * </p>
     *
     * @return 生成された {@code Action} オブジェクト。
     * @see RemoveUpdateSiteAction
     */
    protected Action createRemoveUpdateSiteAction() {
        // The returned instance is stored in removeUpdateSiteAction, so an override must still
        // return an Action whose enabled state can be toggled.
        return new RemoveUpdateSiteAction();
    }

    /**
     * このダイアログにアップデート対象である「アプリケーション削除」機能を加える {@code Action} を生成します。
     * <p>
     * 通常、このメソッドは、「アプリケーション削除」を表す {@code javax.swing.Action} を生成するためにコールされます。
     * サブクラスは、このメソッドをオーバーライドすることで、独自の {@code RemoveAppAction} の生成が可能です。
     * </p>
     *
     * @return 生成された {@code Action} オブジェクト。
     * @see RemoveAppAction
     */
    protected Action createRemovePackageAction() {
        // The result is stored in removeAppAction and enabled by updateActionStatus only for a
        // removable selected package.
        return new RemoveAppAction();
    }

    /**
     * アップデート対象である「新規アプリケーション検索」機能を加える {@code Action} を生成します。
     * <p>
     * 通常、このメソッドは、「新規アプリケーション検索」を表す {@code javax.swing.Action} を生成するためにコールされます。
     * サブクラスは、このメソッドをオーバーライドすることで、独自の {@code CheckNewAction} の生成が可能です。
     * </p>
     *
     * @return 生成された {@code Action} オブジェクト。
     * @see CheckNewAction
     */
    protected Action createCheckNewAction() {
        // Called once while building the package tab; the action disables itself while its search
        // runs.
        return new CheckNewAction();
    }

    /**
     * アップデート対象である「更新確認」機能を加える {@code Action} を生成します。
     * <p>
     * 通常、このメソッドは、「更新確認」を表す {@code javax.swing.Action} を生成するためにコールされます。
     * サブクラスは、このメソッドをオーバーライドすることで、独自の {@code CheckUpdateAction} の生成が可能です。
     * </p>
     *
     * @return 生成された {@code Action} オブジェクト。
     * @see CheckUpdateAction
     */
    protected Action createCheckUpdateAction() {
        // Called once while building the package tab, right after createCheckNewAction.
        return new CheckUpdateAction();
    }

    /**
     * 詳細表示 機能を加える {@code Action} を生成します。
     * <p>
     * 通常、このメソッドは、「詳細表示」を表す {@code javax.swing.Action} を生成するためにコールされます。
     * サブクラスは、このメソッドをオーバーライドすることで、独自の {@code ShowDetailAction} の生成が可能です。
     * </p>
     *
     * @return 生成された {@code Action} オブジェクト。
     * @see ShowDetailAction
     */
    protected Action createShowDetailAction() {
        // The result is kept in showDetailAction and enabled only when the selected package has
        // property pages.
        return new ShowDetailAction();
    }

    /**
     * Builds a right-aligned row holding one close button. It also binds Escape in the root pane's
     * input map, so Escape closes the dialog whenever any component inside it has focus.
     */
    private JPanel createButtonPanel() {
        final JPanel panel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        final JButton button = new JButton(new CloseAction());
        final InputMap imap = getRootPane().getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
        imap.put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), "close-it");
        // A second CloseAction instance serves the key binding. Both instances just hide the
        // dialog, which ends the modal wait in showDialog.
        getRootPane().getActionMap().put("close-it", new CloseAction());
        panel.add(button);
        return panel;
    }

    // 選択されている項目にあわせて {@code Action} の有効状態を更新する。
    private void updateActionStatus() {
        // The && short-circuits, so getUpdateSiteDescriptor is called only when a site is
        // selected.
        removeUpdateSiteAction.setEnabled((getSelectedUpdateSiteItem() != null) && (getSelectedUpdateSiteItem().getUpdateSiteDescriptor().isRemovable()));

        PackageStatusListModel.PackageStatusItem packageStatusItem = getSelectedPackageStatusItem();
        removeAppAction.setEnabled((packageStatusItem != null) && (packageStatusItem.getPackageStatus().isRemovable()));

        if (packageStatusItem != null) {
            // The pages are built only to count them. This keeps the button consistent with
            // showPackagePropertyDialog, which shows nothing when there are zero pages.
            PackagePropertyPages pages = new DefaultPackagePropertyPages(packageStatusItem.getPackageStatus().getProperties());
            showDetailAction.setEnabled(pages.getPageCount() > 0);
        } else {
            // With no package selected, the detail action is always disabled.
            showDetailAction.setEnabled(false);
        }
    }

    /**
     * {@code node} の選択・解除が、このダイアログにより許可された状態であるか検査します。
     *
     * @param node 対象の {@code Object} オブジェクト。
     * @return 選択・解除操作が許可されたノードの場合 {@code true}、されていない場合 {@code false}
     */
    protected boolean canCheck(final Object node) {
        // Null input and objects that are not Checkable both return false. Only Checkable nodes
        // decide for themselves.
        if (node == null) {
            return false;
        }
        if (node instanceof Checkable) {
            final Checkable c = (Checkable) node;
            return c.canCheck();
        }
        return false;
    }

    /**
     * 指定フィルタに含まれるアプリケーションのソフトウェアID種別を数えます。
     *
     * @param updateSite アップデートサイト記述子。
     * @param entryList アプリケーションリスト。
     * @param packageFilter フィルタ。
     * @return カウント数。
     * @throws IllegalArgumentException フィルタが {@code null} の場合。
     */
    protected int getPackageCount(final UpdateSite updateSite, final List<PackageEntry> entryList, final PackageFilter packageFilter) {
        // A null filter is rejected before the other arguments are checked. A null site or null
        // list then gives 0 rather than an exception.
        if (packageFilter == null) {
            throw new IllegalArgumentException();
        } else if ((updateSite == null) || (entryList == null)) {
            return 0;
        }
        // 同じIDは一度だけ数えるためSetに登録する。
        final HashSet<String> updated = new HashSet<String>();
        for (final PackageEntry entry : entryList) {
            if (packageFilter.accept(updateSite, entry)) {
                // Counts distinct IDs. For example, accepted entries with IDs a, a and b add only
                // two strings to the set, so the method returns 2.
                updated.add(entry.getId());
            }
        }
        return updated.size();
    }

    /**
     * カーソル位置がチェックボックスの上に乗ったかをチェックし、ツールチップを表示します。
     *
     * @param p 座標。
     */
    protected void updatePacakgeCheckboxToolTip(final Point p) {
        // A negative index means the pointer is not over a checkbox. Setting null then removes the
        // tooltip instead of leaving stale text.
        final int index = packageStatusList.locationToCheckBoxIndex(p);
        if (index >= 0) {
            packageStatusList.setToolTipText("アプリケーションの有効/無効を切り替え");
        } else {
            packageStatusList.setToolTipText(null);
        }
    }

    /**
     * カーソル位置がチェックボックスの上に乗ったかをチェックし、ツールチップを表示します。
     *
     * @param p 座標。
     */
    protected void updateUpdateSiteCheckboxToolTip(final Point p) {
        // Works like the package tooltip, but on updateSiteList.
        final int index = updateSiteList.locationToCheckBoxIndex(p);
        if (index >= 0) {
            updateSiteList.setToolTipText("Update Siteの有効/無効を切り替え");
        } else {
            updateSiteList.setToolTipText(null);
        }
    }

    /**
     * 新規アップデートサイト追加アクションです。
     */
    protected class NewUpdateSiteAction extends AbstractAction {

        private static final long serialVersionUID = 1L;

        /**
         * {@code NewUpdateSiteAction} オブジェクトを構築します。
         */
        public NewUpdateSiteAction() {
            super("新規Update Site");
        }

        /**
         * {@inheritDoc}
         */
        public void actionPerformed(final ActionEvent e) {
            // A null event is rejected with IllegalArgumentException before any dialog opens.
            if (e == null) {
                throw new IllegalArgumentException();
            }
            final NewUpdateSiteDialog dlg = new NewUpdateSiteDialog(AbstractUpdateServiceDialog.this);
            // A null result means the user cancelled, and nothing changes.
            final String updateSite = dlg.showDialog();
            if (updateSite == null) {
                return;
            }
            try {
                // A malformed address throws MalformedURLException, a subclass of IOException, so
                // it is reported through showDialogOnEventDispatchThread like a failure to add.
                final URL url = new URL(updateSite);
                // The site is added only when the service has no descriptor for the URL, so
                // entering an existing site does nothing.
                if (updateService.getUpdateSiteDescriptor(url) == null) {
                    updateService.addUpdateSite(url);
                }
            } catch (IOException ex) {
                showDialogOnEventDispatchThread(ex);
            }
        }
    }

    /**
     * アップデートサイト削除アクションです。
     */
    protected class RemoveUpdateSiteAction extends AbstractAction {

        private static final long serialVersionUID = 1L;

        /**
         * {@code RemoveUpdateSiteAction} オブジェクトを構築します。
         */
        public RemoveUpdateSiteAction() {
            super("Update Siteの削除");
        }

        /**
         * {@inheritDoc}
         */
        public void actionPerformed(final ActionEvent e) {
            if (e == null) {
                throw new IllegalArgumentException();
            }
            // The button is normally disabled without a selection; this return also covers
            // invocations that bypass it.
            if (getSelectedUpdateSiteItem() == null) {
                return;
            }
            // The confirmation names the site by its URL. Any answer other than YES, including
            // closing the box, cancels.
            final int ret = JOptionPane.showConfirmDialog(AbstractUpdateServiceDialog.this, getSelectedUpdateSiteItem().getUpdateSiteDescriptor().getURL().toString() + "を削除します。\nよろしいですか？", "削除確認", JOptionPane.YES_NO_OPTION);
            if (ret != JOptionPane.YES_OPTION) {
                return;
            }
            try {
                // The selection is read again after the confirmation and removed by URL. An
                // IOException is passed to the subclass's error display.
                updateService.removeUpdateSite(getSelectedUpdateSiteItem().getUpdateSiteDescriptor().getURL());
            } catch (IOException ex) {
                showDialogOnEventDispatchThread(ex);
            }
        }
    }

    /**
     * アプリケーション削除アクションです。
     */
    protected class RemoveAppAction extends AbstractAction {

        private static final long serialVersionUID = 1L;

        /**
         * {@code RemoveAppAction} オブジェクトを構築します。
         */
        public RemoveAppAction() {
            super("アプリケーションの削除");
        }

        /**
         * {@inheritDoc}
         */
        public void actionPerformed(final ActionEvent e) {
            if (e == null) {
                throw new IllegalArgumentException();
            }
            if (getSelectedPackageStatusItem() == null) {
                return;
            }
            // The checkbox starts cleared and is embedded in the confirmation panel. Its state
            // when YES is pressed becomes removePackage's second argument.
            final JCheckBox localCheck = new JCheckBox("設定ファイルも削除");
            localCheck.setSelected(false);
            // The name is captured before removal so the completion message can still use it.
            final String appName = getSelectedPackageStatusItem().getPackageStatus().getName();
            final String msg = appName + "を削除します。\nよろしいですか？";
            final JPanel msgPanel = new JPanel(new BorderLayout());
            msgPanel.add(new JLabel(msg), BorderLayout.CENTER);
            msgPanel.add(localCheck, BorderLayout.SOUTH);
            final int ret = JOptionPane.showConfirmDialog(AbstractUpdateServiceDialog.this, msgPanel, "削除確認", JOptionPane.YES_NO_OPTION);
            if (ret != JOptionPane.YES_OPTION) {
                return;
            }
            try {
                // Removal is by package ID from the current selection. The completion message
                // appears only if removePackage returns without an IOException.
                updateService.removePackage(getSelectedPackageStatusItem().getPackageStatus().getId(), localCheck.isSelected());
                final String finishedMsg = appName + "を削除しました。\nファイルは次回起動時に削除されます。";
                JOptionPane.showMessageDialog(AbstractUpdateServiceDialog.this, finishedMsg);
            } catch (IOException ex) {
                showDialogOnEventDispatchThread(ex);
            }
        }
    }

    /**
     * 新規アプリケーション検索アクションです。
     */
    protected class CheckNewAction extends AbstractAction {

        private static final long serialVersionUID = 1L;

        /**
         * {@code CheckNewAction} オブジェクトを構築します。
         */
        public CheckNewAction() {
            super("新規アプリケーション検索");
        }

        /**
         * {@inheritDoc}
         */
        public void actionPerformed(final ActionEvent e) {
            if (e == null) {
                throw new IllegalArgumentException();
            }
            // Disabling the action stops a second search from starting while one is running. done
            // re-enables it in its finally block on every outcome.
            setEnabled(false);
            final ProgressDialog dialog = new ProgressDialog(AbstractUpdateServiceDialog.this, "新規アプリケーション検索", "新しいアプリケーションを探しています");
            dialog.setIndeterminate(true);
            dialog.setLocationRelativeTo(dialog.getOwner());
            // The worker is given the progress dialog. check supplies the search itself: here a
            // PackageUpdateNotifier over the service's fetcher looking for new packages.
            CheckUpdateSiteSwingWorker worker = new CheckUpdateSiteSwingWorker(updateService, dialog) {
                protected PackageUpdateNotifier.PackageList check(final UpdateService updateService) throws Exception {
                    PackageUpdateNotifier notifier = new PackageUpdateNotifier(updateService.getFetcher());
                    return notifier.findNewPackages();
                }

                // SwingWorker calls done on the event dispatch thread. get rethrows any failure in
                // check wrapped in ExecutionException.
                protected void done() {
                    try {
                        final PackageUpdateNotifier.PackageList packageList = get();
                        showNewPackgeListDialog(packageList.getUpdateSite(), packageList.getPackageEntryList());
                    } catch (InterruptedException e) {
                        showDialogOnEventDispatchThread(e);
                    } catch (ExecutionException e) {
                        // A failed search (ExecutionException) and an IOException from building
                        // the result dialog both show the same failure message. A
                        // VersionFormatException shows a site-content message instead.
                        DetailMessageDialog.showMessageDialog(AbstractUpdateServiceDialog.this, "エラー", "更新チェックに失敗しました", JOptionPane.ERROR_MESSAGE, e);
                    } catch (IOException e) {
                        DetailMessageDialog.showMessageDialog(AbstractUpdateServiceDialog.this, "エラー", "更新チェックに失敗しました", JOptionPane.ERROR_MESSAGE, e);
                    } catch (VersionFormatException e) {
                        DetailMessageDialog.showMessageDialog(AbstractUpdateServiceDialog.this, "エラー", "アップデート・サイトの内容に問題がありました", JOptionPane.ERROR_MESSAGE, e);
                    } finally {
                        CheckNewAction.this.setEnabled(true);
                    }
                }
            };
            worker.execute();
        }
    }

    /**
     * 更新チェックアクションです。
     */
    protected class CheckUpdateAction extends AbstractAction {

        private static final long serialVersionUID = 1L;

        /**
         * {@code CheckUpdateAction} オブジェクトを構築します。
         */
        public CheckUpdateAction() {
            super("更新チェック");
        }

        /**
         * {@inheritDoc}
         */
        public void actionPerformed(final ActionEvent e) {
            if (e == null) {
                throw new IllegalArgumentException();
            }
            // Same flow as CheckNewAction, except that the notifier looks for updated packages and
            // the result goes to showUpdatedPackgeListDialog.
            setEnabled(false);
            final ProgressDialog dialog = new ProgressDialog(AbstractUpdateServiceDialog.this, "更新チェック中", "更新されたアプリケーションを探しています");
            dialog.setIndeterminate(true);
            dialog.setLocationRelativeTo(AbstractUpdateServiceDialog.this);
            CheckUpdateSiteSwingWorker worker = new CheckUpdateSiteSwingWorker(updateService, dialog) {
                protected PackageUpdateNotifier.PackageList check(final UpdateService updateService) throws Exception {
                    PackageUpdateNotifier notifier = new PackageUpdateNotifier(updateService.getFetcher());
                    return notifier.findUpdatedPackages();
                }

                protected void done() {
                    try {
                        final PackageUpdateNotifier.PackageList packageList = get();
                        // An empty result shows only an information message; otherwise the list
                        // dialog opens with all items checked.
                        showUpdatedPackgeListDialog(packageList.getUpdateSite(), packageList.getPackageEntryList());
                    } catch (InterruptedException e) {
                        showDialogOnEventDispatchThread(e);
                    } catch (ExecutionException e) {
                        DetailMessageDialog.showMessageDialog(AbstractUpdateServiceDialog.this, "エラー", "更新チェックに失敗しました", JOptionPane.ERROR_MESSAGE, e);
                    } catch (IOException e) {
                        DetailMessageDialog.showMessageDialog(AbstractUpdateServiceDialog.this, "エラー", "更新チェックに失敗しました", JOptionPane.ERROR_MESSAGE, e);
                    } catch (VersionFormatException e) {
                        DetailMessageDialog.showMessageDialog(AbstractUpdateServiceDialog.this, "エラー", "アップデート・サイトの内容に問題がありました", JOptionPane.ERROR_MESSAGE, e);
                    } finally {
                        // This always runs, so the action becomes usable again even after an error
                        // dialog.
                        CheckUpdateAction.this.setEnabled(true);
                    }
                }
            };
            worker.execute();
        }
    }

    private class CloseAction extends AbstractAction {

        private static final long serialVersionUID = 1L;

        public CloseAction() {
            super("閉じる");
        }

        public void actionPerformed(final ActionEvent event) {
            // Hiding the modal dialog returns control to showDialog, whose finally block then
            // calls release.
            setVisible(false);
        }
    }

    private class ShowDetailAction extends AbstractAction {

        public ShowDetailAction() {
            super("詳細を表示");
        }

        public void actionPerformed(final ActionEvent e) {
            // No selection is a silent no-op; showPackagePropertyDialog also returns silently when
            // there are no pages.
            PackageStatusListModel.PackageStatusItem item = getSelectedPackageStatusItem();
            if (item == null) {
                return;
            }
            showPackagePropertyDialog(item.getPackageStatus());
        }
    }

    /**
     * 新規アプリケーション一覧ダイアログを表示します。
     *
     * @param updateSite このアプリケーションが定義されたアップデート記述子。
     * @param packageEntryList アップデート対象アプリケーションリスト。
     * @throws IOException UpdateSiteの取得に例外が発生した場合。
     * @throws VersionFormatException バージョン表記に誤りがある場合。
     */
    protected void showNewPackgeListDialog(final UpdateSite updateSite, final List<PackageEntry> packageEntryList) throws IOException, VersionFormatException {
        // An empty list shows an information message and returns without building a list dialog.
        if (packageEntryList.isEmpty()) {
            JOptionPane.showMessageDialog(this, "新規アプリケーションは見つかりませんでした。");
            return;
        }
        PackageEntryListDialog dialog = new PackageEntryListDialog(this);
        dialog.setTitle("アプリケーションの一覧");
        dialog.setPackageEntryList(updateSite, packageEntryList);
        dialog.setMessage("以下のアプリケーションが見つかりました");
        dialog.setInstallAction(new DefaultInstallAction(dialog));
        // New packages start unchecked, so nothing is installed unless the user selects it.
        dialog.clearCheck();
        dialog.setLocationRelativeTo(this);
        dialog.setVisible(true);
    }

    /**
     * 指定 {@code updatedPackages} に、本体が含まれているかを検査します。
     * @param updatedPackages アップデート対象アプリケーションリスト。
     * @return 本体が含まれている場合 {@code true}、されていない場合 {@code false}
     */
    protected boolean isIncludeMainPackageEntry(final List<PackageEntry> updatedPackages) {
        // Returns true at the first entry the shared config marks as the main package. An empty
        // list gives false.
        UpdateServiceConfig config = UpdateServiceConfig.getInstance();
        for (PackageEntry entry : updatedPackages) {
            if (config.isMainPackage(entry)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 本体ソフトウェアのアプリケーション名を返します。
     *
     * @return 本体ソフトウェアのアプリケーション名。
     */
    protected String getMainPackageName() {
        // The fallback label is kept when the lookup returns null or throws VersionFormatException
        // or IOException. Those exceptions are swallowed on purpose.
        String name = "本体";
        try {
            final PackageStatus packageStatus = updateService.getPackageById(UpdateServiceConfig.getInstance().getMainPackageId());
            if (packageStatus != null) {
                name = packageStatus.getName();
            }
        } catch (VersionFormatException ex) {
            // NON-OP
        } catch (IOException ex) {
            // NON-OP
        }
        return name;
    }

    /**
     * アップデート対象一覧ダイアログを表示します。
     *
     * @param updateSite このアプリケーションが定義されたアップデート記述子。
     * @param updatedPackages アップデート対象アプリケーションリスト。
     * @throws IOException UpdateSiteの取得に例外が発生した場合。
     * @throws VersionFormatException バージョン表記に誤りがある場合。
     */
    protected void showUpdatedPackgeListDialog(final UpdateSite updateSite, final List<PackageEntry> updatedPackages) throws IOException, VersionFormatException {
        if (updatedPackages.isEmpty()) {
            JOptionPane.showMessageDialog(this, "更新されたアプリケーションは見つかりませんでした。");
            return;
        }
        PackageEntryListDialog dialog = new PackageEntryListDialog(this);
        dialog.setTitle("見つかった更新の一覧");
        dialog.setMessage("以下の更新が見つかりました");
        dialog.setPackageEntryList(updateSite, updatedPackages);
        dialog.setInstallAction(new DefaultUpdateAction(dialog));
        // Unlike the new-package list, all updates start checked, and DefaultUpdateAction rather
        // than DefaultInstallAction handles the install.
        dialog.checkAllItem();
        dialog.setLocationRelativeTo(this);

        dialog.setVisible(true);
    }

    /**
     * アプリケーションのプロパティ・ダイアログを表示します。
     *
     * @param packageStatus プロパティが対象とするアプリケーション。
     */
    protected void showPackagePropertyDialog(final PackageStatus packageStatus) {
        // The pages come from the package's properties. With zero pages no dialog is created,
        // which matches the show-detail enablement rule.
        PackagePropertyPages pages = new DefaultPackagePropertyPages(packageStatus.getProperties());
        if (pages.getPageCount() == 0) {
            return;
        }
        PackagePropertiesDialog dialog = new PackagePropertiesDialog(this, pages);
        dialog.setLocationRelativeTo(this);
        dialog.setVisible(true);
    }

    /**
     * A blank 32x32 icon that paints its area in the host component's background colour.
     */
    private static final Icon dummyIcon = new Icon() {

        @Override
        public void paintIcon(final Component c, final Graphics g, final int x, final int y) {
            // Drawing happens on a copy of the Graphics object, which is then disposed, so the
            // colour change does not leak into the caller's Graphics.
            final Graphics cg = g.create();
            cg.setColor(c.getBackground());
            cg.fillRect(x, y, 32, 32);
            cg.dispose();
        }

        @Override
        public int getIconWidth() {
            return 32;
        }

        @Override
        public int getIconHeight() {
            return 32;
        }
    };
}
