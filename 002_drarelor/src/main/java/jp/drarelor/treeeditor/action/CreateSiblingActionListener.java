/*
 * Adds a new node beside the focused node. Adding runs in mode 0, the sibling mode. The action
 * stops when no node has focus or when CreateNodeOp.isAddible rejects the position.
 */
package jp.drarelor.treeeditor.action;

import java.awt.event.ActionEvent;

import jp.drarelor.treeeditor.ITreeEditorPanel;
import jp.drarelor.treeeditor.TreeEditorActionListener;
import jp.drarelor.treeeditor.TreeNode;
import jp.drarelor.treeeditor.op.CreateNodeOp;

public class CreateSiblingActionListener extends TreeEditorActionListener {

    @Override
    public void actionPerformed(ActionEvent e) {
        ITreeEditorPanel editPanel = parent.getITreeEditorPanel();
        TreeNode focusedNode = editPanel.getFocusedNode();
        // 兄弟ノードとして追加するモード
        int mode = 0;

        if (focusedNode == null) {
            return;
        }

        if (!CreateNodeOp.isAddible(editPanel.getModel(), focusedNode, mode)) {
            return;
        }

        // The new node takes the focused node's type, and the op runs through the context so it is
        // handled like other edits.
        parent.getContext().execute(
                new CreateNodeOp(editPanel, focusedNode, mode,
                        focusedNode.getNodeType()));
    }
}
