/*
 * Binds SetValueOp to a node's creation time, read with getCreate_time and written with
 * setCreate_time; both overrides reject a null node.
 */
package jp.drarelor.treeeditor.js.model;

import jp.drarelor.treeeditor.TreeNode;

/**
 * 作成時刻設定操作。
 */
public class SetCreateTimeOp extends SetValueOp<Long> {

	/**
	 * 作成時刻設定操作を生成する。
	 *
	 * @param node 対象ノード
	 * @param value 設定する値
	 */
	public SetCreateTimeOp(final TreeNode node, final Long value) {
		super(node, value);
	}

	@Override
	protected Long getValue(final TreeNode node) {
		if (node == null) {
			throw new IllegalArgumentException();
		}
		return node.getCreate_time();
	}

	@Override
	protected void setValue(final TreeNode node, final Long value) {
		if (node == null) {
			throw new IllegalArgumentException();
		}
		node.setCreate_time(value);
	}

}
