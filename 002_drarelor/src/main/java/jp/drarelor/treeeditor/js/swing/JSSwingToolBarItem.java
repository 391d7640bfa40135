/*
 * Wraps a Swing button so scripts can read and change its label, tooltip, icon and keyboard
 * shortcut. Label and tooltip go straight to the button. The key, modifier and icon name are kept
 * in fields, and the getters answer from those fields. A shortcut is bound in the button's
 * focused-window input map under one fixed action name, and that action clicks the button.
 * Pressing the key anywhere in the focused window therefore acts like a click.
 */
package jp.drarelor.treeeditor.js.swing;

import java.awt.Image;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.ImageIcon;
import javax.swing.InputMap;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.KeyStroke;

import jp.drarelor.tarp.desktop.WidgetMaker;
import jp.drarelor.treeeditor.js.JSAppContext;
import jp.drarelor.treeeditor.js.JSToolBarItem;

/**
 * Swingのツールバーボタン用スクリプトエレメント。
 * キーを割り当てると、ウィンドウ内でそのキーが押されたときボタンを押す。
 */
public class JSSwingToolBarItem extends JSSwingComponent implements JSToolBarItem {

	/** キー割り当てで呼ぶ動作の名前。 */
	private static final String ACTION_CLICK = "jsToolBarItemClick";

	/** ラップされるボタン。 */
	private JButton button;

	/** 割り当てられたキー。 */
	private int key;

	/** 割り当てられた修飾キー。 */
	private int modifier;

	/** アイコンのリソース名。 */
	private String icon;

	/**
	 * コンストラクタ。
	 *
	 * @param owner 所属するウィンドウ
	 * @param button ラップされるボタン
	 */
	public JSSwingToolBarItem(final JSAppContext owner, final JButton button) {
		super(owner, button);
		this.button = button;
	}

	@Override
	public String getText() {
		return this.button.getText();
	}

	@Override
	public void setText(final String text) {
		this.button.setText(text);
	}

	@Override
	public int getKey() {
		return this.key;
	}

	@Override
	public int getModifier() {
		return this.modifier;
	}

	@Override
	public void setKeyStroke(final int key, final int modifier) {
		// a key of 0 clears the binding
		InputMap map = this.button.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW);
		// The previous stroke is removed before the fields are overwritten, because the fields are
		// the only record of it; without this the old key would keep clicking the button.
		if (this.key != 0) {
			map.remove(KeyStroke.getKeyStroke(this.key, this.modifier));
		}
		this.key = key;
		this.modifier = modifier;
		if (key != 0) {
			map.put(KeyStroke.getKeyStroke(key, modifier), ACTION_CLICK);
			this.button.getActionMap().put(ACTION_CLICK, new AbstractAction() {
				private static final long serialVersionUID = 1L;

				@Override
				public void actionPerformed(final ActionEvent e) {
					button.doClick();
				}
			});
		}
	}

	@Override
	public String getTooltips() {
		return this.button.getToolTipText();
	}

	@Override
	public void setTooltips(final String tooltips) {
		this.button.setToolTipText(tooltips);
	}

	@Override
	public String getIcon() {
		return this.icon;
	}

	@Override
	public void setIcon(final String icon) {
		this.icon = icon;
		Image image = null;
		if (icon != null) {
			// The resource name is made absolute with a leading slash. When the name is null, or
			// the lookup yields null, the icon is cleared rather than left showing an older image.
			image = WidgetMaker.getImage(this.button, "/" + icon);
		}
		if (image != null) {
			this.button.setIcon(new ImageIcon(image));
		} else {
			this.button.setIcon(null);
		}
	}
}
