/*
 * Moves focus from the focused node to the node TreeNodeUtil.movePrevLineNode returns for it, and
 * does nothing when no node has focus.
 */
package jp.drarelor.treeeditor.action;

import java.awt.event.ActionEvent;

import jp.drarelor.treeeditor.TreeEditorActionListener;
import jp.drarelor.treeeditor.TreeEditorPanel;
import jp.drarelor.treeeditor.TreeNode;
import jp.drarelor.treeeditor.TreeNodeUtil;

public class UpLineActionListener extends TreeEditorActionListener {

	public void actionPerformed(ActionEvent e) {
		TreeEditorPanel editPanel = parent.getTreeEditorPanel();
		TreeNode node = editPanel.getFocusedNode();
		if (node == null) {
			return;
		}
		editPanel.setFocusedNode(TreeNodeUtil.movePrevLineNode(node), true);
	}
}
