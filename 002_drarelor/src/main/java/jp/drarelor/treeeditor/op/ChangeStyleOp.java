/*
 * Undoable style change holding one DocumentStyle and, whenever the base class asks for
 * updateStyle, copying that style into the given editor model through copyStyle.
 */
package jp.drarelor.treeeditor.op;

import jp.drarelor.treeeditor.TreeEditorModel;
import jp.drarelor.treeeditor.config.DocumentStyle;

/**
 * スタイル変更操作
 */
public class ChangeStyleOp extends AbstractChangeStyleOp {
	/** 操作名 */
	public static final String NAME = "スタイルの変更";

	private DocumentStyle style;

	/**
	 * コンストラクタ
	 *
	 * @param model エディタモデル
	 * @param style スタイル
	 */
	public ChangeStyleOp(
		final TreeEditorModel model, final DocumentStyle style) {
		super(NAME, model);
		// A null style is rejected at construction rather than at the first update.
		if (style == null) {
			throw new IllegalArgumentException();
		}
		this.style = style;
	}

	@Override
	protected void updateStyle(final TreeEditorModel model) {
		if (model == null) {
			throw new IllegalArgumentException();
		}
		copyStyle(model, this.style);
	}

}
