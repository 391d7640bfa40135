/*
 * Cuts either text or nodes. A text selection in the focused node's text area is cut with
 * JTextArea.cut. Otherwise the selected nodes are copied into a fresh DefaultDataStore, and that
 * copy becomes the context's copy buffer. The originals are then removed through
 * DeleteActionListener.deleteSelectedNodes. A null or empty selection clears the copy buffer
 * instead.
 */
package jp.drarelor.treeeditor.action;

import java.awt.event.ActionEvent;
import java.io.IOException;

import javax.swing.JTextArea;

import jp.drarelor.tarp.desktop.ui.ExceptionDialog;
import jp.drarelor.tarp.desktop.ui.NullTaskStatus;
import jp.drarelor.treeeditor.DataStore;
import jp.drarelor.treeeditor.DefaultDataStore;
import jp.drarelor.treeeditor.TreeEditorActionListener;
import jp.drarelor.treeeditor.TreeEditorPanel;
import jp.drarelor.treeeditor.TreeNode;
import jp.drarelor.treeeditor.TreeNodePanel;
import jp.drarelor.treeeditor.TreeNodeUtil;

public class CutActionListener extends TreeEditorActionListener {

	@Override
	public void actionPerformed(ActionEvent e) {
        // --------------------------------------------------------------------
        // 対象となるノードの取得
        // --------------------------------------------------------------------
		TreeEditorPanel editPanel = this.parent.getTreeEditorPanel();
		JTextArea textArea;
		textArea = TreeNodePanel.getFocusedTextArea(editPanel, editPanel.getFocusedNode());
		if (textArea != null && textArea.getSelectedText() != null) {
			textArea.cut();
			return;
		}
		TreeNode[] nodes = editPanel.getSelectedNodes(1);
		if (nodes == null) {
			this.context.setCopyNode(null, editPanel.getModel().getDataStore());
			return;
		}
		// Unlike CopyActionListener, an empty array is also treated as having no selection.
		if (nodes.length == 0) {
			this.context.setCopyNode(null, editPanel.getModel().getDataStore());
			return;
		}
		try {
			// The temporary store is built on the system file manager, so the copied node data is
			// held in a store separate from the document's.
			DataStore tempDataStore = new DefaultDataStore(this.parent.getContext().getSystemFileManager());
			this.context.setCopyNode(TreeNodeUtil.copyNodes(nodes,
									this.parent.getModel().getDataStore(), 
									tempDataStore, new NullTaskStatus()),
								editPanel.getModel().getDataStore());
			// Deletion follows the copy, so the nodes are copied while they are still in the tree;
			// if copyNodes throws IOException, nothing is deleted.
			DeleteActionListener.deleteSelectedNodes(this.parent, nodes);
		} catch (IOException ex) {
			// The failure is shown in a dialog, and setCopyNode has not been called, so the buffer
			// keeps its earlier contents.
			new ExceptionDialog(ex).show();
		}
	}
}
