/*
 * Keeps one proxy per tree node, each wrapping a Swing panel built by a replaceable pool, and adds
 * to the owner editor only the panels lying near the current viewport. A proxy records its
 * location and size when they are set. Its bounds are then mapped to location keys in panelIndex,
 * so a viewport change only checks the proxies filed under keys that cover the view. View size and
 * position updates trigger a refresh that activates nearby proxies and keeps activePanels ordered
 * from least to most recently seen in view. When that list grows past its cap, the oldest
 * unselected entries are removed from the owner. A focus request on a panel that has no container
 * scrolls the attached scrollers and retries later on the event thread.
 */
package jp.drarelor.treeeditor;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;

import jp.drarelor.treeeditor.ITreeNodePanel.FocusRequest;
import jp.drarelor.treeeditor.ui.LocationKey;
import jp.drarelor.treeeditor.ui.TreeNodePanelPool;
import jp.drarelor.treeeditor.ui.ViewportInner;

/**
 * ノードに対応するUIのGUI objectリスト.
 */
public class TreeNodePanelList implements ViewportInner, ITreeNodePanel.SizeCalculationContext {

    /** 最大アクティベート状態維持数. */
    private static final int MAX_ACTIVE = 200;

    /** 親Editor. */
    private TreeEditorPanel owner;

    /** プロキシPanelを登録したマップ. */
    private HashMap<TreeNode, PanelProxy> panels;

    /** アクティベート状態にあるPanel集合.
     * addされた順に入れる. */
    private ArrayList<PanelProxy> activePanels;

    /** 現在のビューサイズ. */
    private Dimension viewSize;

    /** 現在のビュー位置. */
    private Point viewPosition;

    /** 最後にfocusにあったTreeNodePanel. */
    private PanelProxy lastFocused;

    /** panelIndex. */
    private Map<LocationKey, List<PanelProxy>> panelIndex;

    /** アタッチ先のscrollerリスト. */
    private List<ViewportScroller> scrollers;

    /** PanelProxyからTreeNodePanelを取得するPool. */
    private TreeNodePanelPool treeNodePanelPool;

    /**
     * コンストラクタ.
     * @param owner 親Editor
     */
    public TreeNodePanelList(TreeEditorPanel owner) {
        // The owner is required because activation and deactivation add and remove panel
        // components on it.
        if (owner == null) throw new IllegalArgumentException();
        this.owner = owner;
        this.panels = new HashMap<TreeNode, TreeNodePanelList.PanelProxy>();
        this.activePanels = new ArrayList<TreeNodePanelList.PanelProxy>();
        this.viewSize = null;
        this.viewPosition = null;
        this.lastFocused = null;
        this.panelIndex = new HashMap<LocationKey, List<PanelProxy>>();
        this.scrollers = new ArrayList<ViewportInner.ViewportScroller>();
        // Until setTreeNodePanelPool is called, each add builds a fresh TreeNodePanel, and
        // disposal removes it from the owner later on the event thread.
        this.treeNodePanelPool = new DefaultTreeNodePanelPool();
    }

    /**
     * PanelProxyを取得.
     * @param node 対応するTreeNode
     * @return PanelProxy
     */
    public synchronized ITreeNodePanel getPanel(TreeNode node) {
        // Returns the proxy registered for the node, or null when none is; callers never receive
        // the wrapped TreeNodePanel itself.
        if (node == null) throw new IllegalArgumentException();
        return this.panels.get(node);
    }

    /**
     * 全PanelProxyを取得.
     * @return PanelProxy
     */
    public synchronized Iterable<ITreeNodePanel> getPanels() {
        // Returns a new list filled at call time, so later add or remove calls do not change what
        // the caller iterates.
        ArrayList<ITreeNodePanel> r = new ArrayList<ITreeNodePanel>();
        for (PanelProxy nodePanel : this.panels.values()) {
            r.add(nodePanel);
        }
        return r;
    }

    /**
     * Panelを新たに作成する.
     * @param context TreeEditor共通Context.
     * @param node 対応するTreeNode
     * @param editable 編集可能パネルか
     * @param dndManager DnDの開始を行う際のコールバック
     * @return 作成したPanelProxyオブジェクト
     */
    public synchronized ITreeNodePanel add(TreeEditorContext context, TreeNode node, boolean editable,
            DnDManager dndManager) {
        if (context == null || node == null || dndManager == null) throw new IllegalArgumentException();
        // The new proxy has no location or size yet, so it is neither indexed nor activated until
        // both setLocation and setSize have been called on it; put replaces any proxy already
        // mapped to the node.
        TreeNodePanel panelImpl = this.treeNodePanelPool.createTreeNodePanel(
                context, this.owner, node, editable);
        PanelProxy proxy = new PanelProxy(panelImpl, editable, dndManager);
        this.panels.put(node, proxy);
        return proxy;
    }

    /**
     * Panelを削除.
     * @param node 対応するTreeNode
     * @return 削除したNodePanel (存在しない場合null)
     */
    public synchronized ITreeNodePanel remove(TreeNode node) {
        if (node == null) throw new IllegalArgumentException();
        // Besides leaving the map, the proxy is dropped from the active list and from every index
        // key it was filed under; resetting locationKeys makes a later setLocation or setSize
        // re-index it from scratch.
        PanelProxy old = this.panels.remove(node);
        if (old == null) return null;
        this.activePanels.remove(old);
        if (old.locationKeys != null) {
            this.removeIndex(old.locationKeys, old);
            old.locationKeys = null;
        }
        return old;
    }

    /* (非 Javadoc)
     * @see jp.drarelor.treeeditor.ui.ViewportInner#setViewSize(java.awt.Dimension, java.awt.Dimension)
     */
    @Override
    public void setViewSize(Dimension d, Dimension viewportSize) {
        if (d == null || viewportSize == null) throw new IllegalArgumentException();
        // Only the viewportSize argument is compared and stored; d is just null-checked. The first
        // call refreshes even if viewPosition is still null, and refreshActivatedPanels then
        // throws IllegalStateException, so setViewPosition must have run before.
        if (this.viewSize != null
                && viewportSize.equals(this.viewSize)) return;
        this.viewSize = viewportSize;
        this.refreshActivatedPanels();
    }

    /* (非 Javadoc)
     * @see jp.drarelor.treeeditor.ui.ViewportInner#setViewPosition(java.awt.Point, java.awt.Dimension)
     */
    @Override
    public void setViewPosition(Point p, Dimension viewportSize) {
        if (p == null || viewportSize == null) throw new IllegalArgumentException();
        // Refresh is skipped only when both the position and the viewport size equal the stored
        // ones.
        if (this.viewPosition != null && this.viewSize != null
                && p.equals(this.viewPosition)
                && viewportSize.equals(this.viewSize)) return;
        this.viewPosition = p;
        this.viewSize = viewportSize;
        this.refreshActivatedPanels();
    }

    /**
     * Viewportの現在のboundsを取得する.
     * @return {@link Rectangle}オブジェクト
     */
    @Override
    public Rectangle getViewportBounds() {
        // An empty rectangle means no viewport is known yet; requestFocus treats a non-positive
        // width or height as this case and gives up.
        if (this.viewPosition == null || this.viewSize == null) {
            return new Rectangle(0, 0, 0, 0);
        }
        return new Rectangle(this.viewPosition, this.viewSize);
    }

    /**
     * スクロール可能状態にあるViewportを登録する.
     * @param scroller 登録するスクローラー
     */
    @Override
    public void attachScroller(ViewportScroller scroller) {
        if (scroller == null) throw new IllegalArgumentException();
        this.scrollers.add(scroller);
    }

    /**
     * スクロール可能状態にあるViewportの登録を解除する.
     * @param scroller 解除するスクローラー
     */
    @Override
    public void detachScroller(ViewportScroller scroller) {
        if (scroller == null) throw new IllegalArgumentException();
        this.scrollers.remove(scroller);
    }

    /**
     * 登録済みのスクローラーを別のリストへ移す.
     * @param other 移す先
     */
    void moveScrollersTo(TreeNodePanelList other) {
        // All scrollers move to other, which keeps its own, and this list is left empty.
        other.scrollers.addAll(this.scrollers);
        this.scrollers.clear();
    }

    /**
     * TreeNodePanelを作成するPoolを設定する.
     * @param treeNodePanelPool TeeNodePanelPool, null時はデフォルト設定適用.
     */
    public void setTreeNodePanelPool(TreeNodePanelPool treeNodePanelPool) {
        // Passing null restores the default pool rather than leaving the field null.
        if (treeNodePanelPool != null) {
            this.treeNodePanelPool = treeNodePanelPool;
        } else {
            this.treeNodePanelPool = new DefaultTreeNodePanelPool();
        }
    }

    /**
     * TreeNodePanelを作成するPoolを取得する.
     * @return TeeNodePanelPool.
     */
    public TreeNodePanelPool getTreeNodePanelPool() {
        return this.treeNodePanelPool;
    }

    /**
     * PanelProxyをアクティベート状態にする.
     * @param target 対象Panel
     */
    private void activate(PanelProxy target) {
        if (target == null) throw new IllegalArgumentException();
        // The contains check makes repeated activation a no-op; it is a linear scan of the active
        // list.
        if (this.activePanels.contains(target)) return;
        this.activePanels.add(target);
        // Adding the component to the owner gives it a parent, which the proxy's layout and focus
        // methods check before acting.
        this.owner.add(target.nodePanel);

        // Restores focus to a panel whose focus request arrived while it had no parent.
        if (this.lastFocused == target) {
            target.requestFocus(FocusRequest.PANEL_ONLY);
        }
        target.activated();
    }

    /**
     * PanelProxyを非アクティベート状態にする.
     * @param target 対象Panel
     */
    private void deactivate(PanelProxy target) {
        if (target == null) throw new IllegalArgumentException();
        // The proxy stays in panels and panelIndex, so a later refresh can activate it again.
        if (!this.activePanels.contains(target)) return;
        this.activePanels.remove(target);
        this.owner.remove(target.nodePanel);
    }

    /**
     * activePanelsの状態を更新する.
     */
    private void refreshActivatedPanels() {
        // Both view size and position must be known; setViewSize alone can reach here with
        // viewPosition null.
        if (this.viewSize == null || this.viewPosition == null) {
            throw new IllegalStateException();
        }

        Rectangle viewBounds = new Rectangle(this.viewPosition, this.viewSize);
        // Candidates come from the index keys covering the exact view bounds. The filter below
        // then widens those bounds by a margin.
        Iterable<PanelProxy> checks = this.getDeactivePanels(viewBounds);

        this.refreshActivatedPanels(checks, true);
    }


    private void refreshActivatedPanels(Iterable<PanelProxy> checks, boolean repaint) {
        if (checks == null) {
            throw new IllegalArgumentException();
        }

        if (this.viewSize == null || this.viewPosition == null) {
            throw new IllegalStateException();
        }

        Rectangle viewBounds = new Rectangle(this.viewPosition, this.viewSize);
        // The view is widened by 200 pixels on every side, so panels just outside it are ready
        // before they scroll in. For example, a view at (0, 1000) of size 800x600 becomes (-200,
        // 800) of size 1200x1000.
        final int MARGIN = 200;
        viewBounds.x -= MARGIN;    viewBounds.width += MARGIN * 2;
        viewBounds.y -= MARGIN;    viewBounds.height += MARGIN * 2;


        ArrayList<PanelProxy> actives = new ArrayList<PanelProxy>();
        for (PanelProxy proxy : checks) {
            // Proxies missing a location or size are never activated.
            if (proxy.location == null || proxy.size == null) continue;
            Rectangle proxyBounds = new Rectangle(proxy.location, proxy.size);
            if (viewBounds.intersects(proxyBounds)) {
                actives.add(proxy);
            }
        }

        ArrayList<PanelProxy> contActives = new ArrayList<PanelProxy>();
        // Active proxies still inside the widened bounds are moved to the end of the list. The
        // front then holds panels that have been out of view longest, and the eviction loop below
        // takes from there.
        for (PanelProxy proxy : this.activePanels) {
            if (proxy.location == null || proxy.size == null) continue;
            Rectangle proxyBounds = new Rectangle(proxy.location, proxy.size);
            if (viewBounds.intersects(proxyBounds)) {
                contActives.add(proxy);
            }
        }
        for (PanelProxy active : contActives) {
            this.activePanels.remove(active);
            this.activePanels.add(active);
        }

        // The cap is MAX_ACTIVE but grows to hold everything currently near the view. A candidate
        // that is already active is counted in both lists, which only raises the cap.
        int maxActives = Math.max(actives.size() + contActives.size(), MAX_ACTIVE);

        ArrayList<TreeNode> updated = null;
        if (repaint) {
            updated = new ArrayList<TreeNode>();
        }

        // activate skips proxies already active; visible ones are collected so the owner repaints
        // them.
        for (PanelProxy active : actives) {
            this.activate(active);
            if (active.isVisible() && updated != null) {
                updated.add(active.getNode());
            }
        }

        // If 230 proxies are active and maxActives is 200, removeTarget is 30, and indices 29 down
        // to 0 are checked. Walking backward keeps the lower indices still to visit unshifted by
        // each removal. Selected panels are kept, so the list can stay above the cap. A
        // non-positive removeTarget skips the loop.
        int removeTarget = this.activePanels.size() - maxActives;
        for (int i = removeTarget - 1; i >= 0; --i) {
            PanelProxy target = this.activePanels.get(i);
            if (!target.isSelected()) {
                this.deactivate(target);
            }
        }

        // updateIndex passes repaint false, so a single-proxy activation adds components without
        // asking the owner to repaint.
        if (repaint) {
            this.owner.repaintAll(updated,
                    TreeEditorPanel.RepaintMode.IF_CHANGED);
        }
    }


    /**
     * A key's list is dropped from the map once it is empty, so panelIndex only holds non-empty
     * lists.
     */
    private void removeIndex(Iterable<LocationKey> keys, PanelProxy target) {
        if (keys == null || target == null) throw new IllegalArgumentException();
        for (LocationKey key : keys) {
            List<PanelProxy> panels = this.panelIndex.get(key);
            if (panels == null) continue;
            panels.remove(target);
            if (panels.size() == 0) {
                this.panelIndex.remove(key);
            }
        }
    }


    /**
     * There is no duplicate check; updateIndex removes a proxy's old keys before adding new ones,
     * which keeps each proxy at most once per list.
     */
    private void addIndex(Iterable<LocationKey> keys, PanelProxy target) {
        if (keys == null || target == null) throw new IllegalArgumentException();
        for (LocationKey key : keys) {
            List<PanelProxy> panels = this.panelIndex.get(key);
            if (panels == null) {
                panels = new ArrayList<TreeNodePanelList.PanelProxy>();
                this.panelIndex.put(key, panels);
            }
            panels.add(target);
        }
    }


    /**
     * A proxy spanning several keys sits in several lists. The set returns it once, in the order
     * it was first found.
     */
    private Iterable<PanelProxy> getDeactivePanels(Rectangle bounds) {
        if (bounds == null) throw new IllegalArgumentException();

        ArrayList<PanelProxy> r = new ArrayList<PanelProxy>();

        HashSet<PanelProxy> added = new HashSet<PanelProxy>();
        for (LocationKey key : LocationKey.getKeyByBounds(bounds)) {
            List<PanelProxy> panels = this.panelIndex.get(key);
            if (panels == null) continue;
            for (PanelProxy target : panels) {
                if (added.contains(target)) continue;
                r.add(target);
                added.add(target);
            }
        }

        return r;
    }

    /**
     * Callback the proxy calls once, on its first activation, only for editable panels, passing
     * the panel's control label and the panel itself as the error parent.
     */
    public static interface DnDManager {

        void startDnD(ITreeNodePanel panel, Component controlLabel,
                Component errorParent);

    }

    /**
     * TreeNodePanel実装体へのプロキシ.
     */
    private class PanelProxy implements ITreeNodePanel {

        /** TreeNodePanel実装体. */
        private TreeNodePanel nodePanel;

        /** 編集可Panelか. */
        private boolean editable;

        /** DnDの開始を行う際のコールバック. */
        private DnDManager dndManager;

        /**　実装体のlocation. */
        private Point location;

        /** 実装体のサイズ. */
        private Dimension size;

        /** 前回のpreferred高さ. */
        private Integer lastPreferredHeight;

        /** このインスタンスを登録しているlocation keys. */
        private Set<LocationKey> locationKeys;

        /** activateを呼び出したかのフラグ. */
        private boolean activated;

        /**
         * Location, size and index keys start null, so the proxy is not searchable until both
         * setLocation and setSize have been called.
         */
        public PanelProxy(TreeNodePanel nodePanel, boolean editable, DnDManager dndManager) {
            if (nodePanel == null || dndManager == null) throw new IllegalArgumentException();
            this.nodePanel = nodePanel;
            this.editable = editable;
            this.dndManager = dndManager;

            this.location = null;
            this.size = null;
            this.lastPreferredHeight = null;
            this.locationKeys = null;
            this.activated = false;
        }


        /**
         * The flag is never reset, so deactivating and reactivating a proxy does not call startDnD
         * again.
         */
        public void activated() {
            if (this.activated) return;
            if (this.editable) {
                this.dndManager.startDnD(
                        this, this.nodePanel.getControlLabel(), this.nodePanel);
            }
            this.activated = true;
        }


        /* (非 Javadoc)
         * @see jp.drarelor.treeeditor.ITreeNodePanel#getNode()
         */
        @Override
        public TreeNode getNode() {
            return this.nodePanel.getNode();
        }


        @Override
        public void dispose() {
            // The pool disposes the panel; with the default pool, its removal from the owner
            // happens later on the event thread.
            TreeNodePanelList.this.treeNodePanelPool.dispose(
                    TreeNodePanelList.this.owner,
                    this.nodePanel);
            this.setComponentVisible(false);
        }


        @Override
        public void attach() {
            // attach and detach keep the map keyed by node in step: attach requires that no proxy
            // is mapped to the node, and detach requires that one is. Neither changes panelIndex
            // or activePanels.
            if (TreeNodePanelList.this.panels.containsKey(this.nodePanel.getNode())) {
                throw new IllegalStateException();
            }
            this.nodePanel.attach();
            this.nodePanel.setVisible(true);
            TreeNodePanelList.this.panels.put(this.nodePanel.getNode(), this);
        }


        @Override
        public void detach() {
            if (!TreeNodePanelList.this.panels.containsKey(this.nodePanel.getNode())) {
                throw new IllegalStateException();
            }
            // The panel is hidden before it is detached; attach makes it visible again only after
            // attaching.
            this.nodePanel.setVisible(false);
            this.nodePanel.detach();
            TreeNodePanelList.this.panels.remove(this.nodePanel.getNode());
        }


        @Override
        public int getY() {
            return this.nodePanel.getY();
        }


        @Override
        public int getHeight() {
            return this.nodePanel.getHeight();
        }


        @Override
        public void setSelectionElements(SelectionElement[] selections) {
            this.nodePanel.setSelectionElements(selections);
        }


        @Override
        public void addTreeNodePanelListener(TreeNodePanelListener l) {
            this.nodePanel.addTreeNodePanelListener(l);
        }


        @Override
        public void removeTreeNodePanelListener(TreeNodePanelListener l) {
            this.nodePanel.removeTreeNodePanelListener(l);
        }


        @Override
        public JComponent getContentComponent() {
            return this.nodePanel.getContentComponent();
        }


        @Override
        public JComponent getMetadataComponent(int index) {
            return this.nodePanel.getMetadataComponent(index);
        }


        @Override
        public int getIndentWidth() {
            return this.nodePanel.getIndentWidth();
        }


        @Override
        public int getIndentWidth(int metadataIndex) {
            return this.nodePanel.getIndentWidth(metadataIndex);
        }


        @Override
        public void setMark(String number) {
            this.nodePanel.setMark(number);
        }


        @Override
        public boolean setLine(int line) {
            return this.nodePanel.setLine(line);
        }


        @Override
        public int getLine() {
            return this.nodePanel.getLine();
        }


        @Override
        public boolean setVisibleLine(int line) {
            return this.nodePanel.setVisibleLine(line);
        }


        @Override
        public int getVisibleLine() {
            return this.nodePanel.getVisibleLine();
        }


        @Override
        public String getMark() {
            return this.nodePanel.getMark();
        }


        @Override
        public boolean isVisible() {
            return this.nodePanel.isVisible();
        }


        @Override
        public boolean setComponentVisible(boolean visible) {
            return this.nodePanel.setComponentVisible(visible);
        }


        @Override
        public boolean setLevel(int level) {
            return this.nodePanel.setLevel(level);
        }


        @Override
        public int getLevel() {
            return this.nodePanel.getLevel();
        }


        @Override
        public void doLayout() {
            // Layout calls are ignored while the panel has no parent container, for example before
            // its first activation.
            if (this.nodePanel.getParent() == null) return;
            this.nodePanel.doLayout();
        }


        @Override
        public void invalidate() {
            if (this.nodePanel.getParent() == null) return;
            this.nodePanel.invalidate();
        }


        @Override
        public void validate() {
            if (this.nodePanel.getParent() == null) return;
            this.nodePanel.validate();
        }


        @Override
        public int getFocusedColumnIndex() {
            return this.nodePanel.getFocusedColumnIndex();
        }


        @Override
        public JComponent getFocusedComponent() {
            return this.nodePanel.getFocusedComponent();
        }


        @Override
        public boolean isSelected() {
            return this.nodePanel.isSelected();
        }


        @Override
        public void setSelected(boolean selected) {
            this.nodePanel.setSelected(selected);
        }


        @Override
        public void requestFocus(final FocusRequest force) {
            // lastFocused is recorded even when focus cannot be given now, so activate restores
            // focus once the panel is added to the owner.
            TreeNodePanelList.this.lastFocused = this;
            if (this.nodePanel.getParent() == null) {
                Rectangle viewportBounds = TreeNodePanelList.this.getViewportBounds();
                // With no known viewport there is nowhere to scroll, so the request ends here with
                // only lastFocused updated.
                if (viewportBounds.width <= 0 || viewportBounds.height <= 0){
                    return;
                }

                // When the panel's top-left point already lies inside the viewport, nothing is
                // scrolled or focused here. Focus then comes from activate through lastFocused.
                if (viewportBounds.contains(this.nodePanel.getLocation())) return;

                for (ViewportScroller scroller
                        : TreeNodePanelList.this.scrollers.toArray(new ViewportScroller[0])) {
                    scroller.scrollTo(this.nodePanel.getLocation());
                }

                // Deferring the request lets the scroll's events run first; by then the resulting
                // refresh may have added the panel to the owner.
                SwingUtilities.invokeLater(new Runnable(){
                    @Override
                    public void run() {
                        PanelProxy.this.nodePanel.requestFocus(force);
                    }
                });
                return;
            }

            this.nodePanel.requestFocus(force);
        }


        @Override
        public boolean hasFocusGained() {
            return this.nodePanel.hasFocusGained();
        }


        @Override
        public boolean isEditablePanelEditable() {
            return this.nodePanel.isEditablePanelEditable();
        }


        @Override
        public void setPanelEditable(boolean panelEditable) {
            this.nodePanel.setPanelEditable(panelEditable);
        }


        @Override
        public boolean isTextEditable() {
            return this.nodePanel.isTextEditable();
        }


        @Override
        public boolean hasFocus() {
            return this.nodePanel.hasFocus();
        }


        @Override
        public int getPreferredHeight(SizeCalculationContext context) {
            if (context == null) throw new IllegalArgumentException();

            // The height is recomputed when the panel's y lies within the viewport's vertical
            // range (ends inclusive) or has never been computed. With a viewport at y 1000 and
            // height 600, a panel at y 1300 recomputes, while one at y 2000 returns its cached
            // height.
            Rectangle viewportBounds = context.getViewportBounds();
            int y = this.nodePanel.getY();
            // viewbounds内か、まだpreferredHeightを計算していない場合は再計算する
            if ((viewportBounds.y <= y && y <= (viewportBounds.y + viewportBounds.height))
                || this.lastPreferredHeight == null) {
                int h = this.nodePanel.getPreferredHeight(context);
                this.lastPreferredHeight = h;
                return h;
            }

            return this.lastPreferredHeight;
        }


        @Override
        @SuppressWarnings("deprecation")
        public void setSize(int width, int height) {
            // A panel with positive height gets a width of at least 1, so setSize(0, 20) becomes
            // 1x20. Rectangle.intersects treats a zero-width rectangle as empty, so it could never
            // match the view.
            if (height > 0) {
                width = Math.max(1, width);
            }
            this.nodePanel.setSize(width, height);
            // The panel is always resized, but the index is only touched when the stored size
            // actually changes.
            if (this.size != null
                    && this.size.width == width
                    && this.size.height == height) return;
            this.size = new Dimension(width, height);
            this.updateIndex();
        }



        @Override
        @SuppressWarnings("deprecation")
        public void setLocation(int x, int y) {
            // The panel always moves, but re-indexing only happens when the stored location
            // changes.
            this.nodePanel.setLocation(x, y);
            if (this.location != null
                    && this.location.x == x
                    && this.location.y == y) return;
            this.location = new Point(x, y);
            this.updateIndex();
        }


        @Override
        public void scrollRectToVisible() {
            this.nodePanel.scrollRectToVisible();
        }


        @Override
        public void refreshMetadatas() {
            if (this.nodePanel.getParent() == null) return;
            this.nodePanel.refreshMetadatas();
        }


        @Override
        public void clearCacheOfJS() {
            this.nodePanel.clearCacheOfJS();
        }


        @Override
        public void setInsertPosition(int position) {
            if (this.nodePanel.getParent() == null) return;
            this.nodePanel.setInsertPosition(position);
        }


        @Override
        public Rectangle getControlLabelBounds() {
            return this.nodePanel.getControlLabelBounds();
        }


        @Override
        public void refreshTextAreaColor() {
            if (this.nodePanel.getParent() == null) return;
            this.nodePanel.refreshTextAreaColor();
        }


        @Override
        public void resetLayout() {
            this.nodePanel.resetLayout();
            // Clearing the cached height forces the next getPreferredHeight to recompute, whatever
            // the panel's position.
            this.lastPreferredHeight = null;
        }


        @Override
        public boolean isLayouted() {
            return this.nodePanel.isLayouted();
        }

        /**
         * index情報に更新があれば index情報を更新する.
         */
        private void updateIndex() {
            // Nothing is indexed until both location and size are known.
            if (this.location == null || this.size == null) return;
            Set<LocationKey> oldKeys = this.locationKeys;
            this.locationKeys = LocationKey.getKeyByBounds(
                    new Rectangle(this.location, this.size));

            // Equal size plus containment of every old key means the key sets match, so the index
            // is left as it is.
            if (oldKeys != null
                    && this.locationKeys != null
                    && oldKeys.size() == this.locationKeys.size()) {
                boolean eq = true;
                for (LocationKey oldKey : oldKeys) {
                    if (!this.locationKeys.contains(oldKey)) {
                        eq = false;
                        break;
                    }
                }
                if (eq) return;
            }

            if (oldKeys != null) TreeNodePanelList.this.removeIndex(oldKeys, this);
            TreeNodePanelList.this.addIndex(this.locationKeys, this);

            // Without a known view, the proxy is only indexed; activation waits for
            // setViewPosition.
            if (TreeNodePanelList.this.viewSize == null
                    || TreeNodePanelList.this.viewPosition == null) return;

            Rectangle viewBounds = new Rectangle(
                    TreeNodePanelList.this.viewPosition,
                    TreeNodePanelList.this.viewSize);
            final int MARGIN = 200;
            viewBounds.x -= MARGIN;    viewBounds.width += (MARGIN * 2);
            viewBounds.y -= MARGIN;    viewBounds.height += (MARGIN * 2);

            // Only a 1-pixel-wide column at the panel's left edge is tested, with its full height.
            // A wide panel whose x lies beyond the widened view's right edge is therefore not
            // activated here.
            Rectangle me = new Rectangle(this.location,
                    new Dimension(1, this.size.height));
            if (!viewBounds.intersects(me)) return;
            // An already active proxy needs no refresh.
            if (TreeNodePanelList.this.activePanels.contains(this)) return;

            ArrayList<PanelProxy> list = new ArrayList<PanelProxy>();
            list.add(this);
            // A one-element refresh activates just this proxy without a repaint, though the
            // eviction pass over the whole active list still runs.
            TreeNodePanelList.this.refreshActivatedPanels(list, false);
        }
    }

    /**
     * 既定TreeNodePanelPool実装.
     */
    private class DefaultTreeNodePanelPool implements TreeNodePanelPool {
        public DefaultTreeNodePanelPool() {
        }

        @Override
        public void dispose(final TreeEditorPanel panel, final TreeNodePanel nodePanel) {
            if (panel == null || nodePanel == null) {
                throw new IllegalArgumentException();
            }
            nodePanel.dispose();
            // Removal from the owner is queued on the event thread, so the component stays in the
            // container until pending events have run.
            SwingUtilities.invokeLater(new Runnable(){
                @Override
                public void run() {
                    panel.remove(nodePanel);
                }});
        }

        @Override
        public TreeNodePanel createTreeNodePanel(TreeEditorContext context,
                TreeEditorPanel parent, TreeNode node, boolean panelEditable) {
            // parent must be non-null, since the new panel is built for that editor.
            if (context == null || parent == null || node == null) {
                throw new IllegalArgumentException();
            }
            // Each call builds a new panel; this pool keeps nothing for reuse.
            return new TreeNodePanel(context, parent, node, panelEditable);
        }
    }
}
