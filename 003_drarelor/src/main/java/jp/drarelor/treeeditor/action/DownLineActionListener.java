/*
 * Moves focus from the focused node to the node returned by TreeNodeUtil.moveNextLineNode, passing
 * true as setFocusedNode's second argument. Nothing happens without a focused node.
 */
package jp.drarelor.treeeditor.action;

import java.awt.event.ActionEvent;

import jp.drarelor.treeeditor.TreeEditorActionListener;
import jp.drarelor.treeeditor.TreeEditorPanel;
import jp.drarelor.treeeditor.TreeNode;
import jp.drarelor.treeeditor.TreeNodeUtil;

public class DownLineActionListener extends TreeEditorActionListener {

	@Override
	public void actionPerformed(ActionEvent e) {
        // --------------------------------------------------------------------
        // 対象となるノードの取得
        // --------------------------------------------------------------------
		TreeEditorPanel editPanel = this.parent.getTreeEditorPanel();
		TreeNode node = editPanel.getFocusedNode();
		if (node == null) {
			return;
		}
		editPanel.setFocusedNode(TreeNodeUtil.moveNextLineNode(node), true);
	}

}
