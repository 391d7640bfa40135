/*
 * Collapses the focused node by clearing its expand flag; nothing happens when no node has focus.
 */
package jp.drarelor.treeeditor.action;

import java.awt.event.ActionEvent;

import jp.drarelor.treeeditor.TreeEditorActionListener;
import jp.drarelor.treeeditor.TreeEditorPanel;
import jp.drarelor.treeeditor.TreeNode;

public class CloseNodeActionListener extends TreeEditorActionListener {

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
		// A node without children has nothing to fold, so its expand flag is left unchanged.
		if (node.getChildrenCount() == 0) {
			return;
		}
		node.setExpand(false);
	}

}
