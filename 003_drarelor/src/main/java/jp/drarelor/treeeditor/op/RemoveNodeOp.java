/*
 * Removes a set of tree nodes as one undoable operation and puts them back on undo. The
 * constructor checks isRemovable and builds a MultipleNodeOpContext. executeDo removes the current
 * nodes in array order, first recording for each one its parent path, sibling index and subtree in
 * a RemovedInfo, and moves focus to the line before the first node. executeUndo walks the recorded
 * infos backwards, so each saved index is valid again when its node is reinserted. Each
 * RemovedInfo is used up by one restore, so executeDo must run before every executeUndo.
 */
package jp.drarelor.treeeditor.op;

import java.util.HashSet;

import jp.drarelor.tarp.desktop.op.AbstractOperation;
import jp.drarelor.treeeditor.TreeEditorPanel;
import jp.drarelor.treeeditor.TreeNode;
import jp.drarelor.treeeditor.TreeNodeUtil;

/**
 * 指定されたノードを削除します。
 * undo 時には、削除したノードを元の親の元の位置に逆順で復元します。
 */
public class RemoveNodeOp extends AbstractOperation {
    /**
     * One entry per target node, filled in array order by executeDo and read back to front by
     * executeUndo.
     */
    private RemovedInfo[] removedInfos;
    private MultipleNodeOpContext context;

    /**
     * Refuses null or empty input, any node without a parent (the root), and a selection covering
     * every child of the root, since at least one top-level node must remain. A null panel skips
     * all checks and answers true. Example: with root children A and B, removing {A} leaves {B}
     * and returns true, while removing {A,B} empties the set and returns false.
     */
    public static boolean isRemovable(TreeEditorPanel panel, TreeNode[] nodes) {
        if (panel == null) {
            return true;
        }
        if (nodes == null) {
            return false;
        }
        if (nodes.length == 0) {
            return false;
        }
        /* 削除後にルート直下のノードが残るか判断する */
        HashSet<TreeNode> rootSet = new HashSet<TreeNode>();
        // Collects the root's direct children; each selected node is then taken out of this set,
        // and deeper nodes are simply not found in it.
        TreeNode rootNode = panel.getRootNode();
        for (int i = 0; i < rootNode.getChildrenCount(); i++) {
            rootSet.add(rootNode.getChild(i));
        }
        for (int i = 0; i < nodes.length; i++) {
            TreeNode node = nodes[i];
            if (node.getParent() == null) {
                return false;
            }
            rootSet.remove(node);
        }
        if (rootSet.size() == 0) {
            return false;      // ルート直下のノードがすべて削除される場合は削除できない
        }
        return true;
    }

    public RemoveNodeOp(TreeEditorPanel panel, TreeNode[] nodes) {
        super("ノードの削除");

        // Any selection that isRemovable refuses fails here with IllegalArgumentException.
        if (!isRemovable(panel, nodes)) {
            throw new IllegalArgumentException();
        }
        removedInfos = new RemovedInfo[nodes.length];
        context = new MultipleNodeOpContext(panel, nodes);
    }

    @Override
    public void executeDo() {
        TreeNode focusNode = null;
        TreeNode[] nodes = context.getCurrent();
        for (int i = 0; i < nodes.length; i++) {
            TreeNode node = nodes[i];
            // Built before the removal, so it records the index the node has after the earlier
            // nodes of this run are already gone; executeUndo depends on that.
            RemovedInfo removedInfo = new RemovedInfo(node);
            /* コンテキストに先頭フォーカスノードを設定する。
             * フォーカスノードは前の行ノードにフォーカスノードを移す */
            if (focusNode == null) {
                // Only the first node picks the focus target, and it does so while that node is
                // still in the tree, so the previous line can still be found.
                focusNode = TreeNodeUtil.movePrevLineNode(node);
            }
            /* ノードを削除する */
            TreeNodeUtil.removeNode(node);
            /* 削除情報を保持する */
            removedInfos[i] = removedInfo;
        }
        context.setFocusedNode(focusNode);
    }

    @Override
    public void executeUndo() {
        TreeNode focusNode = null;
        // Restores in reverse so each stored index refers to the same sibling list it was taken
        // from. Example: removing A then C from [A,B,C] stores A at 0 and C at 1 (in [B,C]). Undo
        // puts C at 1 into [B], giving [B,C], then A at 0, giving [A,B,C].
        for (int i = removedInfos.length - 1; i >= 0; i--) {
            RemovedInfo removedInfo = removedInfos[i];
            /* undo時にノードを復元する */
            TreeNode oldNode = removedInfo.restore();
            /* コンテキストに先頭フォーカスノードを設定する */
            if (focusNode == null) {
                // Because the loop runs backwards, focus ends on the node restored first, which is
                // the last entry of removedInfos.
                focusNode = oldNode;
            }
        }

        /* コンテキストにフォーカスを設定する */
        context.setFocusedNode(focusNode);
    }

    /**
     * Where one removed node came from: the parent kept as a path and resolved again on restore,
     * the sibling index, and a snapshot of the subtree.
     */
    private class RemovedInfo {
        private RemovedTreeNode removedNode = null;
        private int removedIndex = -1;
        private TreeNodePath oldParent;

        public RemovedInfo(TreeNode node) {
            // Must be built while the node is still attached, because both the path and store read
            // node.getParent().
            oldParent = OpUtils.getPath(node.getParent());
            store(node);
        }

        /**
         * Resolves the parent from the saved path, rebuilds the subtree and inserts it at the
         * saved index. The fields are then cleared, so a second call without a new store fails
         * with a NullPointerException.
         */
        public TreeNode restore() {
            TreeNode parent = oldParent.getNode();
            TreeNode oldNode = removedNode.restore();
            parent.add(removedIndex, oldNode);
            removedNode = null;
            removedIndex = -1;

            return oldNode;
        }

        private void store(TreeNode node) {
            TreeNode parent = node.getParent();
            // A negative index means the node is not among its parent's children, which is treated
            // as a broken tree.
            int index = parent.indexOf(node);
            if (index < 0) {
                throw new IllegalStateException();
            }
            /* ツリーノードを取得し保持する */
            RemovedTreeNode oldNode = new RemovedTreeNode(node);
            removedNode = oldNode;
            removedIndex = index;
        }

    }

    /**
     * 削除されたツリーノードを保持するクラス。
     */
    private class RemovedTreeNode {
        private TreeNode node;
        private RemovedTreeNode[] children;

        /**
         * Recursively records the children the node has at this moment; children stays null for a
         * leaf.
         */
        public RemovedTreeNode(TreeNode node) {
            this.node = node;
            this.children = createList(node);
        }

        /**
         * Restores the children depth first and appends each one to this node in recorded order,
         * then returns the same node instance that was stored.
         */
        public TreeNode restore() {
            if (children != null) {
                for (int i = 0; i < children.length; i++) {
                    RemovedTreeNode child = children[i];
                    node.add(child.restore());
                }
            }
            return node;
        }

        private RemovedTreeNode[] createList(TreeNode node) {
            if (node.getChildrenCount() == 0) {
                return null;
            }
            RemovedTreeNode[] result = new RemovedTreeNode[node.getChildrenCount()];
            for (int i = 0; i < result.length; i++) {
                result[i] = new RemovedTreeNode(node.getChild(i));
            }
            return result;
        }
    }
}
