/*
 * Exposes one column definition of a document style to scripts by position. Reads go to the
 * style's current definition at that index. Each write clones the definition, changes the clone
 * and submits it as a ChangeMetadataDefOp through the owner's operation handler, so the live
 * definition is never altered directly.
 */
package jp.drarelor.treeeditor.js.model;

import jp.drarelor.treeeditor.MetadataDef;
import jp.drarelor.treeeditor.config.DocumentStyle;
import jp.drarelor.treeeditor.js.ToplevelObject;
import jp.drarelor.treeeditor.op.ChangeMetadataDefOp;

/**
 * スクリプトから見た列の見出し（メタデータ定義）。
 */
public class JSColumnHeader {

	private ToplevelObject owner;
	private DocumentStyle style;
	private int index;

	/**
	 * 列の見出しを生成する。
	 *
	 * @param owner スクリプト実行環境
	 * @param style 文書スタイル
	 * @param index 列の位置
	 */
	public JSColumnHeader(ToplevelObject owner, DocumentStyle style, int index) {
		if (owner == null || style == null) {
			throw new IllegalArgumentException();
		}
		this.owner = owner;
		this.style = style;
		this.index = index;
	}

	public String getText() {
		return getCore().getName();
	}

	public void setText(String text) {
		if (text == null) {
			throw new IllegalArgumentException();
		}
		MetadataDef def = getCore().clone();
		def.setName(text);
		change(def);
	}

	public boolean isTextEditable() {
		return getCore().isTextEditable();
	}

	public void setTextEditable(boolean editable) {
		MetadataDef def = getCore().clone();
		def.setTextEditable(editable);
		change(def);
	}

	/**
	 * 列の定義を返す。
	 * @return 列の定義
	 */
	public MetadataDef getCore() {
		// Fetched on every call, so later changes to the style are seen; an index past the array
		// throws ArrayIndexOutOfBoundsException.
		return this.style.getMetadataDefs()[this.index];
	}

	private void change(MetadataDef def) {
		ChangeMetadataDefOp op = new ChangeMetadataDefOp(this.style, def, this.index, null);
		this.owner.getOwnerOp().executeAndAddOperation(op);
	}
}
