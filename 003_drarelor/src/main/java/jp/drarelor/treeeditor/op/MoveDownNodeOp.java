/*
 * Moves a node down via TreeNodeUtil.moveDown as an undoable operation. It uses one of two undo
 * strategies, chosen by whether the node had children when the operation was built. isMovable
 * decides eligibility; executeDo saves state in store before the move, and executeUndo reverses it
 * in restore. For a node with children, only its first child and that child's child count are
 * saved, and undo rebuilds the structure by hand. For a leaf, a MoveNodeOpContext and the path of
 * the node returned by moveNextLineNode are saved.
 */
package jp.drarelor.treeeditor.op;

import jp.drarelor.tarp.desktop.op.AbstractOperation;
import jp.drarelor.treeeditor.ITreeEditorPanel;
import jp.drarelor.treeeditor.TreeEditorModel;
import jp.drarelor.treeeditor.TreeNode;
import jp.drarelor.treeeditor.TreeNodeUtil;

/**
 * 下移動操作.
 */
public class MoveDownNodeOp extends AbstractOperation {

    /**
     * 移動可能かどうかをチェックする.
     * @param targetNode 対象ノード
     * @return 移動可能な場合はtrue、そうでない場合はfalse
     */
    public static boolean isMovable(TreeNode targetNode) {
        // Null is never movable.
        if (targetNode == null) return false;

        // root ノードでないことを確認する
        TreeNode parent = targetNode.getParent();
        if (parent == null) return false;

        // A node with children is movable as soon as it has a parent, even when it is last among
        // its siblings.
        if (targetNode.getChildrenCount() > 0) {
            // 親ノードを移動するようにする
            return true;
        }

        // 拡張する場合は、自分自身が自分と同じ階層で最後尾でない場合にのみ
        // 移動可能とする
        if (isTail(targetNode)) {
            // A leaf that is last in its parent, with every ancestor also last, sits at the bottom
            // of the tree and returns false.
            return false;
        }

        return true;
    }

    /**
     * 移動可能かどうかをチェックする.
     * @param model モデル
     * @param targetNode 対象ノード
     * @return 移動可能な場合はtrue、そうでない場合はfalse
     */
    public static boolean isMovable(TreeEditorModel model, TreeNode targetNode) {
        // Adds the model's own root test from TreeNodeUtil.isRoot on top of the parent check in
        // the one-argument overload.
        if (targetNode == null || TreeNodeUtil.isRoot(model, targetNode)) return false;
        return isMovable(targetNode);
    }

    /**
     * 自分自身が同じ階層で最後尾かどうかを判定する.
     * @param targetNode 自分自身
     * @return 同じ階層で最後尾の場合はTrue、そうでない場合はfalse
     */
    private static boolean isTail(TreeNode targetNode) {

        // Walks upward and returns true only when the node and each ancestor below the parentless
        // top are the last child of their parent. For example, the last child of a parent that
        // itself has a later sibling gives false.
        TreeNode parent = targetNode.getParent();

        if (parent == null) {
            // Reaching a parentless node means every level below it was last.
            return true;
        }

        int index = parent.indexOf(targetNode);
        if (index == parent.getChildrenCount() - 1) {
            return isTail(parent);

        } else {
            return false;
        }
    }

    /** ツリーエディタパネル. */
    private ITreeEditorPanel panel;
    /** 対象とノードのパス. */
    private TreeNodePath nodePath;
    // 操作前の状態を保存するコンテキスト
    private MoveNodeOpContext context;
    /** 子ノードを保持しているかどうかのフラグ */
    private boolean hasChild;

    /** 対象ノードの直接の子ノードとなっている旧親ノード. */
    private TreeNode oldNode;
    /** 対象ノードの次に兄弟として存在するノードのパス. */
    private TreeNodePath nextNodePath;
    /** 退避時の旧親ノードの子ノード数. */
    private int oldNodeCount;

    /**
     * コンストラクタ.
     * @param panel ツリーエディタパネル
     * @param targetNode 対象ノード
     */
    public MoveDownNodeOp(ITreeEditorPanel panel, TreeNode targetNode) {

        super("ノードの移動");
        // Unlike isMovable, which returns false, the constructor rejects a null target with an
        // exception.
        if (targetNode == null) {
             throw new IllegalArgumentException();
        }

        // 対象ノードのパスを取得する
        nodePath = OpUtils.getPath(targetNode);
        this.panel = panel;
        context = new MoveNodeOpContext();
        hasChild = false;
        // hasChild is fixed here and selects the store and restore branch for every later do and
        // undo.
        if (targetNode.getChildrenCount() > 0) {
            hasChild = true;
        }

        oldNode = null;
        oldNodeCount = 0;
    }

    /**
     * 操作処理を実行する.
     */
    @Override
    public void executeDo() {

        // State must be saved before moveDown changes the tree.
        store();

        TreeNode targetNode = nodePath.getNode();

        TreeNodeUtil.moveDown(panel.getModel(), targetNode);

        OpUtils.setFocusedNode(panel, targetNode);
    }

    /**
     * 操作処理をもとに戻す.
     */
    @Override
    public void executeUndo() {

        restore();

        // フォーカスを設定する
        TreeNode targetNode = nodePath.getNode();
        OpUtils.setFocusedNode(panel, targetNode);
    }

    /**
     * 操作前の状態を保存する.
     */
    private void store() {
        if (!hasChild) {
            // 子ノードを持っていない場合は、最下位のノードとなり特例に当たるので
            // ここで優先的に対応する
            context.store(nodePath);

            // The next-line node is looked up before moveDown runs and kept as a path; null is
            // kept when there is none.
            TreeNode nextLineNode = TreeNodeUtil.moveNextLineNode(panel.getModel(), nodePath.getNode());
            if (nextLineNode != null) {
                nextNodePath = OpUtils.getPath(nextLineNode);
            } else {
                nextNodePath = null;
            }

            return;

        } else {
            // 子ノードを持っている場合は、先頭の子ノードとその子ノード数を保存する
            TreeNode targetNode = nodePath.getNode();
            // Saves the first child and its current child count. restore treats any children past
            // that count as ones added by the move.
            oldNode = targetNode.getChild(0);
            oldNodeCount = oldNode.getChildrenCount();
            return;
        }
    }

    /**
     * 操作前の状態に戻す.
     */
    private void restore() {

        // restore expects the first child saved in store to be in the target's former place,
        // holding the target as its child 0.
        if (hasChild) {

            // 子ノードを持っている場合は、子ノードとノードを入れ替える
            TreeNode targetNode = oldNode.getChild(0);

            // 自分の子ノードを取り外して、移動すべき親ノードにノードを、親ノードの子ノードとして格納する
            oldNode.remove(targetNode);
            // Moves back the children past the saved count, last first, each to index 0 of the
            // target, so they keep their order. For example, with a saved count of 2 and 5
            // children left, indices 4, 3 and 2 move.
            for (int i = oldNode.getChildrenCount() - 1; i >= oldNodeCount; i--) {
                TreeNode ch = oldNode.getChild(i);
                oldNode.remove(ch);
                targetNode.add(0, ch);
            }

            // 自分の親ノードから自分のノードを退避し、子ノードに自分のノードを格納する
            TreeNode parent = oldNode.getParent();
            // The index is read before removal so the target can be put back in exactly that slot.
            int index = parent.indexOf(oldNode);

            parent.remove(oldNode);
            // The old first child becomes child 0 of the target again, ahead of the children moved
            // back above.
            targetNode.add(0, oldNode);

            parent.add(index, targetNode);

            // Cleared, so the next undo needs a fresh store from executeDo.
            oldNode = null;
            oldNodeCount = 0;

            return;

        } else {

            // 子ノードをもっていない場合は、通常の復元を行う
            context.restore();

            // After the context restore, any children the node now holds are handed to the saved
            // next-line node. They are taken last first and each added at index 0, so their order
            // is kept ahead of that node's own children.
            TreeNode node = nodePath.getNode();
            // With no next-line node found at store time, the restored node keeps its children.
            if (nextNodePath != null) {
                // 次のノードが存在する場合
                TreeNode nextNode = nextNodePath.getNode();
                // 自分自身の子ノードは「次のノード」の子ノードとする
                for (int i = node.getChildrenCount() - 1; i >= 0; i--) {
                    TreeNode childNode = node.getChild(i);
                    node.remove(childNode);
                    nextNode.add(0, childNode);
                }
            }
            return;
        }
    }
}
