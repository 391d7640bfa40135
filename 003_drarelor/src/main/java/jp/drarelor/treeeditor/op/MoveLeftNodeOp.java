/*
 * Moves a node via TreeNodeUtil.moveLeft as an undoable operation. isMovable requires both a
 * parent and a grandparent. executeDo stores a MoveNodeOpContext for the target and one for each
 * sibling to its right, then moves the node. executeUndo restores the target first and then those
 * siblings in their stored left-to-right order, and empties the list.
 */
package jp.drarelor.treeeditor.op;

import java.util.ArrayList;

import jp.drarelor.tarp.desktop.op.AbstractOperation;
import jp.drarelor.treeeditor.TreeEditorPanel;
import jp.drarelor.treeeditor.TreeNode;
import jp.drarelor.treeeditor.TreeNodeUtil;

/**
 * 左移動操作.
 */
public class MoveLeftNodeOp extends AbstractOperation {

    /**
     * 移動可能かどうかをチェックする.
     * @param targetNode 対象ノード
     * @return 移動可能な場合はtrue、そうでない場合はfalse
     */
    public static boolean isMovable(TreeNode targetNode) {
        if (targetNode == null) return false;

        // root ノードでないことを確認する
        TreeNode parent = targetNode.getParent();
        if (parent == null) return false;

        // 親が root ノードでないことを確認する
        parent = parent.getParent();
        // Only nodes at depth two or more pass; children of a parentless node return false.
        if (parent == null) return false;

        return true;
    }

    /** ツリーエディタパネル. */
    private TreeEditorPanel panel;

    /** 対象とノードのパス. */
    private TreeNodePath nodePath;
    // 操作前の状態を保存するコンテキスト
    private MoveNodeOpContext context;

    /** 右側の兄弟ノードの操作前の状態を保存するコンテキスト. */
    private ArrayList<MoveNodeOpContext> childContext;

    /**
     * コンストラクタ.
     * @param panel ツリーエディタパネル
     * @param targetNode 対象ノード
     */
    public MoveLeftNodeOp(TreeEditorPanel panel, TreeNode targetNode) {

        super("ノードの移動");
        if (targetNode == null) {
             throw new IllegalArgumentException();
        }

        // 対象ノードのパスを取得する
        nodePath = OpUtils.getPath(targetNode);
        this.panel = panel;
        context = new MoveNodeOpContext();

        // Filled by each executeDo and cleared by each executeUndo, so do and undo must alternate.
        childContext = new ArrayList<>();
    }

    /**
     * 操作処理を実行する.
     */
    @Override
    public void executeDo() {

        context.store(nodePath);

        TreeNode targetNode = nodePath.getNode();

        // Undo の復帰可能性を高めるため、自分が左移動した場合、
        // 右側に存在する兄弟ノードのContextをここで保存しておき
        // Undo でそこから情報を再構築するようにする
        TreeNode parent = targetNode.getParent();
        // Snapshots every later sibling, from index+1 to the end; for example, a target at index 1
        // of 4 children stores siblings 2 and 3.
        int index = parent.indexOf(targetNode);
        for (int i = index + 1; i < parent.getChildrenCount(); i++) {
            TreeNode cn = parent.getChild(i);
            MoveNodeOpContext ctxt = new MoveNodeOpContext();
            ctxt.store(OpUtils.getPath(cn));
            childContext.add(ctxt);
        }

        // All paths are stored before moveLeft, so they describe the tree before the move.
        TreeNodeUtil.moveLeft(targetNode);

        OpUtils.setFocusedNode(panel, targetNode);
    }

    /**
     * 操作処理をもとに戻す.
     */
    @Override
    public void executeUndo() {

        // The target is restored before its former right siblings, which follow in stored order.
        context.restore();
        for (int i = 0; i < childContext.size(); i++) {
            childContext.get(i).restore();
        }
        childContext.clear();

        // フォーカスを設定する
        TreeNode targetNode = nodePath.getNode();
        OpUtils.setFocusedNode(panel, targetNode);
    }
}
