/*
 * Executes a CreateNodeOp with mode 1 relative to the focused node, copying the focused node's
 * type to the new node. CreateNodeOp.isAddible must accept the node in that mode, and a missing
 * focused node ends the action.
 */
package jp.drarelor.treeeditor.action;

import java.awt.event.ActionEvent;

import jp.drarelor.treeeditor.TreeEditorActionListener;
import jp.drarelor.treeeditor.TreeEditorPanel;
import jp.drarelor.treeeditor.TreeNode;
import jp.drarelor.treeeditor.op.CreateNodeOp;

public class CreateParentActionListener extends TreeEditorActionListener {
	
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
        // Mode 1 is shared by the isAddible check and the operation; the child action passes 2 and
        // the sibling action passes 0.
        int mode = 1;
        if (CreateNodeOp.isAddible(focusedNode, mode) == false) {
			return;
		}

        this.parent.getContext().execute(new CreateNodeOp(editPanel, focusedNode, mode,
															focusedNode.getNodeType()));
   }

}
