/*
 * Undoable change of a node's selection flag as a value change on the node's path; the getter and
 * setter below use isSelected and setSelected on the node.
 */
package jp.drarelor.treeeditor.op;

import jp.drarelor.tarp.desktop.op.ChangeValueOperation;
import jp.drarelor.treeeditor.TreeNode;

/**
 * 選択状態を変更する操作
 */
public class ChangeSelectionOp
	extends ChangeValueOperation<TreeNodePath, Boolean> {

	/**
	 * コンストラクタ
	 *
	 * @param target 変更対象ノード
	 * @param newValue 変更後の値
	 * @param oldValue 変更前の値
	 */
	public ChangeSelectionOp(
		final TreeNode target,
		final Boolean newValue,
		final Boolean oldValue) {
		super("チェックの変更", OpUtils.getPath(target), newValue, oldValue);
	}

	@Override
	protected Boolean getValue(TreeNodePath model) {
		TreeNode node = model.getNode();
		return node.isSelected();
	}

	@Override
	protected void setValue(TreeNodePath model, Boolean value) {
		TreeNode node = model.getNode();
		// Unboxes the Boolean, so a null value would throw here.
		node.setSelected(value);
	}

}
