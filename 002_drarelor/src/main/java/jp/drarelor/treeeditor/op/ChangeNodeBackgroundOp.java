/*
 * Undoable change of a tree node's own background colour, giving the background-change base a
 * getter and setter that act directly on the node reached through its path.
 */
package jp.drarelor.treeeditor.op;

import jp.drarelor.treeeditor.TreeNode;

/**
 * ノード背景色変更操作
 */
public class ChangeNodeBackgroundOp extends ChangeBackgroundOp {

	/**
	 * コンストラクタ
	 *
	 * @param target 変更対象ノード
	 * @param newValue 変更後の値
	 * @param oldValue 変更前の値
	 */
	public ChangeNodeBackgroundOp(
		final TreeNode target,
		final Integer newValue,
		final Integer oldValue) {
		super(target, newValue, oldValue);
	}

	@Override
	protected int getBackground(TreeNodePath model) {
		return model.getNode().getBackground();
	}

	@Override
	protected void setBackground(TreeNodePath model, int value) {
		model.getNode().setBackground(value);
	}

}
