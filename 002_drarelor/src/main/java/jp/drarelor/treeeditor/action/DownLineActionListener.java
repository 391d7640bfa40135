/*
 * Moves focus to the node on the line after the focused node, as found by
 * TreeNodeUtil.moveNextLineNode from the model. It does nothing when no node has focus.
 */
package jp.drarelor.treeeditor.action;

import java.awt.event.ActionEvent;

import jp.drarelor.treeeditor.ITreeEditorPanel;
import jp.drarelor.treeeditor.TreeEditorActionListener;
import jp.drarelor.treeeditor.TreeNode;
import jp.drarelor.treeeditor.TreeNodeUtil;

public class DownLineActionListener extends TreeEditorActionListener {

    @Override
    public void actionPerformed(ActionEvent e) {
        ITreeEditorPanel editPanel = parent.getITreeEditorPanel();
        TreeNode node = editPanel.getFocusedNode();

        if (node == null) {
            return;
        }

        editPanel.setFocusedNode(TreeNodeUtil.moveNextLineNode(editPanel.getModel(), node), true);
    }
}
