/*
 * Compact button with a one-character label and a tooltip; because it is not focusable, clicking
 * it leaves keyboard focus where it was.
 */
package jp.drarelor.treeeditor.ui;

import java.awt.Insets;

import javax.swing.JButton;

/**
 * ホイスト表示を閉じるボタン.
 */
public class CloseHoistButton extends JButton
{

	private static final long serialVersionUID = 1L;

	public CloseHoistButton()
	{
		super("\u00d7");
		setToolTipText("\u30db\u30a4\u30b9\u30c8\u3092\u9589\u3058\u308b");
		setMargin(new Insets(0, 2, 0, 2));
		setFocusable(false);
	}

}
