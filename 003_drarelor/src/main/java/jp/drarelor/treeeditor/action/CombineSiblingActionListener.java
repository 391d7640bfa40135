/*
 * Runs a CombineNodeOp on the focused node through the frame's context, passing 0 as its last
 * argument. This happens only after CombineNodeOp.isCombinable approves the node, and nothing
 * happens without a focused node.
 */
package jp.drarelor.treeeditor.action;

import java.awt.event.ActionEvent;

import jp.drarelor.treeeditor.TreeEditorActionListener;
import jp.drarelor.treeeditor.TreeEditorPanel;
import jp.drarelor.treeeditor.TreeNode;
import jp.drarelor.treeeditor.op.CombineNodeOp;

public class CombineSiblingActionListener extends TreeEditorActionListener {

	@Override
	public void actionPerformed(ActionEvent e) {
        // --------------------------------------------------------------------
        // 対象となるノードの取得
        // --------------------------------------------------------------------
        TreeEditorPanel editPanel = this.parent.getTreeEditorPanel();
        TreeNode focusedNode = editPanel.getFocusedNode();
		if (focusedNode == null) {
			return;
		}
        // The check comes first, so no operation is executed or recorded for a node that cannot be
        // combined.
        if (CombineNodeOp.isCombinable(focusedNode) == false) {
			return;
		}
        this.parent.getContext().execute(new CombineNodeOp(editPanel, focusedNode,
        													0));
	}
}
