/*
 * Handles the move-up command for the focused node: it reads the focused node from the editor
 * panel, does nothing when none is focused or when MoveUpNodeOp.isMovable rejects it, and
 * otherwise runs a new MoveUpNodeOp through the editor context.
 */
package jp.drarelor.treeeditor.action;

import java.awt.event.ActionEvent;

import jp.drarelor.treeeditor.ITreeEditorPanel;
import jp.drarelor.treeeditor.TreeEditorActionListener;
import jp.drarelor.treeeditor.TreeNode;
import jp.drarelor.treeeditor.op.MoveUpNodeOp;

/**
 * 選択した項目を上にインデントさせる（=兄＞子になる）．
 * 
 */
public class MoveUpActionListener extends TreeEditorActionListener {
	
	@Override
	public void actionPerformed(ActionEvent e) {
		ITreeEditorPanel editPanel = parent.getITreeEditorPanel();
		TreeNode focusedNode = editPanel.getFocusedNode();
		if (focusedNode == null) return;
		
		if (!MoveUpNodeOp.isMovable(editPanel.getModel(), focusedNode)) return;
		
		parent.getContext().execute(new MoveUpNodeOp(editPanel, focusedNode));
	}

}
