/*
 * Exposes one of a document style's handle colors to scripts; subclasses choose which one through
 * getHandleColor and setHandleColor. Getters read from the model's current style. The setter
 * copies the style and the chosen color, changes the copy and submits a ChangeStyleOp with the new
 * style through the owner's operation handler.
 */
package jp.drarelor.treeeditor.js.model;

import java.awt.Color;

import jp.drarelor.treeeditor.TreeEditorModel;
import jp.drarelor.treeeditor.config.DocumentStyle;
import jp.drarelor.treeeditor.config.HandleColor;
import jp.drarelor.treeeditor.js.ToplevelObject;
import jp.drarelor.treeeditor.op.ChangeStyleOp;

/**
 * スクリプトから見た文書スタイルのハンドル色。
 */
public abstract class JSHandleColor {

	private ToplevelObject owner;
	private TreeEditorModel model;

	/**
	 * ハンドル色を生成する。
	 *
	 * @param owner スクリプト実行環境
	 * @param model 文書のモデル
	 */
	public JSHandleColor(ToplevelObject owner, TreeEditorModel model) {
		if (owner == null || model == null) {
			throw new IllegalArgumentException();
		}
		this.owner = owner;
		this.model = model;
	}

	/**
	 * スタイルから対象のハンドル色を返す。
	 * @param style 文書スタイル
	 * @return ハンドル色
	 */
	protected abstract HandleColor getHandleColor(DocumentStyle style);

	/**
	 * スタイルに対象のハンドル色を設定する。
	 * @param style 文書スタイル
	 * @param color ハンドル色
	 */
	protected abstract void setHandleColor(DocumentStyle style, HandleColor color);

	public Color getBackground1() {
		return getHandleColor(this.model.getStyle()).getBackground1();
	}

	public void setBackground1(Color color) {
		// Copying both the style and the color keeps the model's current style unchanged until the
		// operation applies newStyle.
		DocumentStyle newStyle = this.model.getStyle().copy();
		HandleColor newColor = getHandleColor(newStyle).copy();
		newColor.setBackground1(color);
		setHandleColor(newStyle, newColor);
		ChangeStyleOp op = new ChangeStyleOp(this.model, newStyle);
		this.owner.getOwnerOp().executeAndAddOperation(op);
	}

	public Color getBackground2() {
		return getHandleColor(this.model.getStyle()).getBackground2();
	}

	public Color getBorder() {
		return getHandleColor(this.model.getStyle()).getBorder();
	}

	public Color getFaceHighlight() {
		return getHandleColor(this.model.getStyle()).getFaceHighlight();
	}

	public Color getFaceShadow() {
		return getHandleColor(this.model.getStyle()).getFaceShadow();
	}
}
