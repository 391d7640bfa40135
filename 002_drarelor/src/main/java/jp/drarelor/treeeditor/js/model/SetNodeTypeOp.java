/*
 * Binds SetValueOp to a node's type string, read with getNodeType and written with setNodeType;
 * both overrides reject a null node.
 */
package jp.drarelor.treeeditor.js.model;

import jp.drarelor.treeeditor.TreeNode;

/**
 * ノード種別設定操作。
 */
public class SetNodeTypeOp extends SetValueOp<String> {

	/**
	 * ノード種別設定操作を生成する。
	 *
	 * @param node 対象ノード
	 * @param value 設定する値
	 */
	public SetNodeTypeOp(final TreeNode node, final String value) {
		super(node, value);
	}

	@Override
	protected String getValue(final TreeNode node) {
		if (node == null) {
			throw new IllegalArgumentException();
		}
		return node.getNodeType();
	}

	@Override
	protected void setValue(final TreeNode node, final String value) {
		if (node == null) {
			throw new IllegalArgumentException();
		}
		node.setNodeType(value);
	}

}
