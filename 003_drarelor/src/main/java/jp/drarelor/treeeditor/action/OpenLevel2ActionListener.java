/*
 * Collapses the whole tree from the root, reopens it through openNode with level 2, and then lays
 * the panel out again.
 */
package jp.drarelor.treeeditor.action;

import java.awt.event.ActionEvent;

import jp.drarelor.treeeditor.TreeEditorActionListener;
import jp.drarelor.treeeditor.TreeEditorPanel;
import jp.drarelor.treeeditor.TreeNode;
import jp.drarelor.treeeditor.TreeNodeUtil;

/**
 * Level 2 を開くアクション。
 *
 */
public class OpenLevel2ActionListener extends TreeEditorActionListener
{

	/*
	 * (非 Javadoc)
	 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
	 */
	@Override
	public void actionPerformed(ActionEvent e)
	{
        TreeEditorPanel editPanel = this.parent.getTreeEditorPanel();
        TreeNode node = editPanel.getRootNode();
        // Closing everything first makes the outcome independent of which branches were expanded
        // before.
        TreeNodeUtil.closeAllNode(node);
        TreeNodeUtil.openNode(node, 2);
        editPanel.doLayout();
	}

}
