/*
 * Changes the background of one metadata cell, picked by metadataIndex, by supplying the read and
 * write hooks that ChangeBackgroundOp applies to the node reached through a TreeNodePath.
 */
package jp.drarelor.treeeditor.op;

import jp.drarelor.treeeditor.Metadata;
import jp.drarelor.treeeditor.TreeNode;

/**
 * メタデータのセルの背景色を変更する操作。
 *
 */
public class ChangeMetadataBackgroundOp extends ChangeBackgroundOp {

	private int metadataIndex;

	/**
	 * 背景色を変更する操作を構築します。
	 */
	public ChangeMetadataBackgroundOp (TreeNode target, int metadataIndex,
					Integer newValue, Integer oldValue) {
		super(target, newValue, oldValue);
		this.metadataIndex = metadataIndex;
	}

	@Override
	protected int getBackground(TreeNodePath model) {
		return model.getNode().getMetadata(this.metadataIndex).getBackground();
	}


	@Override
	protected void setBackground(TreeNodePath model, int value) {
		// The entry is changed and then stored back with setMetadata; both hooks expect an entry
		// to exist at the index.
		TreeNode node = model.getNode();
		Metadata metadata = node.getMetadata(this.metadataIndex);
		metadata.setBackground(value);
		node.setMetadata(this.metadataIndex, metadata);
	}
}
