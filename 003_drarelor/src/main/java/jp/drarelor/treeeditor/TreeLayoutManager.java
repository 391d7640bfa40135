/*
 * Stacks one TreeNodePanel per tree node vertically at full width, in preorder.
 * preferredLayoutSize sums the heights of the panels in expanded subtrees and adds any panel that
 * is not yet in the container. layoutContainer positions those same panels. It also numbers every
 * node, including descendants of collapsed nodes, with line, visible line, level, index and mark,
 * and records a line-to-panel map for getPanelByLine. Panels come from the owner, and the shared
 * totalWidth and totalHeight are reset at the start of each pass.
 */
package jp.drarelor.treeeditor;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.LayoutManager;
import java.awt.Rectangle;
import java.util.HashMap;

public class TreeLayoutManager implements LayoutManager {

    /**
     * Both are zero, so panels touch each other and start at x 0.
     */
    private static final int SEPARATE_SIZE = 0;
    private static final int LEFT_MARGIN = 0;

    private TreeEditorPanel owner;

    private TreeNode rootNode;

    private int totalHeight = 0;

    private int totalWidth = 0;
    
    /**
     * Replaced after each layout pass and null before the first one.
     */
    private HashMap<Integer, TreeNodePanel> lineMap;

    public TreeLayoutManager(TreeEditorPanel owner, TreeEditorContext context) {

        this.owner = owner;
    }

    public void setRootNode(TreeNode node) {
        this.rootNode = node;
    }

    @Override
    public void addLayoutComponent(String comp, Component component) {
    }

    @Override
    public void removeLayoutComponent(Component comp) {
    }

    public Dimension maximumLayoutSize(Container target) {

        // A fixed width of 200 and 32 pixels per component plus ten extra, for example 5
        // components give a height of 480.
        return new Dimension(200, (32 * (target.getComponentCount() + 10)));
    }

    public float getLayoutAlignmentX(Container target) {
        return 0.5f;
    }

    public float getLayoutAlignmentY(Container target) {
        return 0.5f;
    }

    public void invalidateLayout(Container target) {
    }

    @Override
    public Dimension preferredLayoutSize(Container target) {

        // The width comes from the parent's size, so target must already have a parent; the height
        // is recomputed from scratch.
        Dimension size = target.getParent().getSize();

        this.totalWidth = size.width;
        this.totalHeight = 0;

        // Besides summing heights, this adds any missing node panels to target as a side effect.
        this.calcTotalHeight(target, this.rootNode);

        return new Dimension(this.totalWidth, this.totalHeight);
    }

    @Override
    public Dimension minimumLayoutSize(Container target) {

        return this.preferredLayoutSize(target);
    }

    @Override
    public synchronized void layoutContainer(Container target) {

        // The width comes from the target's own bounds here, unlike preferredLayoutSize, which
        // uses the parent.
        Rectangle parentRect = target.getBounds();

        this.totalWidth = parentRect.width - LEFT_MARGIN;
        this.totalHeight = 0;
        
        HashMap<Integer, TreeNodePanel> panels = new HashMap<Integer, TreeNodePanel>();
        
        // The root starts with index 0, visible and at indent level 0; one NodesDesc counts lines
        // across the whole recursion.
        this.layoutNode(0, target, this.rootNode, true, 0, new NodesDesc(), panels);

        // The map is swapped in only after the full pass, so getPanelByLine never sees a
        // half-built map.
        this.lineMap = panels;
    }

    public TreeNodePanel getPanelByLine(int lineNumber) {
        
        if (this.lineMap == null) {
            return null;
        }

        if (!this.lineMap.containsKey(lineNumber)) {
            return null;
        }

        return this.lineMap.get(lineNumber);
    }

    private void layoutNode(
        int index,
        Container target,
        TreeNode node,
        boolean visible,
        int indentLevel,
        NodesDesc desc,
        HashMap<Integer, TreeNodePanel> panels)
    {
        TreeNodePanel panel = this.owner.getPanel(node);

        if (panel == null) {
            return;
        }

        // Line, level and mark are set before the preferred size is read, so the measured height
        // reflects them.
        boolean childVisible = this.refreshNodePanel(index, panel, visible, indentLevel, desc, panels);

        Dimension size = panel.getPreferredSize();

        // Each panel spans the full width and sits at the running height, which then grows by its
        // height.
        panel.setSize(this.totalWidth, size.height);
        panel.setLocation(LEFT_MARGIN, this.totalHeight);
        this.totalHeight += (size.height + SEPARATE_SIZE);

        // Children of a collapsed node are still numbered and hidden through countNodeLineCount,
        // but they are never sized or positioned.
        if (node.isExpand()) {

            int cc = node.getChildrenCount();

            TreeNodeIndex ni = new TreeNodeIndex();

            for (int i = 0; i < cc; i++) {

                TreeNode cnode = node.getChild(i);
                
                this.layoutNode(ni.increment(cnode), target, cnode, childVisible, indentLevel + 1, desc, panels);
            }

        } else {

            int cc = node.getChildrenCount();

            TreeNodeIndex ni = new TreeNodeIndex();

            for (int i = 0; i < cc; i++) {

                TreeNode cnode = node.getChild(i);
                
                this.countNodeLineCount(ni.increment(cnode), cnode, childVisible, indentLevel + 1, desc, panels);
            }
        }
    }

    private void setMark(TreeNodePanel panel) {

        TreeNode node = panel.getNode();

        String str = TreeNodeUtil.getMark(node);

        panel.setMark(str);
    }

    /**
     * 対象となるTreeNodePanelに対してマーク(番号)を設定する
     */
    private void countNodeLineCount(
        int index,
        TreeNode node,
        boolean visible,
        int indentLevel,
        NodesDesc desc,
        HashMap<Integer, TreeNodePanel> panels)
    {
        TreeNodePanel panel = this.owner.getPanel(node);

        if (panel == null) {
            return;
        }

        // Under a collapsed ancestor, visible is false, so every descendant here is hidden and
        // childVisible stays false.
        boolean childVisible = this.refreshNodePanel(index, panel, visible, indentLevel, desc, panels);

        int cc = node.getChildrenCount();

        TreeNodeIndex ni = new TreeNodeIndex();

        for (int i = 0; i < cc; i++) {

            TreeNode cnode = node.getChild(i);

            int childIndex = ni.increment(cnode);
            cnode.setNumber(childIndex);
            
            this.countNodeLineCount(childIndex, cnode, childVisible, indentLevel + 1, desc, panels);
        }
    }

    private boolean refreshNodePanel(
        int index,
        TreeNodePanel panel,
        boolean visible,
        int indentLevel,
        NodesDesc desc,
        HashMap<Integer, TreeNodePanel> panels)
    {
        desc.setLines(desc.getLines() + 1);

        if (visible) {
            desc.setVisibleLines(desc.getVisibleLines() + 1);
        }

        panel.setLine(desc.getLines());
        
        // Keyed by the 1-based line just assigned, so hidden panels are findable too.
        panels.put(panel.getLine(), panel);

        panel.setVisibleLine(desc.getVisibleLines());
        panel.setLevel(indentLevel);
        panel.setVisible(visible);

        panel.getNode().setNumber(index);
        
        this.setMark(panel);

        boolean childVisible = visible;

        // Children are shown only when this node is both visible and expanded.
        if (!panel.getNode().isExpand()) {

            childVisible = false;
        }

        return childVisible;
    }

    private void calcTotalHeight(Container target, TreeNode node) {

        TreeNodePanel panel = this.owner.getPanel(node);
        
        if (panel == null) {
            return;
        }

        // Adds the panel only if it is not already a descendant, so repeated size queries do not
        // add it twice.
        if (!target.isAncestorOf(panel)) {
            target.add(panel);
        }

        Dimension size = panel.getPreferredSize();

        this.totalHeight += (size.height + SEPARATE_SIZE);

        // Only expanded subtrees add height, which matches the panels that layoutNode positions.
        if (node.isExpand()) {

            int cc = node.getChildrenCount();

            for (int i = 0; i < cc; i++) {

                TreeNode cnode = node.getChild(i);

                this.calcTotalHeight(target, cnode);
            }
        }
    }

    /**
     * Mutable counters shared by reference through one recursive layout pass.
     */
    private class NodesDesc {
        
        private int lines;

        private int visibleLines;

        public NodesDesc() {
            this.lines = 0;
            this.visibleLines = 0;
        }

        public int getVisibleLines() {
            return this.visibleLines;
        }

        public void setVisibleLines(int lines) {
            this.visibleLines = lines;
        }

        public int getLines() {
            return this.lines;
        }

        public void setLines(int lines) {
            this.lines = lines;
        }
    }
}
