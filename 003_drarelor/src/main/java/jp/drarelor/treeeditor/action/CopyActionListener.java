/*
 * Copies either text or nodes. When the focused node's text area has a text selection, that text
 * goes to the clipboard. Otherwise the nodes selected with argument 1 are handed to the context as
 * the copy buffer, together with the model's data store.
 */
package jp.drarelor.treeeditor.action;

import java.awt.event.ActionEvent;

import javax.swing.JTextArea;

import jp.drarelor.treeeditor.TreeEditorActionListener;
import jp.drarelor.treeeditor.TreeEditorPanel;
import jp.drarelor.treeeditor.TreeNode;
import jp.drarelor.treeeditor.TreeNodePanel;

public class CopyActionListener extends TreeEditorActionListener {

	@Override
	public void actionPerformed(ActionEvent e) {
        // --------------------------------------------------------------------
        // 対象となるノードの取得
        // --------------------------------------------------------------------
		TreeEditorPanel editPanel = this.parent.getTreeEditorPanel();
		JTextArea textArea;
		textArea = TreeNodePanel.getFocusedTextArea(editPanel, editPanel.getFocusedNode());
		// Text selection takes priority, so nodes are copied only when no text is selected.
		if (textArea != null && textArea.getSelectedText() != null) {
			textArea.copy();
			return;
		}
		TreeNode[] nodes = editPanel.getSelectedNodes(1);
		if (nodes == null) {
			// A null selection still calls setCopyNode, with null in place of the nodes.
			this.context.setCopyNode(null, editPanel.getModel().getDataStore());
			return;
		}
		this.context.setCopyNode(nodes, editPanel.getModel().getDataStore());
	}

}
