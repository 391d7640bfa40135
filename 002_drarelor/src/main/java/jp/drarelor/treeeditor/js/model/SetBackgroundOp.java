/*
 * Binds SetValueOp to a node's background color value, read with getBackground and written with
 * setBackground; both overrides reject a null node.
 */
package jp.drarelor.treeeditor.js.model;

import jp.drarelor.treeeditor.TreeNode;

/**
 * 背景色設定操作。
 */
public class SetBackgroundOp extends SetValueOp<Integer> {

	/**
	 * 背景色設定操作を生成する。
	 *
	 * @param node 対象ノード
	 * @param value 設定する値
	 */
	public SetBackgroundOp(final TreeNode node, final Integer value) {
		super(node, value);
	}

	@Override
	protected Integer getValue(final TreeNode node) {
		if (node == null) {
			throw new IllegalArgumentException();
		}
		return node.getBackground();
	}

	@Override
	protected void setValue(final TreeNode node, final Integer value) {
		if (node == null) {
			throw new IllegalArgumentException();
		}
		node.setBackground(value);
	}

}
