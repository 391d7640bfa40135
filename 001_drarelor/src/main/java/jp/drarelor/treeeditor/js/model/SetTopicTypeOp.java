package jp.drarelor.treeeditor.js.model;

import jp.drarelor.treeeditor.TreeNode;

/**
 * トピック種別設定操作。
 */
public class SetTopicTypeOp extends SetValueOp<Integer> {
	
	/**
	 * トピック種別設定を生成する。
	 * 
	 * @param node 対象ノード
	 * @param value 設定する値のオブジェクト
	 */
	public SetTopicTypeOp(final TreeNode node, final Integer value) {
		super(node, value);
	}

	/* (非 Javadoc)
	 * @see  jp.drarelor.treeeditor.js.model.SetValueOp#getValue(jp.drarelor.treeeditor.TreeNode)
	 */
	@Override
	protected Integer getValue(final TreeNode node) {
		if (node == null) {
			throw new IllegalArgumentException();
		}
		// Reads the node's current type. A null node is rejected here instead of being passed on
		// to the node call.
		return node.getType();
	}

	/* (非 Javadoc)
	 * @see  jp.drarelor.treeeditor.js.model.SetValueOp#setValue(jp.drarelor.treeeditor.TreeNode, java.lang.Object)
	 */
	@Override
	protected void setValue(final TreeNode node, final Integer value) {
		if (node == null) {
			throw new IllegalArgumentException();
		}
		// Only the node is checked. The value, including null, is handed to the node as given.
		node.setType(value);
	}

}
