/*
 * Undoable change of a tree node's own foreground colour; the foreground-change base is given a
 * getter and setter that read and write the node reached through its path, not any metadata entry.
 */
package jp.drarelor.treeeditor.op;

import jp.drarelor.treeeditor.TreeNode;

/**
 * ノード前景色変更操作
 */
public class ChangeNodeForegroundOp extends ChangeForegroundOp {

	/**
	 * コンストラクタ
	 *
	 * @param target 変更対象ノード
	 * @param newValue 変更後の値
	 * @param oldValue 変更前の値
	 */
	public ChangeNodeForegroundOp(
		final TreeNode target,
		final Integer newValue,
		final Integer oldValue) {
		super(target, newValue, oldValue);
	}

	@Override
	protected int getForeground(final TreeNodePath model) {
		return model.getNode().getForeground();
	}

	@Override
	protected void setForeground(final TreeNodePath model, final int value) {
		model.getNode().setForeground(value);
	}

}
