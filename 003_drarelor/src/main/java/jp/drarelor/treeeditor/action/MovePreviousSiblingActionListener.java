/*
 * Handles the action by taking the panel's focused node and, if
 * MovePreviousSiblingNodeOp.isMovable accepts it, executing a MovePreviousSiblingNodeOp through
 * the frame's context.
 */
package jp.drarelor.treeeditor.action;

import java.awt.event.ActionEvent;

import jp.drarelor.treeeditor.TreeEditorActionListener;
import jp.drarelor.treeeditor.TreeEditorPanel;
import jp.drarelor.treeeditor.TreeNode;
import jp.drarelor.treeeditor.op.MovePreviousSiblingNodeOp;

/**
 * 選択中のノードを、同じ親を持つ前のノードの子供としてぶら下げるリスナ。
 * 移動不可能な状態にあれば、なにも実行されない。
 * TODO 選択中ノードが複数ある場合は？
 */
public class MovePreviousSiblingActionListener extends TreeEditorActionListener {

	public void actionPerformed(ActionEvent ev) {
		TreeEditorPanel editPanel = parent.getTreeEditorPanel();
		
		TreeNode focusedNode = editPanel.getFocusedNode();	// 選択中のノードを取得
		if (focusedNode == null)
			return;
		
		if (! MovePreviousSiblingNodeOp.isMovable(focusedNode))	// 移動可能かの判定
			return;
		
		// Only the focused node is passed to the op, even when more nodes are selected.
		parent.getContext().
				execute(new MovePreviousSiblingNodeOp(editPanel, focusedNode));	// 実行
	}
}
