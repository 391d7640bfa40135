/*
 * Sets the node type "text" on the selected nodes through NodeTypeActionListener, mirroring the
 * "topic" action. It is enabled when any selected node is not already "text", visible only for
 * more than one selected node, and never shown as selected.
 */
package jp.drarelor.treeeditor.action;

import jp.drarelor.treeeditor.TreeNode;

/**
 * ノードへのタイプ設定を行うアクションリスナー。
 */
public class TextNodeTypeActionListener
    extends NodeTypeActionListener {

	private static final long serialVersionUID = 1L;
	
	private static final String NAME = "トピックを解除";
    
    /**
     * {@link TextNodeTypeActionListener}を構築します。
     */
    public TextNodeTypeActionListener() {
        super(NAME);
        setNodeType("text");
    }
    
@Override
    protected boolean isEnabled(final TreeNode[] nodes) {
        if (nodes == null) {
            return false;
        }
        // Example: nodes of type "text" and "topic" enable it, while null, an empty array or only
        // "text" nodes disable it.
        for (int i = 0; i < nodes.length; i++) {
            final TreeNode node = nodes[i];
            if (!node.getNodeType().equals("text")) {
                return true;
            }
        }
        return false;
    }

@Override
    protected boolean isSelected(final TreeNode[] swNodes) {
        return false;
    }

@Override
    protected boolean isVisible(final TreeNode[] swNodes) {
        if (swNodes == null) {
            return false;
        }
        if (swNodes.length > 1) {
            return true;
        }
        return false;
    }

}
