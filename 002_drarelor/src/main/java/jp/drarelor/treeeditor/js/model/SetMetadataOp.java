/*
 * Sets one column's metadata on a node, the column fixed by the index given at construction;
 * getValue and setValue both use that index and reject a null node.
 */
package jp.drarelor.treeeditor.js.model;

import jp.drarelor.treeeditor.Metadata;
import jp.drarelor.treeeditor.TreeNode;

/**
 * ノードの一つの列（メタデータ）の設定操作。
 */
public class SetMetadataOp extends SetValueOp<Metadata> {

	private int index;

	/**
	 * 列の設定操作を生成する。
	 *
	 * @param node 対象ノード
	 * @param index 列の位置
	 * @param value 設定するメタデータ
	 */
	public SetMetadataOp(final TreeNode node, final int index, final Metadata value) {
		super(node, value);
		// Not range-checked here; a bad index fails only when the node is read or written.
		this.index = index;
	}

	@Override
	protected Metadata getValue(final TreeNode node) {
		if (node == null) {
			throw new IllegalArgumentException();
		}
		return node.getMetadata(this.index);
	}

	@Override
	protected void setValue(final TreeNode node, final Metadata value) {
		if (node == null) {
			throw new IllegalArgumentException();
		}
		node.setMetadata(this.index, value);
	}

}
