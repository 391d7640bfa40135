/*
 * Chooses the text handle color of a document style, so JSHandleColor's reads and its
 * copy-and-submit setter act on that color alone.
 */
package jp.drarelor.treeeditor.js.model;

import jp.drarelor.treeeditor.TreeEditorModel;
import jp.drarelor.treeeditor.config.DocumentStyle;
import jp.drarelor.treeeditor.config.HandleColor;
import jp.drarelor.treeeditor.js.ToplevelObject;

/**
 * スクリプトから見たテキストのハンドル色。
 */
public class JSTextHandleColor extends JSHandleColor {

	public JSTextHandleColor(ToplevelObject owner, TreeEditorModel model) {
		super(owner, model);
	}

	@Override
	protected HandleColor getHandleColor(DocumentStyle style) {
		return style.getTextHandleColor();
	}

	@Override
	protected void setHandleColor(DocumentStyle style, HandleColor color) {
		style.setTextHandleColor(color);
	}
}
