/*
 * Binds SetValueOp to a node's text color value, read with getForeground and written with
 * setForeground; both overrides reject a null node.
 */
package jp.drarelor.treeeditor.js.model;

import jp.drarelor.treeeditor.TreeNode;

/**
 * 文字色設定操作。
 */
public class SetForegroundOp extends SetValueOp<Integer> {

	/**
	 * 文字色設定操作を生成する。
	 *
	 * @param node 対象ノード
	 * @param value 設定する値
	 */
	public SetForegroundOp(final TreeNode node, final Integer value) {
		super(node, value);
	}

	@Override
	protected Integer getValue(final TreeNode node) {
		if (node == null) {
			throw new IllegalArgumentException();
		}
		return node.getForeground();
	}

	@Override
	protected void setValue(final TreeNode node, final Integer value) {
		if (node == null) {
			throw new IllegalArgumentException();
		}
		node.setForeground(value);
	}

}
