/*
 * Moves a node one place later among its siblings via TreeNodeUtil.moveNextSibling, and undoes it
 * with movePreviousSibling on the same node object. isMovable allows only nodes that have a parent
 * and are not already last. executeDo resolves the path, moves the node and keeps it in movedNode.
 * executeUndo reads and clears movedNode, so undo relies on a preceding do.
 */
package jp.drarelor.treeeditor.op;

import jp.drarelor.tarp.desktop.op.AbstractOperation;
import jp.drarelor.treeeditor.TreeEditorPanel;
import jp.drarelor.treeeditor.TreeNode;
import jp.drarelor.treeeditor.TreeNodeUtil;

/**
 * 次の兄弟ノードへノードを移動する.
 */
public class MoveNextSiblingNodeOp extends AbstractOperation {

    /**
     * 移動可能かどうかをチェックする.
     * @param targetNode 対象ノード
     * @return 移動可能な場合はtrue、そうでない場合はfalse
     */
    public static boolean isMovable(TreeNode targetNode) {
        if (targetNode == null) return false;

        TreeNode parent = targetNode.getParent();
        if (parent == null) return false;

        int index = parent.indexOf(targetNode);
        // 既に一番下にある場合はNG
        if (index < parent.getChildrenCount() - 1) {
            return true;

        } else {
            return false;
        }
    }

    /** ツリーエディタパネル. */
    private TreeEditorPanel panel;
    /** 対象とノードのパス. */
    private TreeNodePath nodePath;
    // 移動したノード
    private TreeNode movedNode;

    /**
     * コンストラクタ.
     * @param panel ツリーエディタパネル
     * @param targetNode 対象ノード
     */
    public MoveNextSiblingNodeOp(TreeEditorPanel panel, TreeNode targetNode) {

        super("ノードの移動");
        if (targetNode == null) {
             throw new IllegalArgumentException();
        }

        // 対象ノードのパスを取得する
        nodePath = OpUtils.getPath(targetNode);
        this.panel = panel;

        movedNode = null;
    }

    /**
     * 操作処理を実行する.
     */
    @Override
    public void executeDo() {

        TreeNode targetNode = nodePath.getNode();

        TreeNodeUtil.moveNextSibling(targetNode);

        // The node object is kept rather than a new path, because its index changes with the move.
        movedNode = targetNode;
        OpUtils.setFocusedNode(panel, targetNode);
    }

    /**
     * 操作処理をもとに戻す.
     */
    @Override
    public void executeUndo() {

        // Undo uses the object saved by executeDo; clearing movedNode leaves null for any undo
        // that follows without a new do.
        TreeNode targetNode = movedNode;
        movedNode = null;

        TreeNodeUtil.movePreviousSibling(targetNode);

        OpUtils.setFocusedNode(panel, targetNode);
    }
}
