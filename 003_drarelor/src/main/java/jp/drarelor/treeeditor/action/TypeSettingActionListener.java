/*
 * Builds a ChangeTypeOp from the selected nodes and the type last given to setType, and runs it
 * through the editor context; nothing runs when no nodes are selected or no operation is built.
 */
package jp.drarelor.treeeditor.action;

import java.awt.event.ActionEvent;

import jp.drarelor.tarp.desktop.op.Operation;
import jp.drarelor.treeeditor.TreeEditorActionListener;
import jp.drarelor.treeeditor.TreeEditorContext;
import jp.drarelor.treeeditor.TreeEditorPanel;
import jp.drarelor.treeeditor.TreeNode;
import jp.drarelor.treeeditor.op.ChangeTypeOp;

public class TypeSettingActionListener extends TreeEditorActionListener {

	/**
	 * Stays 0 until setType is called, so setType must come before the listener fires.
	 */
	private int type;

	public void setType(int type) {
		this.type = type;
	}
	
	
	public void actionPerformed(ActionEvent e) {
		TreeEditorPanel editPanel = parent.getTreeEditorPanel();
		TreeNode[] nodes = editPanel.getSelectedNodes(0);
		if (nodes == null) {
			return;
		}
		
		Operation op = ChangeTypeOp.createOpForAllChildren(editPanel, nodes, type);
		if (op == null) {
			return;
		}
		
		TreeEditorContext context = parent.getContext();
		context.execute(op);
	}
}
