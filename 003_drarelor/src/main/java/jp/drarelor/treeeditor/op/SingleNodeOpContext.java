/*
 * Carries the panel and a path to one target node for an edit operation, and offers helpers that
 * create nodes, fetch the node and its parent, and move focus or caret. The node is kept as a path
 * and resolved on each call. The panel may be null: node creation then falls back to the node
 * itself, and caret calls do nothing or return the default. Caret changes are handed to the event
 * dispatch thread through a CaretPositionSetter, while caret reads query the text area directly.
 */
package jp.drarelor.treeeditor.op;

import javax.swing.JTextArea;

import jp.drarelor.treeeditor.TreeEditorPanel;
import jp.drarelor.treeeditor.TreeNode;
import jp.drarelor.treeeditor.TreeNodePanel;

/**
 * ノード操作のためのコンテキストを保持するクラスです。
 * ツリーノードを操作するためのヘルパーメソッドも提供します。
 */
public class SingleNodeOpContext {

    private TreeEditorPanel panel;
    private TreeNodePath nodePath;

    /**
     * The node is required; a null panel switches the helpers to their panel-less behaviour.
     */
    public SingleNodeOpContext(TreeEditorPanel panel, TreeNode node) {
        if (node == null) {
            throw new IllegalArgumentException();
        }
        this.panel = panel;
        this.nodePath = OpUtils.getPath(node);
    }

    /**
     * 新しいノードを生成します。
     * @return 生成されたノード
     */
    public TreeNode createNewNode() {
        if (panel == null) {
            /* panelなしの場合は、 node を使用する */
            return nodePath.getNode().createNewNode();
        }
        TreeNode newNode = panel.getModel().createNewNode();
        return newNode;
    }

    /**
     * 現在の処理対象ノードを返します。
     * @return 現在ノード
     */
    public TreeNode getCurrent() {
        return nodePath.getNode();
    }

    /**
     * 現在ノードの親ノードを返します。
     * @return 親ノード
     */
    public TreeNode getParent() {
        // Throws IllegalStateException when the current node is the root, so callers never receive
        // null.
        TreeNode parent = nodePath.getNode().getParent();
        if (parent == null) {
            throw new IllegalStateException();
        }
        return parent;
    }

    /**
     * フォーカスを指定ノードに設定します。
     */
    public void setFocusedNode(TreeNode targetNode) {
        // Delegates to OpUtils with the panel, which may be null.
        OpUtils.setFocusedNode(panel, targetNode);
    }

    /**
     * 指定されたカーソルポジションを設定します。
     */
    public void setCaretPosition(TreeNode targetNode, final int position) {
        if (targetNode == null) {
            throw new IllegalArgumentException();
        }
        // Without a panel there is no text area to update, so after the argument check the call
        // does nothing.
        if (panel == null) {
            return;
        }
        // Deferred to the event dispatch thread; the text area is looked up only when the runnable
        // runs.
        TreeEditorPanel.invokeEventDispatchThread(new CaretPositionSetter(targetNode, position), false);
    }

    /**
     * カーソルポジションを取得します。
     * 取得できない場合は defaultPosition を返します。
     */
    public int getCaretPosition(TreeNode targetNode, int defaultPosition) {
        if (targetNode == null) {
            throw new IllegalArgumentException();
        }
        if (panel == null) {
            return defaultPosition;
        }
        // Each lookup that comes back null (panel, node panel, text area) returns defaultPosition
        // instead of failing.
        TreeNodePanel nodePanel = panel.getPanel(targetNode);
        if (nodePanel == null) {
            return defaultPosition;
        }
        JTextArea textArea = nodePanel.getTextArea();
        if (textArea == null) {
            return defaultPosition;
        }
        return textArea.getCaretPosition();
    }

    /**
     * Runnable posted by setCaretPosition. It uses the outer panel, which setCaretPosition has
     * already checked is not null.
     */
    private class CaretPositionSetter implements Runnable {
        private TreeNode targetNode;
        private int position;

        public CaretPositionSetter(TreeNode targetNode, int position) {
            if (targetNode == null) {
                throw new IllegalArgumentException();
            }
            this.targetNode = targetNode;
            this.position = position;
        }

        @Override
        public void run() {
            // Looks the panel up at run time and quietly gives up if by then the node has no panel
            // or no text area.
            TreeNodePanel nodePanel = panel.getPanel(targetNode);
            if (nodePanel == null) {
                return;
            }
            JTextArea textArea = nodePanel.getTextArea();
            if (textArea == null) {
                return;
            }
            textArea.setCaretPosition(position);
        }
    }
}
