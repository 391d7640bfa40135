/*
 * Handles the command that moves the focused node to the next-sibling position: it takes the
 * focused node from the editor panel, returns early when there is none or when
 * MoveNextSiblingNodeOp.isMovable rejects it, and otherwise runs a new op through the editor
 * context.
 */
package jp.drarelor.treeeditor.action;

import java.awt.event.ActionEvent;

import jp.drarelor.treeeditor.ITreeEditorPanel;
import jp.drarelor.treeeditor.TreeEditorActionListener;
import jp.drarelor.treeeditor.TreeNode;
import jp.drarelor.treeeditor.op.MoveNextSiblingNodeOp;

/**
 * 選択した項目を次の兄弟ノードとして再配置する．
 * 
 */
public class MoveNextSiblingActionListener extends TreeEditorActionListener {
	
	@Override
	public void actionPerformed(ActionEvent e) {
		ITreeEditorPanel editPanel = parent.getITreeEditorPanel();
		TreeNode focusedNode = editPanel.getFocusedNode();
		if (focusedNode == null) return;
		
		if (!MoveNextSiblingNodeOp.isMovable(editPanel.getModel(), focusedNode)) return;
		
		parent.getContext().execute(new MoveNextSiblingNodeOp(editPanel, focusedNode));
	}

}
