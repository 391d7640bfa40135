/*
 * Undoable change of a node's type string, expressed as a value change on the node's path with the
 * getter and setter below.
 */
package jp.drarelor.treeeditor.op;

import jp.drarelor.tarp.desktop.op.ChangeValueOperation;
import jp.drarelor.treeeditor.TreeNode;

/**
 * ノードのタイプを変更する操作
 */
public class ChangeNodeTypeOp
	extends ChangeValueOperation<TreeNodePath, String> {

	/**
	 * コンストラクタ
	 *
	 * @param target 変更対象ノード
	 * @param newValue 変更後の値
	 * @param oldValue 変更前の値
	 */
	public ChangeNodeTypeOp(
		final TreeNode target,
		final String newValue,
		final String oldValue) {
		// The old value is supplied by the caller, as the tests do by reading getNodeType just
		// before construction.
		super("ノードタイプの変更", OpUtils.getPath(target), newValue, oldValue);
	}

	@Override
	protected String getValue(TreeNodePath model) {
		return model.getNode().getNodeType();
	}

	@Override
	protected void setValue(TreeNodePath model, String value) {
		TreeNode node = model.getNode();
		node.setNodeType(value);
	}

}
