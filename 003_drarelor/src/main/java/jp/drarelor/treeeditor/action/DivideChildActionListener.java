/*
 * Divides the focused node with DivideNodeOp in mode 1, passing the caret position of that node's
 * text area. The focused node, its panel and its text area must all exist, and
 * DivideNodeOp.isDividable must accept the node; otherwise nothing happens.
 */
package jp.drarelor.treeeditor.action;

import java.awt.event.ActionEvent;

import javax.swing.JTextArea;

import jp.drarelor.treeeditor.TreeEditorActionListener;
import jp.drarelor.treeeditor.TreeEditorPanel;
import jp.drarelor.treeeditor.TreeNode;
import jp.drarelor.treeeditor.TreeNodePanel;
import jp.drarelor.treeeditor.op.DivideNodeOp;

public class DivideChildActionListener extends TreeEditorActionListener {
	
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
        // The panel and text area are looked up only to read the caret position.
        TreeNodePanel focusedPanel = editPanel.getPanel(focusedNode);
        if (focusedPanel == null) {
			return;
		}
        JTextArea textArea = focusedPanel.getTextArea();
        if (textArea == null) {
			return;
		}
        int mode = 1;
        if (DivideNodeOp.isDividable(focusedNode, mode) == false) {
			return;
		}
		// The caret offset counts characters from the start of the text; for "abcdef" with the
		// caret after "abc" it is 3.
		this.parent.getContext().execute(new DivideNodeOp(editPanel, focusedNode, mode,
														textArea.getCaretPosition()));
    }

}
