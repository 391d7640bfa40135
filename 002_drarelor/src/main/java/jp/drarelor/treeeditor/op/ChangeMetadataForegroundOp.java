/*
 * Undoable change of the foreground colour of one metadata entry of a tree node; it plugs into the
 * foreground-change base by giving it a getter and setter that reach the entry at a fixed index.
 */
package jp.drarelor.treeeditor.op;

import jp.drarelor.treeeditor.Metadata;
import jp.drarelor.treeeditor.TreeNode;

/**
 * メタデータ前景色変更操作
 */
public class ChangeMetadataForegroundOp extends ChangeForegroundOp {
	private int metadataIndex;

	/**
	 * コンストラクタ
	 *
	 * @param target 変更対象ノード
	 * @param metadataIndex メタデータインデックス
	 * @param newValue 変更後の値
	 * @param oldValue 変更前の値
	 */
	public ChangeMetadataForegroundOp(
		final TreeNode target,
		final int metadataIndex,
		final Integer newValue,
		final Integer oldValue) {
		super(target, newValue, oldValue);
		this.metadataIndex = metadataIndex;
	}

	@Override
	protected int getForeground(final TreeNodePath model) {
		return model.getNode().getMetadata(metadataIndex).getForeground();
	}

	@Override
	protected void setForeground(final TreeNodePath model, final int value) {
		TreeNode node = model.getNode();
		Metadata metadata = node.getMetadata(metadataIndex);
		metadata.setForeground(value);
		// Stores the changed Metadata back on the node at the same index.
		node.setMetadata(metadataIndex, metadata);
	}

}
