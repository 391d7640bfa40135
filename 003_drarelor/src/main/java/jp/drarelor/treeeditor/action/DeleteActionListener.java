/*
 * Removes the selected nodes through a RemoveNodeOp run by the frame's context. The static
 * deleteSelectedNodes is also called by CutActionListener, and it does nothing when
 * RemoveNodeOp.isRemovable rejects the nodes.
 */
package jp.drarelor.treeeditor.action;

import java.awt.event.ActionEvent;

import jp.drarelor.treeeditor.TreeEditorActionListener;
import jp.drarelor.treeeditor.TreeEditorFrame;
import jp.drarelor.treeeditor.TreeEditorPanel;
import jp.drarelor.treeeditor.TreeNode;
import jp.drarelor.treeeditor.op.RemoveNodeOp;

public class DeleteActionListener extends TreeEditorActionListener {

	/**
	 * Takes the frame rather than a listener instance, so CutActionListener can call it with its
	 * own parent frame.
	 */
	public static void deleteSelectedNodes(TreeEditorFrame frame,
											TreeNode[] nodes) {
		if (RemoveNodeOp.isRemovable(frame.getTreeEditorPanel(), nodes) == false) {
			return;
		}
		RemoveNodeOp op = new RemoveNodeOp(frame.getTreeEditorPanel(), nodes);
		frame.getContext().execute(op);
	}
	
	@Override
	public void actionPerformed(ActionEvent e) {
        TreeEditorPanel editPanel = this.parent.getTreeEditorPanel();
        TreeNode[] nodes = editPanel.getSelectedNodes(1);
        if (nodes == null) {
        	return;
        }
        // Null and empty selections both end here, before isRemovable is consulted.
        if (nodes.length == 0) {
			return;
		}
        deleteSelectedNodes(this.parent, nodes);
	}
	
}
