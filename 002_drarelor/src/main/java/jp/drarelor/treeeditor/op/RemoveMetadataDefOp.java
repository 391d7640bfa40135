/*
 * Removes one column from a document style and each visited node's value in that column, keeping
 * what undo needs to restore both. execute drops the definition captured at construction,
 * executeDo saves each node's value in valueMap before deleting it, and executeUndo shifts later
 * values right to reinsert it.
 */
package jp.drarelor.treeeditor.op;

import java.util.HashMap;

import jp.drarelor.treeeditor.Metadata;
import jp.drarelor.treeeditor.MetadataDef;
import jp.drarelor.treeeditor.TreeNode;
import jp.drarelor.treeeditor.config.DocumentStyle;

/**
 * カラムを削除するオペレーション。
 */
public class RemoveMetadataDefOp extends AbstractMetadataDefOp {
	/** 操作の名前 */
	private static final String NAME = "カラムの削除";
	
	/** カラムのインデックス */
	private int targetIndex;
	
	/** 対象となるカラム */
	private MetadataDef metadataDef;
	
	/** カラムの値を保存するためのマップ */
	private HashMap<TreeNode, Metadata> valueMap;

	/**
	 * カラムを削除するオペレーション。
	 * 
	 * @param style スタイル
	 * @param targetIndex カラムのインデックス
	 * @param rootNode ルートノード
	 */
	public RemoveMetadataDefOp(DocumentStyle style, int targetIndex, TreeNode rootNode) {
		super(NAME, style, rootNode);
		this.targetIndex = targetIndex;
		
		// Fetched once here, so every run removes this same definition object; targetIndex must be
		// a valid index into getMetadataDefs().
		metadataDef = style.getMetadataDefs()[targetIndex];
		
		valueMap = new HashMap<TreeNode, Metadata>();
	}
	
	/** {@inheritDoc} */
	@Override
	protected void execute(DocumentStyle style) {
		if (style == null) {
			throw new IllegalArgumentException();
		}
		style.removeMetadataDef(metadataDef);
	}

	/** {@inheritDoc} */
	@Override
	protected void executeDo(TreeNode node) {
		if (node == null) {
			throw new IllegalArgumentException();
		}
		
		Metadata mt = node.getMetadata(targetIndex);
		valueMap.put(node, mt);
		node.removeMetadata(targetIndex);
	}

	/** {@inheritDoc} */
	@Override
	protected void executeUndo(TreeNode node) {
		if (node == null) {
			throw new IllegalArgumentException();
		}
		
		if (!valueMap.containsKey(node)) {
			return;
		}
		
		Metadata value = valueMap.get(node);
		// Dropping the entry keeps only pending values, so a later executeDo records the node
		// afresh.
		valueMap.remove(node);
		
		// 一つ後ろの値を設定していく。
		for (int i = getColumnCount() - 1; i >= targetIndex + 1; i--) {
			// Example: targetIndex 1 with 3 columns copies index 1 into 2, then the saved value
			// fills index 1; walking downward copies each value before it is overwritten.
			node.setMetadata(i, node.getMetadata(i - 1));
		}
		
		node.setMetadata(targetIndex, value);
	}
}
