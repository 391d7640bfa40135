/*
 * Supplies the update-time read and write to the generic set-and-undo operation, so the base class
 * records the node's current update time before the first run and restores it on undo.
 */
package jp.drarelor.treeeditor.js.model;

import jp.drarelor.treeeditor.TreeNode;

/**
 * 更新時刻設定操作。
 */
public class SetUpdateTimeOp extends SetValueOp<Long> {

	/**
	 * 更新時刻設定操作を生成する。
	 *
	 * @param node 対象ノード
	 * @param value 設定する値
	 */
	public SetUpdateTimeOp(final TreeNode node, final Long value) {
		super(node, value);
	}

	@Override
	protected Long getValue(final TreeNode node) {
		if (node == null) {
			throw new IllegalArgumentException();
		}
		return node.getUpdate_time();
	}

	@Override
	protected void setValue(final TreeNode node, final Long value) {
		if (node == null) {
			throw new IllegalArgumentException();
		}
		node.setUpdate_time(value);
	}

}
