/*
 * Collapses the whole tree from the root first, so no deeper expansion remains. It then reopens
 * through TreeNodeUtil.openNode with depth argument 2 and re-lays out the panel.
 */
package jp.drarelor.treeeditor.action;

import java.awt.event.ActionEvent;

import jp.drarelor.treeeditor.TreeEditorActionListener;
import jp.drarelor.treeeditor.TreeEditorPanel;
import jp.drarelor.treeeditor.TreeNode;
import jp.drarelor.treeeditor.TreeNodeUtil;

public class OpenLevel2ActionListener extends TreeEditorActionListener {
	public void actionPerformed(ActionEvent e) {
		TreeEditorPanel editPanel = parent.getTreeEditorPanel();
		TreeNode node = editPanel.getRootNode();
		TreeNodeUtil.closeAllNode( node );
		TreeNodeUtil.openNode( editPanel.getModel(),
					  node, 2 );
		editPanel.doLayout();
	}
}
