/*
 * Handles the move-right command for the focused node: it reads the focused node from the editor
 * panel, does nothing when none is focused or when MoveRightNodeOp.isMovable rejects it, and
 * otherwise runs a new MoveRightNodeOp through the editor context.
 */
package jp.drarelor.treeeditor.action;

import java.awt.event.ActionEvent;

import jp.drarelor.treeeditor.ITreeEditorPanel;
import jp.drarelor.treeeditor.TreeEditorActionListener;
import jp.drarelor.treeeditor.TreeNode;
import jp.drarelor.treeeditor.op.MoveRightNodeOp;

/**
 * 選択した項目を右にアウトデントさせる（=兄＞父か父の兄＞孫になる）．
 * 
 */
public class MoveRightActionListener extends TreeEditorActionListener {
	
	@Override
	public void actionPerformed(ActionEvent e) {
		ITreeEditorPanel editPanel = parent.getITreeEditorPanel();
		TreeNode focusedNode = editPanel.getFocusedNode();
		if (focusedNode == null) return;
		
		if (!MoveRightNodeOp.isMovable(editPanel.getModel(), focusedNode)) return;
		
		parent.getContext().execute(new MoveRightNodeOp(editPanel, focusedNode));
	}

}
