/*
 * Holds a panel and the paths of several target nodes, resolves those paths back to nodes on
 * request, and sets focus through OpUtils.
 */
package jp.drarelor.treeeditor.op;

import jp.drarelor.treeeditor.TreeEditorPanel;
import jp.drarelor.treeeditor.TreeNode;

/**
 * 複数のノードを対象とした操作のコンテキスト.
 */
public class MultipleNodeOpContext {

    /** ツリーエディタパネル. */
    private TreeEditorPanel panel;
    /** 対象ノード. */
    private TreeNodePath[] nodePath;

    /**
     * コンストラクタ.
     * @param panel ツリーエディタパネル
     * @param targetNode 対象ノード
     */
    public MultipleNodeOpContext(TreeEditorPanel panel, TreeNode[] targetNode) {

        // Only a null array is rejected here; each element is passed to OpUtils.getPath unchecked.
        if (targetNode == null) {
             throw new IllegalArgumentException();
        }

        this.panel = panel;

        nodePath = OpUtils.getPath(targetNode);
    }

    /**
     * 現在対象とているノードの状態を返す.
     * @return ノード
     */
    public TreeNode[] getCurrent() {
        // Resolved anew on every call, so the returned nodes are whatever currently sits at the
        // stored paths.
        return OpUtils.getNodes(nodePath);
    }

    /**
     * 指定されたノードにフォーカスを設定する.
     * @param targetNode フォーカス対象ノード
     */
    public void setFocusedNode(TreeNode targetNode) {
        OpUtils.setFocusedNode(panel, targetNode);
    }
}
