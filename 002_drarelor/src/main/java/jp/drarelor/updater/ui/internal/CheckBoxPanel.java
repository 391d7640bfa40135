/*
 * Builds a panel with a transparent check box on the west and a transparent label filling the
 * centre. Font, foreground and enabled state set on the panel are mirrored onto both children, so
 * a list or tree renderer can style the whole row by styling the panel alone. Text, icon,
 * selection and focus-painting setters forward to the matching child.
 */
package jp.drarelor.updater.ui.internal;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;

import javax.swing.Icon;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * チェックボックスとアイコン付きラベルを並べたパネル。
 * リストやツリーのセルレンダラ・エディタとして使用します。
 */
public class CheckBoxPanel extends JPanel {

	private JCheckBox checkBox;
	private JLabel label;

	public CheckBoxPanel() {
		super(new BorderLayout());
		checkBox = new JCheckBox();
		checkBox.setOpaque(false);
		label = new JLabel();
		label.setOpaque(false);
		add(checkBox, BorderLayout.WEST);
		add(label, BorderLayout.CENTER);
		// Re-applies the panel's own font and colour through the overrides now that both children
		// exist, so they start out matching the panel.
		setFont(getFont());
		setForeground(getForeground());
	}

	public JCheckBox getCheckBox() {
		return checkBox;
	}

	public JLabel getLabel() {
		return label;
	}

	public void setText(String text) {
		label.setText(text);
	}

	public void setIcon(Icon icon) {
		label.setIcon(icon);
	}

	public void setSelected(boolean selected) {
		checkBox.setSelected(selected);
	}

	public void setFocusPainted(boolean focusPainted) {
		checkBox.setFocusPainted(focusPainted);
	}

	@Override
	public void setFont(Font font) {
		super.setFont(font);
		// JPanel's constructor installs the look-and-feel font and colours before these fields are
		// assigned, so the null check skips the children during that call.
		if (checkBox != null) {
			checkBox.setFont(font);
			label.setFont(font);
		}
	}

	@Override
	public void setForeground(Color color) {
		super.setForeground(color);
		if (checkBox != null) {
			checkBox.setForeground(color);
			label.setForeground(color);
		}
	}

	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		checkBox.setEnabled(enabled);
		label.setEnabled(enabled);
	}
}
