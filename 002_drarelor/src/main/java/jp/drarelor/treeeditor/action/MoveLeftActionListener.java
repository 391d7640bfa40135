/*
 * Moves the focused node left by running a MoveLeftNodeOp through the frame's context. It does
 * nothing when no node has focus or when MoveLeftNodeOp.isMovable rejects the node for the panel's
 * model.
 */
package jp.drarelor.treeeditor.action;

import java.awt.event.ActionEvent;

import jp.drarelor.treeeditor.ITreeEditorPanel;
import jp.drarelor.treeeditor.TreeEditorActionListener;
import jp.drarelor.treeeditor.TreeNode;
import jp.drarelor.treeeditor.op.MoveLeftNodeOp;

/**
 * 左方向への移動を実行します。
 * <p>
 * 対象のノードを選択していない場合は何も行ないません。
 * </p>
 * <p>
 * 操作を実行できない場合は、何も行ないません。
 * </p>
 *
 * @see MoveLeftNodeOp
 */
public class MoveLeftActionListener extends TreeEditorActionListener {

	/* (non-Javadoc)
	 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
	 */
	@Override
	public void actionPerformed( ActionEvent e ) {

		ITreeEditorPanel editPanel = parent.getITreeEditorPanel();
		TreeNode focusedNode = editPanel.getFocusedNode();
		if ( focusedNode == null ) {
			return;
		}

		// The node is checked before the operation is built, so an immovable node never creates an
		// operation.
		if ( ! MoveLeftNodeOp.isMovable( editPanel.getModel(), focusedNode ) ) {
			return;
		}

		parent.getContext().execute( new MoveLeftNodeOp( editPanel, focusedNode ) );
	}
}
