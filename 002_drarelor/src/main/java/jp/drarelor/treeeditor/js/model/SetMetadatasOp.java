/*
 * Replaces a node's whole metadata array at once, read with getMetadatas and written with
 * setMetadatas; both overrides reject a null node.
 */
package jp.drarelor.treeeditor.js.model;

import jp.drarelor.treeeditor.Metadata;
import jp.drarelor.treeeditor.TreeNode;

/**
 * ノードの全ての列（メタデータ）の設定操作。
 */
public class SetMetadatasOp extends SetValueOp<Metadata[]> {

	/**
	 * 全ての列の設定操作を生成する。
	 *
	 * @param node 対象ノード
	 * @param value 設定するメタデータの並び
	 */
	public SetMetadatasOp(final TreeNode node, final Metadata[] value) {
		super(node, value);
	}

	@Override
	protected Metadata[] getValue(final TreeNode node) {
		if (node == null) {
			throw new IllegalArgumentException();
		}
		return node.getMetadatas();
	}

	@Override
	protected void setValue(final TreeNode node, final Metadata[] value) {
		if (node == null) {
			throw new IllegalArgumentException();
		}
		node.setMetadatas(value);
	}

}
