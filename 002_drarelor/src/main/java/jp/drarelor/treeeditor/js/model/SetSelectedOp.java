/*
 * Binds SetValueOp to a node's selected state, read with isSelected and written with setSelected;
 * both overrides reject a null node.
 */
package jp.drarelor.treeeditor.js.model;

import jp.drarelor.treeeditor.TreeNode;

/**
 * 選択状態設定操作。
 */
public class SetSelectedOp extends SetValueOp<Boolean> {

	/**
	 * 選択状態設定操作を生成する。
	 *
	 * @param node 対象ノード
	 * @param value 設定する値
	 */
	public SetSelectedOp(final TreeNode node, final Boolean value) {
		super(node, value);
	}

	@Override
	protected Boolean getValue(final TreeNode node) {
		if (node == null) {
			throw new IllegalArgumentException();
		}
		return node.isSelected();
	}

	@Override
	protected void setValue(final TreeNode node, final Boolean value) {
		if (node == null) {
			throw new IllegalArgumentException();
		}
		node.setSelected(value);
	}

}
