/*
 * Swaps a node with its previous sibling as an undoable operation. isMovable decides whether the
 * move is allowed. executeDo finds the node again from the path captured at construction, moves
 * it, and records the node object; executeUndo moves that same object one place forward again.
 */
package jp.drarelor.treeeditor.op;

import jp.drarelor.tarp.desktop.op.AbstractOperation;
import jp.drarelor.treeeditor.ITreeEditorPanel;
import jp.drarelor.treeeditor.TreeEditorModel;
import jp.drarelor.treeeditor.TreeNode;
import jp.drarelor.treeeditor.TreeNodeUtil;

/**
 * ノードを前の兄弟ノードの前に移動するオペレーションです。
 */
public class MovePreviousSiblingNodeOp extends AbstractOperation {

    private ITreeEditorPanel panel;
    private TreeNodePath nodePath;
    /**
     * Set by executeDo and cleared by executeUndo, so undo works only after executeDo has run.
     */
    private TreeNode movedNode;

    public static boolean isMovable(TreeEditorModel model, TreeNode node) {
        if (model == null) {
            throw new IllegalArgumentException();
        }
        
        if (node == null) {
            return false;
        }

        final TreeNode parent = node.getParent();

        // ルートノードは移動不能
        if (TreeNodeUtil.isRoot(model, node)) {
            return false;
        }
        // 前に兄弟ノードが無い場合は移動不能
        final int index = parent.indexOf(node);
        if (index == 0) {
            return false;
        }

        return true;
    }

    public MovePreviousSiblingNodeOp(
            ITreeEditorPanel panel, TreeNode node) {
        super("ノードの移動");
        if (node == null) {
            throw new IllegalArgumentException();
        }
        // Stored as a path rather than a node, so each executeDo, redo included, looks the node up
        // again from this path.
        this.nodePath = OpUtils.getPath(node);
        this.panel = panel;
        this.movedNode = null;
    }

    public void executeDo() {
        TreeNode node = this.nodePath.getNode();
        TreeNodeUtil.movePreviousSibling(node);
        this.movedNode = node;
        OpUtils.setFocusedNode(this.panel, node);
    }

    public void executeUndo() {
        TreeNode targetNode = this.movedNode;
        this.movedNode = null;

        // Moving the node one place forward reverses the swap, e.g. order 2, 1 becomes 1, 2 again.
        TreeNodeUtil.moveNextSibling(targetNode);
        OpUtils.setFocusedNode(this.panel, targetNode);
    }

}
