/*
 * Moves a node via TreeNodeUtil.moveRight as an undoable operation, saving its prior position in a
 * MoveNodeOpContext. isMovable requires a parent and at least one earlier sibling. The node is
 * tracked by a path taken at construction. executeDo stores the context before moving, and
 * executeUndo restores it and refocuses the node found by the path.
 */
package jp.drarelor.treeeditor.op;

import jp.drarelor.tarp.desktop.op.AbstractOperation;
import jp.drarelor.treeeditor.TreeEditorPanel;
import jp.drarelor.treeeditor.TreeNode;
import jp.drarelor.treeeditor.TreeNodeUtil;

/**
 * 右移動操作.
 */
public class MoveRightNodeOp extends AbstractOperation {

    /**
     * 右移動が可能かどうかをチェックする.
     * @param targetNode 対象ノード
     * @return 右移動可能な場合はtrue、そうでない場合はfalse
     */
    public static boolean isMovable(TreeNode targetNode) {
        if (targetNode == null) return false;

        TreeNode parent = targetNode.getParent();
        if (parent == null) return false;

        int index = parent.indexOf(targetNode);
        // A first child at index 0 has no earlier sibling and is rejected; index 1 or higher
        // passes.
        if (index == 0) {
            return false;
        }

        return true;
    }

    /** ツリーエディタパネル. */
    private TreeEditorPanel panel;
    /** 対象とノードのパス. */
    private TreeNodePath nodePath;

    /** 操作前の状態を保存するコンテキスト. */
    private MoveNodeOpContext context;

    /**
     * コンストラクタ.
     * @param panel ツリーエディタパネル
     * @param targetNode 対象ノード
     */
    public MoveRightNodeOp(TreeEditorPanel panel, TreeNode targetNode) {

        super("ノードの移動");
        if (targetNode == null) {
             throw new IllegalArgumentException();
        }

        // 対象ノードのパスを取得する
        nodePath = OpUtils.getPath(targetNode);
        this.panel = panel;
        context = new MoveNodeOpContext();
    }

    /**
     * 操作処理を実行する.
     */
    @Override
    public void executeDo() {

        // 操作前の状態を保存する
        context.store(nodePath);

        // Resolved after store, from the path taken at construction.
        TreeNode targetNode = nodePath.getNode();

        TreeNodeUtil.moveRight(targetNode);

        OpUtils.setFocusedNode(panel, targetNode);
    }

    /**
     * 操作処理をもとに戻す.
     */
    @Override
    public void executeUndo() {

        // 操作前の状態に戻す
        context.restore();

        // フォーカスを設定する
        TreeNode targetNode = nodePath.getNode();
        // Resolved after restore, so the path locates the node back at its original place.
        OpUtils.setFocusedNode(panel, targetNode);
    }
}
