/*
 * Chooses the topic handle color of a document style, so JSHandleColor's reads and its
 * copy-and-submit setter act on that color alone.
 */
package jp.drarelor.treeeditor.js.model;

import jp.drarelor.treeeditor.TreeEditorModel;
import jp.drarelor.treeeditor.config.DocumentStyle;
import jp.drarelor.treeeditor.config.HandleColor;
import jp.drarelor.treeeditor.js.ToplevelObject;

/**
 * スクリプトから見たトピックのハンドル色。
 */
public class JSTopicHandleColor extends JSHandleColor {

	public JSTopicHandleColor(ToplevelObject owner, TreeEditorModel model) {
		super(owner, model);
	}

	@Override
	protected HandleColor getHandleColor(DocumentStyle style) {
		return style.getTopicHandleColor();
	}

	@Override
	protected void setHandleColor(DocumentStyle style, HandleColor color) {
		style.setTopicHandleColor(color);
	}
}
