/*
 * Shows one TreeEditorPanel and switches it between the full document model and a hoisted view of
 * a single node's subtree. open() swaps in a WhistTreeEditorModel rooted at the node, shifts line
 * and section numbering, adds a close button on the west side, and lends the panel a cache of node
 * panels; close() restores the main model and disposes that cache. Most ITreeEditorPanel calls go
 * straight to the inner panel. Its events pass through TreeEditorPanelListenerList, which reports
 * this panel as the source and turns hoist requests into open/close calls while keeping the
 * DocumentStyle's hoisted line list in step. setModel replays the stored hoisted lines.
 */
package jp.drarelor.treeeditor.ui;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import jp.drarelor.treeeditor.ITreeEditorFrame;
import jp.drarelor.treeeditor.ITreeEditorPanel;
import jp.drarelor.treeeditor.ITreeNodePanel;
import jp.drarelor.treeeditor.LevelMarker;
import jp.drarelor.treeeditor.SelectionElement;
import jp.drarelor.treeeditor.TreeEditorConst;
import jp.drarelor.treeeditor.TreeEditorContext;
import jp.drarelor.treeeditor.TreeEditorFrame;
import jp.drarelor.treeeditor.TreeEditorModel;
import jp.drarelor.treeeditor.TreeEditorModelContext;
import jp.drarelor.treeeditor.TreeEditorPanel;
import jp.drarelor.treeeditor.TreeEditorPanelListener;
import jp.drarelor.treeeditor.TreeNode;
import jp.drarelor.treeeditor.TreeNodePanel;
import jp.drarelor.treeeditor.TreeNodePanelListener;
import jp.drarelor.treeeditor.config.DocumentStyle;
import jp.drarelor.treeeditor.notify.NotifyHandler;
import jp.drarelor.treeeditor.notify.NotifyPattern;
import jp.drarelor.treeeditor.theme.SelectionRenderer;
import jp.drarelor.treeeditor.whist.WhistTreeEditorModel;

/**
 * TreeEditorPanelを保持し、ホイスト表示を切り替えるPanel。
 */
public class MultipleTreeEditorPanel extends JPanel implements ITreeEditorPanel {
    private static final long serialVersionUID = 1L;
    private ITreeEditorFrame owner;
    /**
     * Passed to the inner panel at construction and returned as is by getLevelMarker.
     */
    private LevelMarker levelMarker;
    /**
     * The full document model, kept while the panel shows a hoisted model; close() restores it and
     * the hoist line helpers edit its style. Null until setModel is first called.
     */
    private TreeEditorModel mainModel;
    /**
     * The only inner panel. It is reused for both the full and the hoisted view rather than
     * replaced.
     */
    private TreeEditorPanel panelInstance;
    // Whist状態ならtrue
    private boolean whisted;
    // Hoist中ならホイスト位置Lineを格納。Hoist中でない場合はnull
    private Integer currentHoisted;
    // パネルに登録されてるリスナーを制御するクラス
    private TreeEditorPanelListenerList listeners;
    // パネルモデルを設定するクラスのコンテキスト
    private TreeEditorModelContext modelContext;
    // ホイスト操作時に作成したパネルをキャッシュしておくクラス。ホイスト非使用時はnull
    private TreeNodePanelCache lastCache;

    /**
     * Throws IllegalArgumentException if either argument is null.
     */
    public MultipleTreeEditorPanel(ITreeEditorFrame owner, LevelMarker levelMarker) {
        super(new BorderLayout());
        if (owner == null || levelMarker == null) {
            throw new IllegalArgumentException();
        }
        this.owner = owner;
        this.levelMarker = levelMarker;
        mainModel = null;
        panelInstance = null;
        whisted = false;
        currentHoisted = null;
        listeners = new TreeEditorPanelListenerList();
        modelContext = null;
        lastCache = null;
        // Created once here; every later view change reconfigures this same instance.
        panelInstance = new TreeEditorPanel(owner, levelMarker);
        add(panelInstance.getPanelRootPane(), BorderLayout.CENTER);
        // Registering the list means every event from the inner panel reaches the outer listeners
        // through it, including hoist requests that this class acts on.
        panelInstance.addTreeEditorPanelListener(listeners);
    }

    /**
     * Builds a new one-element list on each call; the broadcast methods below iterate it.
     */
    public Iterable<ITreeEditorPanel> getPanels() {
        ArrayList<ITreeEditorPanel> panels = new ArrayList<>();
        panels.add(panelInstance);
        return panels;
    }

    @Override
    public Container getPanelRootPane() {
        return this;
    }

    @Override
    public Container getContentPane() {
        // getActive always returns panelInstance, so these calls reach whichever model the inner
        // panel currently shows.
        return getActive().getContentPane();
    }

    @Override
    public SelectionRenderer getSelectionRenderer() {
        return getActive().getSelectionRenderer();
    }

    @Override
    public void movePreviousPage() {
        getActive().movePreviousPage();
    }

    @Override
    public void moveNextPage() {
        getActive().moveNextPage();
    }

    @Override
    public void addTreeEditorPanelListener(TreeEditorPanelListener l) {
        if (l == null) {
            throw new IllegalArgumentException();
        }
        listeners.add(l);
    }

    @Override
    public void removeTreeEditorPanelListener(TreeEditorPanelListener l) {
        if (l == null) {
            throw new IllegalArgumentException();
        }
        listeners.remove(l);
    }

    @Override
    public void notifyDocumentOpen() {
        // Forwarded to the inner panel only; the hoist state is left as it is.
        panelInstance.notifyDocumentOpen();
    }

    @Override
    public void notifyDocumentClose() {
        panelInstance.notifyDocumentClose();
    }

    @Override
    public ITreeNodePanel getPanel(TreeNode node) {
        return getActive().getPanel(node);
    }

    @Override
    public void repaintAll(List<TreeNode> updated) {
        for (ITreeEditorPanel panel : getPanels()) {
            panel.repaintAll(updated);
        }
    }

    @Override
    public LevelMarker getLevelMarker() {
        return levelMarker;
    }

    @Override
    public void invalidateAllNodes() {
        for (ITreeEditorPanel panel : getPanels()) {
            panel.invalidateAllNodes();
        }
    }

    @Override
    public void setFocusedNode(TreeNode focusedNode, boolean resetSelection) {
        for (ITreeEditorPanel panel : getPanels()) {
            panel.setFocusedNode(focusedNode, resetSelection);
        }
    }

    @Override
    public void setModel(TreeEditorModel model, TreeEditorModelContext modelContext) {
        // Leaves the hoisted view first so offsets, pool and model are back to the main state
        // before the new model is installed. close() does not touch the style's hoisted lines.
        if (whisted) {
            close();
        }
        this.modelContext = modelContext;
        // 非Whist状態のみ
        mainModel = model;
        panelInstance.setModel(model, modelContext);
        int[] hoisted = model.getStyle().getHoistedLines();
        if (hoisted == null) {
            return;
        }
        // A stored line with no panel is skipped. Opening from here does not call addHoistLines,
        // so replaying does not add duplicate entries to the style.
        for (int line : hoisted) {
            ITreeNodePanel nodePanel = panelInstance.getPanelByLine(line);
            if (nodePanel != null) {
                open(nodePanel.getNode());
            }
        }
    }

    @Override
    public TreeNode getRootNode() {
        return getActive().getRootNode();
    }

    @Override
    public TreeEditorModel getModel() {
        return getActive().getModel();
    }

    @Override
    public TreeNode[] getSelectedNodes(int flag) {
        return getActive().getSelectedNodes(flag);
    }

    @Override
    public void requestHoist(TreeNode node) {
        getActive().requestHoist(node);
    }

    @Override
    public void requestHoistCancel() {
        getActive().requestHoistCancel();
    }

    @Override
    public TreeNode getFocusedNode() {
        return getActive().getFocusedNode();
    }

    @Override
    public int getContentWidth() {
        return getActive().getContentWidth();
    }

    @Override
    public TreeEditorContext getContext() {
        return panelInstance.getContext();
    }

    @Override
    public void addOneTimeNotifyHandler(NotifyPattern pattern, NotifyHandler handler) {
        // Arguments are checked here before they reach the inner panel.
        if (pattern == null || handler == null) {
            throw new IllegalArgumentException();
        }
        getActive().addOneTimeNotifyHandler(pattern, handler);
    }

    @Override
    public TreeEditorFrame getOwnerFrame() {
        return panelInstance.getOwnerFrame();
    }

    @Override
    public void clearCacheOfJS() {
        for (ITreeEditorPanel panel : getPanels()) {
            panel.clearCacheOfJS();
        }
    }

    @Override
    public void addProtectedList(TreeNode node) {
        for (ITreeEditorPanel panel : getPanels()) {
            panel.addProtectedList(node);
        }
    }

    @Override
    public void addProtectedList(TreeNode[] nodes) {
        for (ITreeEditorPanel panel : getPanels()) {
            panel.addProtectedList(nodes);
        }
    }

    @Override
    public void removeProtectedList(TreeNode node) {
        for (ITreeEditorPanel panel : getPanels()) {
            panel.removeProtectedList(node);
        }
    }

    @Override
    public void removeProtectedList(TreeNode[] nodes) {
        for (ITreeEditorPanel panel : getPanels()) {
            panel.removeProtectedList(nodes);
        }
    }

    @Override
    public String getLineNumberForDisplay(int modelLine) {
        return panelInstance.getLineNumberForDisplay(modelLine);
    }

    // Hoistされたノードが表示されている行を返す
    public Integer open(TreeNode node) {
        if (node == null) {
            throw new IllegalArgumentException();
        }
        // Whistするノードのパネルを取得する
        ITreeNodePanel nodePanel = panelInstance.getPanel(node);
        if (nodePanel == null) {
            return null;
        }
        // The level is read before the model swap, because a panel reused from the cache is reset
        // to level 0; the mock sent to listeners reports this earlier value.
        int lastLevel = nodePanel.getLevel();
        // Whist処理
        lastCache = new TreeNodePanelCache();
        // Whistのまえのフォーカスノードを保持する
        TreeNode lastFocusedNode = panelInstance.getFocusedNode();
        remove(panelInstance.getRootPane());
        int targetLine = nodePanel.getLine();
        // 行番号オフセットを上げる
        panelInstance.setLineNumberOffset(targetLine - 1);
        // SectionNumberのオフセットをセット
        String markPrefix = "";
        // If the node type's format continues its parent's mark, the node's current mark becomes
        // the prefix for numbering inside the hoisted view.
        if (TreeEditorConst.FORMATTA[node.getType()].isContMark()) {
            markPrefix = nodePanel.getMark();
        }
        panelInstance.setTreeNodeNumberOffset(node.getNumber(), markPrefix);
        // Close Button表示
        CloseHoistButton closeButton = new CloseHoistButton();
        // A click goes through CloseAction to closingHoistRequested, so leaving by the button also
        // clears the stored hoisted line.
        closeButton.addActionListener(new CloseAction());
        add(closeButton, BorderLayout.WEST);
        add(panelInstance.getPanelRootPane(), BorderLayout.CENTER);
        // The pool must be set before setModel, so that panels dropped by the model switch are
        // kept by node and panels for subtree nodes are reused instead of rebuilt.
        panelInstance.setTreeNodePanelPool(lastCache);
        panelInstance.setModel(new WhistTreeEditorModel(node, mainModel), modelContext);
        // Invalidation and layout come before the focus step so that the node panels have their
        // new Y and height when the scroll rectangle is computed.
        panelInstance.invalidateAllNodes();
        panelInstance.doLayout();
        whisted = true;
        ITreeNodePanel lastFocusedNodePanel = null;
        // Focus is restored only when the previously focused node is inside the hoisted subtree,
        // which is when it still has a panel.
        if (lastFocusedNode != null) {
            lastFocusedNodePanel = panelInstance.getPanel(lastFocusedNode);
            if (lastFocusedNodePanel != null) {
                panelInstance.setFocusedNode(lastFocusedNode, true);
                // Modelが変更されているので、Panelを再取得
                ITreeNodePanel newNodePanel = panelInstance.getPanel(lastFocusedNode);
                if (newNodePanel != null) {
                    int scrollY = newNodePanel.getY();
                    int scrollH = newNodePanel.getHeight();
                    // Only the vertical range matters here; x is 0 and the width is a fixed 32.
                    panelInstance.scrollRectToVisible(new Rectangle(new Point(0, scrollY), new Dimension(32, scrollH)));
                }
            }
        }
        // Hoist中の行を記録
        currentHoisted = targetLine;
        invalidate();
        doLayout();
        // Listeners receive a wrapper whose getLevel reports the level before the hoist.
        listeners.hoistOpened(this, new TreeNodePanelMock(nodePanel, lastLevel));
        // panelの作成が不要になったらPoolを閉じておく
        panelInstance.setTreeNodePanelPool(null);
        if (lastFocusedNodePanel != null) {
            lastFocusedNodePanel.requestFocus(ITreeNodePanel.FocusRequest.FORCE_COMPONENT);
        }
        // The original line, not the offset display line.
        return targetLine;
    }

    /**
     * Does nothing unless a hoist is active.
     */
    public void close() {
        if (whisted == false) {
            return;
        }
        // 最後のFocusNode確保
        TreeNode lastFocusedNode = panelInstance.getFocusedNode();
        // Ownerのモデルに戻す
        panelInstance.setTreeNodePanelPool(lastCache);
        panelInstance.setModel(mainModel, modelContext);
        // オフセットをもとに戻す
        panelInstance.setLineNumberOffset(0);
        panelInstance.setTreeNodeNumberOffset(0, "");
        whisted = false;
        // removeAll also drops the close button, leaving only the inner panel in the center.
        removeAll();
        add(panelInstance.getPanelRootPane(), BorderLayout.CENTER);
        invalidate();
        doLayout();
        // フォーカス状態を復元
        ITreeNodePanel newNodePanel = null;
        if (lastFocusedNode != null) {
            // Focus and scrolling use the panel fetched after setFocusedNode, in the restored main
            // model.
            panelInstance.setFocusedNode(lastFocusedNode, true);
            newNodePanel = panelInstance.getPanel(lastFocusedNode);
            if (newNodePanel != null) {
                newNodePanel.requestFocus(ITreeNodePanel.FocusRequest.FORCE_COMPONENT);
                int scrollY = newNodePanel.getY();
                int scrollH = newNodePanel.getHeight();
                panelInstance.scrollRectToVisible(new Rectangle(new Point(0, scrollY), new Dimension(32, scrollH)));
            }
        }
        // Whistする前の状態に復元して保持しておいたパネルを廃棄
        panelInstance.setTreeNodePanelPool(null);
        lastCache.dispose();
        lastCache = null;
        panelInstance.invalidateAllNodes();
        panelInstance.doLayout();
        currentHoisted = null;
        // The focus request is repeated after the listeners run.
        listeners.hoistClosed(this);
        if (newNodePanel != null) {
            newNodePanel.requestFocus(ITreeNodePanel.FocusRequest.FORCE_COMPONENT);
        }
    }

    private ITreeEditorPanel getActive() {
        return panelInstance;
    }

    /**
     * Appends a line to the style's hoisted line list by copying into a new array; e.g. {5} plus
     * 12 gives {5, 12}, and a null or empty list gives {12}. Throws IllegalStateException if no
     * model has been set.
     */
    private void addHoistLines(int line) {
        TreeEditorModel model = mainModel;
        if (model == null) {
            throw new IllegalStateException();
        }
        DocumentStyle style = model.getStyle();
        int[] current = style.getHoistedLines();
        int[] newLines = null;
        if (current == null) {
            newLines = new int[] { line };
        } else if (current.length == 0) {
            newLines = new int[] { line };
        } else {
            newLines = new int[current.length + 1];
            for (int i = 0; i < current.length; i++) {
                newLines[i] = current[i];
            }
            newLines[newLines.length - 1] = line;
        }
        style.setHoistedLines(newLines);
    }

    /**
     * Drops the last entry of the style's hoisted line list; e.g. {5, 12} becomes {5}. A null or
     * empty list is left unchanged. Throws IllegalStateException if no model has been set.
     */
    private void removeHoistLines() {
        TreeEditorModel model = mainModel;
        if (model == null) {
            throw new IllegalStateException();
        }
        DocumentStyle style = model.getStyle();
        int[] current = style.getHoistedLines();
        if (current == null) {
            return;
        }
        if (current.length == 0) {
            return;
        }
        int[] newLines = new int[current.length - 1];
        for (int i = 0; i < newLines.length; i++) {
            newLines[i] = current[i];
        }
        style.setHoistedLines(newLines);
    }

    // リスナーを管理するコンテナクラス
    private class TreeEditorPanelListenerList implements TreeEditorPanelListener {
        private List<TreeEditorPanelListener> listeners = new ArrayList<>();

        public TreeEditorPanelListenerList() {
        }

        public void add(TreeEditorPanelListener l) {
            if (l == null) {
                // Null listeners are rejected on add and on remove.
                throw new IllegalArgumentException();
            }
            listeners.add(l);
        }

        public void remove(TreeEditorPanelListener l) {
            if (l == null) {
                throw new IllegalArgumentException();
            }
            listeners.remove(l);
        }

        @Override
        public void focusChanged(TreeEditorPanel source, TreeNode focusedNode, int colIndex) {
            // Each dispatch walks an array copy, so a listener may add or remove listeners while
            // being called.
            for (TreeEditorPanelListener l : getListeners()) {
                l.focusChanged(source, focusedNode, colIndex);
            }
        }

        @Override
        public void selectionChanged(TreeEditorPanel source) {
            for (TreeEditorPanelListener l : getListeners()) {
                l.selectionChanged(source);
            }
        }

        @Override
        public void modelChanged(TreeEditorPanel source) {
            for (TreeEditorPanelListener l : getListeners()) {
                l.modelChanged(source);
            }
        }

        @Override
        public void structureChanged(TreeEditorPanel source) {
            for (TreeEditorPanelListener l : getListeners()) {
                l.structureChanged(source);
            }
        }

        @Override
        public void selectionRendererChanged(TreeEditorPanel source) {
            for (TreeEditorPanelListener l : getListeners()) {
                l.selectionRendererChanged(source);
            }
        }

        @Override
        public void openingHoistRequested(ITreeEditorPanel source, TreeNode node) {
            // An active hoist is closed and its stored line dropped before the new one opens, so
            // the style gains no extra entry for a hoist that was replaced.
            if (currentHoisted != null) {
                close(); // Whistしている場合は、いったんもとに戻す
                removeHoistLines();
            }
            // Listeners hear of the request before the view changes.
            for (TreeEditorPanelListener l : getListeners()) {
                l.openingHoistRequested(MultipleTreeEditorPanel.this, node);
            }
            // The busy session ends in the finally block even if open throws.
            BusyGlassPane.Session session = owner.getFrame().startBusy();
            try {
                Integer nodePanelLine = open(node);
                // No line is stored when the node had no panel to hoist.
                if (nodePanelLine == null) {
                    return;
                }
                addHoistLines(nodePanelLine);
            } finally {
                session.end();
                session = null;
            }
        }

        @Override
        public void closingHoistRequested(ITreeEditorPanel source) {
            // Listeners are told before the view closes.
            for (TreeEditorPanelListener l : getListeners()) {
                l.closingHoistRequested(MultipleTreeEditorPanel.this);
            }
            BusyGlassPane.Session session = owner.getFrame().startBusy();
            try {
                close();
                // DocumentStyleのhoisted lineデータを削除
                removeHoistLines();
            } finally {
                session.end();
                session = null;
            }
        }

        @Override
        public void hoistOpened(ITreeEditorPanel source, ITreeNodePanel node) {
            for (TreeEditorPanelListener l : getListeners()) {
                l.hoistOpened(MultipleTreeEditorPanel.this, node);
            }
        }

        @Override
        public void hoistClosed(ITreeEditorPanel source) {
            for (TreeEditorPanelListener l : getListeners()) {
                l.hoistClosed(MultipleTreeEditorPanel.this);
            }
        }

        private TreeEditorPanelListener[] getListeners() {
            return listeners.toArray(new TreeEditorPanelListener[0]);
        }
    }

    // クローズアクション
    private class CloseAction implements ActionListener {
        public CloseAction() {
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            listeners.closingHoistRequested(MultipleTreeEditorPanel.this);
        }
    }

    // Hoist時に使用するTreeNodePanelの中身を一時的に保持するキャッシュ
    private class TreeNodePanelCache implements TreeNodePanelPool {
        private HashMap<TreeNode, TreeNodePanel> cache = new HashMap<>();
        private TreeEditorPanel lastOwner = null;

        public TreeNodePanelCache() {
        }

        /**
         * Disposes every panel still cached. Each is removed from the panel that last handed it
         * in, on a later turn of the event thread. An empty cache does nothing.
         */
        public void dispose() {
            for (TreeNodePanel nodePanel : cache.values()) {
                nodePanel.dispose();
                SwingUtilities.invokeLater(new Runnable() {
                    @Override
                    public void run() {
                        lastOwner.remove(nodePanel);
                    }
                });
            }
        }

        @Override
        public void dispose(TreeEditorPanel owner, TreeNodePanel panel) {
            if (owner == null || panel == null) {
                throw new IllegalArgumentException();
            }
            panel.resetLayout();
            cache.put(panel.getNode(), panel);
            lastOwner = owner;
            panel.setComponentVisible(false);
        }

        @Override
        public TreeNodePanel createTreeNodePanel(TreeEditorContext context, TreeEditorPanel parent, TreeNode node,
                boolean editable) {
            if (context == null || parent == null || node == null) {
                throw new IllegalArgumentException();
            }
            if (cache.containsKey(node)) {
                TreeNodePanel nodePanel = cache.get(node);
                nodePanel.setComponentVisible(true);
                cache.remove(node);
                nodePanel.setLevel(0); // レベルをリセット
                return nodePanel;
            } else {
                return new TreeNodePanel(context, parent, node, editable);
            }
        }
    }

    // 外から取得された場合。本体のTreeNodePanelが消されているかもしれないので注意
    private class TreeNodePanelMock implements ITreeNodePanel {
        private ITreeNodePanel panel;
        private int lastLevel;

        /**
         * Throws IllegalArgumentException on a null target.
         */
        public TreeNodePanelMock(ITreeNodePanel target, int lastLevel) {
            if (target == null) {
                throw new IllegalArgumentException();
            }
            panel = target;
            this.lastLevel = lastLevel;
        }

        @Override
        public TreeNode getNode() {
            return panel.getNode();
        }

        @Override
        public void dispose() {
            panel.dispose();
        }

        @Override
        public void attach() {
            panel.attach();
        }

        @Override
        public void detach() {
            panel.detach();
        }

        @Override
        public int getY() {
            return panel.getY();
        }

        @Override
        public int getHeight() {
            return panel.getHeight();
        }

        @Override
        public void setSelectionElements(SelectionElement[] selections) {
            panel.setSelectionElements(selections);
        }

        @Override
        public void addTreeNodePanelListener(TreeNodePanelListener l) {
            panel.addTreeNodePanelListener(l);
        }

        @Override
        public void removeTreeNodePanelListener(TreeNodePanelListener l) {
            panel.removeTreeNodePanelListener(l);
        }

        @Override
        public JComponent getContentComponent() {
            return panel.getContentComponent();
        }

        @Override
        public JComponent getMetadataComponent(int index) {
            return panel.getMetadataComponent(index);
        }

        @Override
        public int getIndentWidth() {
            return panel.getIndentWidth();
        }

        @Override
        public int getIndentWidth(int metadataIndex) {
            return panel.getIndentWidth(metadataIndex);
        }

        @Override
        public void setMark(String number) {
            panel.setMark(number);
        }

        @Override
        public boolean setLine(int line) {
            return panel.setLine(line);
        }

        @Override
        public int getLine() {
            return panel.getLine();
        }

        @Override
        public boolean setVisibleLine(int line) {
            return panel.setVisibleLine(line);
        }

        @Override
        public int getVisibleLine() {
            return panel.getVisibleLine();
        }

        @Override
        public String getMark() {
            return panel.getMark();
        }

        @Override
        public boolean isVisible() {
            return panel.isVisible();
        }

        @Override
        public boolean setComponentVisible(boolean visible) {
            return panel.setComponentVisible(visible);
        }

        @Override
        public boolean setLevel(int level) {
            return panel.setLevel(level);
        }

        /**
         * Returns the saved value even after the wrapped panel's level has changed.
         */
        @Override
        public int getLevel() {
            return lastLevel;
        }

        @Override
        public void doLayout() {
            panel.doLayout();
        }

        @Override
        public void invalidate() {
            panel.invalidate();
        }

        @Override
        public void validate() {
            panel.validate();
        }

        @Override
        public int getFocusedColumnIndex() {
            return panel.getFocusedColumnIndex();
        }

        @Override
        public JComponent getFocusedComponent() {
            return panel.getFocusedComponent();
        }

        @Override
        public boolean isSelected() {
            return panel.isSelected();
        }

        @Override
        public void setSelected(boolean selected) {
            panel.setSelected(selected);
        }

        @Override
        public void requestFocus(FocusRequest force) {
            panel.requestFocus(force);
        }

        @Override
        public boolean hasFocusGained() {
            return panel.hasFocusGained();
        }

        @Override
        public boolean isEditablePanelEditable() {
            return panel.isEditablePanelEditable();
        }

        @Override
        public void setPanelEditable(boolean panelEditable) {
            panel.setPanelEditable(panelEditable);
        }

        @Override
        public boolean isTextEditable() {
            return panel.isTextEditable();
        }

        @Override
        public boolean hasFocus() {
            return panel.hasFocus();
        }

        @Override
        public int getPreferredHeight(SizeCalculationContext context) {
            return panel.getPreferredHeight(context);
        }

        @Override
        public void setSize(int width, int height) {
            panel.setSize(width, height);
        }

        @Override
        public void setLocation(int x, int y) {
            panel.setLocation(x, y);
        }

        @Override
        public void scrollRectToVisible() {
            panel.scrollRectToVisible();
        }

        @Override
        public void refreshMetadatas() {
            panel.refreshMetadatas();
        }

        @Override
        public void clearCacheOfJS() {
            panel.clearCacheOfJS();
        }

        @Override
        public void setInsertPosition(int position) {
            panel.setInsertPosition(position);
        }

        @Override
        public Rectangle getControlLabelBounds() {
            return panel.getControlLabelBounds();
        }

        @Override
        public void refreshTextAreaColor() {
            panel.refreshTextAreaColor();
        }

        @Override
        public void resetLayout() {
            panel.resetLayout();
        }

        @Override
        public boolean isLayouted() {
            return panel.isLayouted();
        }
    }
}
