/*
 * Replaces the column definition at targetIndex in a DocumentStyle with the given MetadataDef. The
 * name, owner and root node are handed to AbstractMetadataDefOp, which calls execute with a style.
 */
package jp.drarelor.treeeditor.op;

import jp.drarelor.treeeditor.MetadataDef;
import jp.drarelor.treeeditor.TreeNode;
import jp.drarelor.treeeditor.config.DocumentStyle;

/**
 * メタデータ項目の定義を変更する操作です。
 *
 */
public class ChangeMetadataDefOp extends AbstractMetadataDefOp {

	private static final String NAME = "カラムの変更";
	private MetadataDef metadataDef;
	private int targetIndex;

	/**
	 * コンストラクタ。
	 */
	public ChangeMetadataDefOp(DocumentStyle owner, MetadataDef metadataDef,
					int targetIndex, TreeNode rootNode) {
		super(NAME, owner, rootNode);
		// A null definition is rejected when the operation is built, not when it runs.
		if (metadataDef == null) throw new IllegalArgumentException();
		this.metadataDef = metadataDef;
		this.targetIndex = targetIndex;
	}

	@Override
	protected void execute(DocumentStyle style) {
		if (style == null) throw new IllegalArgumentException();
		style.updateMetadataDef(this.targetIndex, this.metadataDef);
	}
}
