/*
 * Supplies the foreground and background color values of one metadata entry of a tree node,
 * reading them from the node on every request. The parent ColorProperties is passed to the base
 * class.
 */
package jp.drarelor.treeeditor.ui;

import jp.drarelor.treeeditor.TreeNode;

/**
 * メタデータが持つ色情報専用のオブジェクト.
 */
public class MetadataColorProperties
		extends AbstractColorProperties {

	/** オーナー. */
	private TreeNode node;

	/** オーナーが持つメタデータのインデックス. */
	private int metadataIndex;

	/**
	 * 指定したノードのカラープロパティを生成する.
	 * @param parent 親のカラープロパティ.
	 * @param node このカラープロパティのオーナー
	 * @param metadataIndex このオーナーが持つメタデータのインデックス
	 */
	public MetadataColorProperties(final ColorProperties parent,
			final TreeNode node, final int metadataIndex) {
		super(parent);

		// A node is required because both getters read from it.
		if (node == null) throw new IllegalArgumentException();

		this.node = node;
		this.metadataIndex = metadataIndex;
	}

	/** {@inheritDoc} */
	@Override
	protected int getForeground() {
		// The node's metadata entry is read on each call, so changes show without rebuilding this
		// object. The index itself is not checked here.
		return node.getMetadata(metadataIndex).getForeground();
	}

	/** {@inheritDoc} */
	@Override
	protected int getBackground() {
		return node.getMetadata(metadataIndex).getBackground();
	}
}
