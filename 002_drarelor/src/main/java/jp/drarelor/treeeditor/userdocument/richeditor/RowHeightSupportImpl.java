/*
 * Extends RowHeightSupport by remembering the component its caret was installed on, so hasFocused
 * reports false until installCaret has run and afterwards follows that component's keyboard focus.
 */
package jp.drarelor.treeeditor.userdocument.richeditor;

import javax.swing.text.JTextComponent;

import jp.drarelor.treeeditor.ui.RowHeightSupport;

/**
 * リッチエディタの行間機能です。
 * エディタにフォーカスがないときのカーソル移動は、範囲選択をせずに位置の設定とします。
 */
public class RowHeightSupportImpl extends RowHeightSupport {

	private JTextComponent target;

	public RowHeightSupportImpl() {
		this.target = null;
	}

	@Override
	public void installCaret(JTextComponent target) {
		super.installCaret(target);
		this.target = target;
	}

	@Override
	protected boolean hasFocused() {
		return target != null && target.hasFocus();
	}
}
