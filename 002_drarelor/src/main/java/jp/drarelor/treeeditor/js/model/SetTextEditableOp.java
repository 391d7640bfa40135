/*
 * Binds SetValueOp to whether a node's text can be edited, read with isTextEditable and written
 * with setTextEditable; both overrides reject a null node.
 */
package jp.drarelor.treeeditor.js.model;

import jp.drarelor.treeeditor.TreeNode;

/**
 * テキスト編集可否設定操作。
 */
public class SetTextEditableOp extends SetValueOp<Boolean> {

	/**
	 * テキスト編集可否設定操作を生成する。
	 *
	 * @param node 対象ノード
	 * @param value 設定する値
	 */
	public SetTextEditableOp(final TreeNode node, final Boolean value) {
		super(node, value);
	}

	@Override
	protected Boolean getValue(final TreeNode node) {
		if (node == null) {
			throw new IllegalArgumentException();
		}
		return node.isTextEditable();
	}

	@Override
	protected void setValue(final TreeNode node, final Boolean value) {
		if (node == null) {
			throw new IllegalArgumentException();
		}
		node.setTextEditable(value);
	}

}
