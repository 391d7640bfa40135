/*
 * Draws NodeColorStyle values for both the popup list and the face of the selection button, using
 * one panel that wraps one shared label. initLabel copies a style's name and colors onto the
 * label, and each entry point then sets its own opacity and border. In the list, the panel itself
 * is returned; on the button, only the label is returned, sized to the button minus a margin.
 * Every non-null value must be a NodeColorStyle, or IllegalArgumentException is thrown.
 */
package jp.drarelor.treeeditor.action;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.SystemColor;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.ListCellRenderer;
import javax.swing.border.CompoundBorder;

import jp.drarelor.tarp.desktop.ui.SelectedValueButton;
import jp.drarelor.tarp.desktop.ui.SelectedValueButtonRenderer;
import jp.drarelor.treeeditor.config.NodeColorStyle;

/**
 * NodeColorStyle コンボボックス表示用のセルレンダラ。
 */
public class NodeColorStyleRenderer extends JPanel 
	implements ListCellRenderer, SelectedValueButtonRenderer {

	private static final long serialVersionUID = 1L;
	
	/**
	 * Pixels taken off the button's width and height so the label sits inside the button face.
	 */
	private static final int SURFACE_MARGIN = 8;

	/**
	 * Object 型パラメータを NodeColorStyle に変換する。
	 */
	public static NodeColorStyle getStyleFromValue(Object value) {
		// Rejects both null and non-NodeColorStyle values, so callers never receive null.
		if (value == null) {
			throw new IllegalArgumentException();
		}
		if (!(value instanceof NodeColorStyle)) {
			throw new IllegalArgumentException();
		}
		return (NodeColorStyle) value;
	}

	/**
	 * A single label is reused for every cell, so every call must reset its text, colors and
	 * border.
	 */
	private JLabel label;

	/**
	 * デフォルトコンストラクタ
	 */
	public NodeColorStyleRenderer() {
		super();
		setLayout(new BorderLayout());
		setOpaque(true);
		label = new JLabel();
		label.setOpaque(true);
		setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));
		add(label, BorderLayout.CENTER);
	}

	@Override
	public Component getListCellRendererComponent(JList list, Object value,
			int index, boolean isSelected, boolean cellHasFocus) {
		initLabel(value);

		// Unselected cells make the panel transparent, so only the label's own colors show.
		if (isSelected) {
			setOpaque(true);
			setBackground(SystemColor.textHighlight);
		} else {
			setOpaque(false);
		}
		
		// A focused cell gets a 1-pixel orange line plus 3 pixels of padding, which totals the
		// same 4-pixel inset as the unfocused border, so the label does not shift.
		if (cellHasFocus) {
			setBorder(new CompoundBorder(
					BorderFactory.createLineBorder(Color.orange, 1),
					BorderFactory.createEmptyBorder(3, 3, 3, 3)));
		} else {
			setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));
		}

		return this;
	}

	@Override
	public Component getButtonRendererComponent(SelectedValueButton button,
			Object value, Rectangle rect, boolean enabled) {
		// getSize returns a copy, so the caller's rectangle is not changed. Example: a 200x24
		// button gives a 192x16 label; a side of 8 pixels or less is left unchanged.
		Dimension size = rect.getSize();
		if (size.width > SURFACE_MARGIN) {
			size.width -= SURFACE_MARGIN;
		}
		if (size.height > SURFACE_MARGIN) {
			size.height -= SURFACE_MARGIN;
		}
		label.setMaximumSize(size);
		label.setMinimumSize(size);
		label.setPreferredSize(size);
		
		// Unlike the list, the button accepts null and shows "指定なし" on a transparent label without
		// a border.
		if (value == null) {
			label.setText("指定なし");
			label.setOpaque(false);
			label.setBorder(BorderFactory.createEmptyBorder());
			return label;
		}
		initLabel(value);
		label.setOpaque(true);
		return label;
	}

	/**
	 * 実際のラベル表示の設定を初期化する。
	 */
	private void initLabel(Object value) {
		if (value == null) {
			throw new IllegalArgumentException();
		}

		NodeColorStyle col = getStyleFromValue(value);
		// A nameless style shows two spaces, so the label keeps a text height and is not rendered
		// empty.
		if (col.getName() == null) {
			label.setText("  ");
		} else {
			label.setText(col.getName());
		}
		// A color of -1 means no color is set: white is used for the background and black for the
		// foreground. Any other value is read as a packed RGB int.
		if (col.getBackground() == -1) {
			label.setBackground(Color.white);
		} else {
			label.setBackground(new Color(col.getBackground()));
		}
		if (col.getForeground() == -1) {
			label.setForeground(Color.black);
		} else {
			label.setForeground(new Color(col.getForeground()));
		}
		label.setBorder(new CompoundBorder(
				BorderFactory.createLineBorder(Color.darkGray, 1),
				BorderFactory.createEmptyBorder(1, 1, 1, 1)));
	}

}
