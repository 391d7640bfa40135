/*
 * Static helpers for the node operations: they turn nodes into TreeNodePath objects and back, set
 * panel focus, and order node arrays before a multi-node move.
 */
package jp.drarelor.treeeditor.op;

import jp.drarelor.treeeditor.ControlLabel;
import jp.drarelor.treeeditor.TreeEditorPanel;
import jp.drarelor.treeeditor.TreeNode;

/**
 * Declared abstract and holds only static methods.
 */
public abstract class OpUtils {

    /**
     * ノードのパスを取得する.
     * @param orgn 取得対象ノード
     * @return ノードのパス
     */
    public static TreeNodePath getPath(TreeNode orgn) {
        // Recursive: a parentless node becomes a RootTreeNodePath, and every other node becomes a
        // SubTreeNodePath of its parent's path and its index. For example, the third child of the
        // top node's first child yields the top path, then index 0, then index 2.
        TreeNode pn = orgn.getParent();
        if (pn == null) {
            return new RootTreeNodePath(orgn);
        }

        int index = pn.indexOf(orgn);
        TreeNodePath parent = getPath(pn);

        return new SubTreeNodePath(parent, index);
    }

    /**
     * ノードのパスを一括して取得する.
     * @param orgns 取得対象ノード群
     * @return ノードのパス群
     */
    public static TreeNodePath[] getPath(TreeNode[] orgns) {
        // The result array matches the input order one to one.
        TreeNodePath[] path = new TreeNodePath[orgns.length];
        for (int i = 0; i < orgns.length; i++) {
            path[i] = getPath(orgns[i]);
        }
        return path;
    }

    /**
     * ノードのパスを一括してノードを取得する.
     * @param path 取得対象パス群
     * @return ノード群
     */
    public static TreeNode[] getNodes(TreeNodePath[] path) {
        TreeNode[] nodes = new TreeNode[path.length];
        for (int i = 0; i < path.length; i++) {
            nodes[i] = path[i].getNode();
        }
        return nodes;
    }

    /**
     * 指定されたノードにフォーカスを設定する.
     * @param panel ツリーエディタパネル
     * @param targetNode フォーカス対象ノード
     */
    public static void setFocusedNode(TreeEditorPanel panel, TreeNode targetNode) {
        // With a null panel nothing happens.
        if (panel == null) return;

        panel.setFocusedNode(targetNode, true);
    }

    /**
     * ノードの配列を返す.
     * @param nodes ノード群
     * @param position 位置
     * @return 指定した位置を参照して調整されたノード群
     */
    public static TreeNode[] sortNodesForMoveOp(final TreeNode[] nodes, final int position) {
        if (nodes == null) {
            throw new IllegalArgumentException();
        }

        // For UP and DOWN a reversed copy is returned, so [a, b, c] becomes [c, b, a]; for any
        // other position the same array is returned, not a copy.
        if (position == ControlLabel.DOWN || position == ControlLabel.UP) {
            // 上下方向移動の場合は、ノードの順序を逆にして処理させる
            TreeNode[] ret = new TreeNode[nodes.length];
            for (int i = 0; i < nodes.length; i++) {
                ret[ret.length - i - 1] = nodes[i];
            }
            return ret;

        } else {
            return nodes;
        }
    }
}
