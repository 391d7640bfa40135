/*
 * Toggle that switches a single selected node between "topic" and "text". The target type, enabled
 * state, checked state and visibility are each derived from the selected-node array. A null array
 * counts as not applicable everywhere, and so does any array with more than one node.
 */
package jp.drarelor.treeeditor.action;

import jp.drarelor.tarp.desktop.ToggleAction;
import jp.drarelor.treeeditor.TreeNode;

/**
 * ノードのタイプを「トピック/テキスト」の間で切り替えるアクションです。
 */
public class ToggleNodeTypeActionListener extends NodeTypeActionListener
    implements ToggleAction {
    private static final long serialVersionUID = 1L;
    // 表示名
    private static final String NAME = "トピック";

    /**
     * コンストラクターです。
     */
    public ToggleNodeTypeActionListener() {
        super(NAME);
        // ノードの種類を「トピック」に設定
        setNodeType("topic");
    }

    /**
     * Returns the type to switch to: a "topic" node gives "text", and any other type gives
     * "topic". It gives null for a null array or for anything other than exactly one node.
     */
    @Override
    protected String getNodeType(TreeNode[] nodes) {
        if(nodes == null) {
            return null;
        }

        // ノードが一つのときのみ有効
        if(nodes.length != 1) {
            return null;
        }

        // ノードの種類を取得
        String nodeType = nodes[0].getNodeType();
        // トピックノードの場合はテキストノードに切り替える
        if(nodeType.equals("topic")) {
            return "text";
        }
        // それ以外の場合はトピックノードに切り替える
        return "topic";
    }

    /**
     * An empty array counts as enabled and visible, since only null and more than one node are
     * rejected.
     */
    @Override
    protected boolean isEnabled(TreeNode[] nodes) {
        if(nodes == null) {
            return false;
        }

        // ノードが複数の場合は false を返す
        if(nodes.length > 1) {
            return false;
        }

        // それ以外は常に true
        return true;
    }

    /**
     * The toggle is checked exactly when one node is selected and that node is a topic.
     */
    @Override
    protected boolean isSelected(TreeNode[] nodes) {
        if(nodes == null) {
            return false;
        }

        // ノードが一つでない場合は無視
        if(nodes.length != 1) {
            return false;
        }

        return nodes[0].getNodeType().equals("topic");
    }

    @Override
    protected boolean isVisible(TreeNode[] nodes) {
        if(nodes == null) {
            return false;
        }

        // ノードが複数の場合は false を返す
        if(nodes.length > 1) {
            return false;
        }

        // それ以外は常に true
        return true;
    }
}
