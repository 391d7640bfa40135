/*
 * Draws a NodeColorStyle as a label filled with its background colour and lettered in its
 * foreground colour, for both the drop-down list cells and the button face; one panel and one
 * label are reused for every value. The list path wraps the label in a panel that shows selection
 * and focus, while the button path returns the bare label sized to the button.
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
 * ノードカラースタイルレンダラ。
 *
 */
public class NodeColorStyleRenderer extends JPanel
		implements ListCellRenderer, SelectedValueButtonRenderer
{
	private static final long serialVersionUID = 1L;
	
	/** サーフェスのマージン。 */
	private static final int SURFACE_MARGIN = 8;

	/** ラベル。 */
	private JLabel label;

	/**
	 * Rejects null and any value that is not a NodeColorStyle with IllegalArgumentException; the
	 * box uses it to read its selection.
	 */
	public static NodeColorStyle getStyleFromValue(Object value)
	{
		if (value == null)
			throw new IllegalArgumentException();
		if (! (value instanceof NodeColorStyle))
			throw new IllegalArgumentException();
		return (NodeColorStyle)value;
	}

	public NodeColorStyleRenderer()
	{
		setLayout(new BorderLayout());
		setOpaque(true);
		this.label = new JLabel();
		label.setOpaque(true);
		setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));
		add(label, BorderLayout.CENTER);
	}
	
	
// 実装(ListCellRenderer)
	
	@Override
	public Component getListCellRendererComponent(JList list, Object value,
			int index, boolean isSelected, boolean cellHasFocus)
	{
		initLabel(value);
		
		// Selected cells paint the panel in the system highlight colour around the label;
		// unselected cells leave the panel transparent.
		if (isSelected)
		{
			setOpaque(true);
			setBackground(SystemColor.textHighlight);
		}
		else
		{
			setOpaque(false);
		}
		
		// A focused cell swaps the 4-pixel empty border for a 1-pixel orange line plus 3 pixels,
		// keeping the same outer size.
		if (cellHasFocus)
		{
			this.setBorder(new CompoundBorder(
					BorderFactory.createLineBorder(Color.orange),
					BorderFactory.createEmptyBorder(3, 3, 3, 3)));
		}
		else
		{
			this.setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));
		}
		
		return this;
	}
	
	
// 実装(SelectedValueButtonRenderer)

	/*
	 * (非 Javadoc)
	 * @see jp.drarelor.tarp.desktop.ui.SelectedValueButtonRenderer#getButtonRendererComponent(jp.drarelor.tarp.desktop.ui.SelectedValueButton, java.lang.Object, java.awt.Rectangle)
	 */
	@Override
	public Component getButtonRendererComponent(SelectedValueButton button, Object value,
			Rectangle r)
	{
		// The label is the button area less SURFACE_MARGIN on each axis: 120 x 24 becomes 112 x
		// 16, while a side of 8 or less is kept as is.
		Dimension size = r.getSize();
		if (size.width > SURFACE_MARGIN)
			size.width = size.width - SURFACE_MARGIN;
		if (size.height > SURFACE_MARGIN)
			size.height = size.height - SURFACE_MARGIN;
		
		this.label.setMaximumSize(size);
		this.label.setMinimumSize(size);
		this.label.setPreferredSize(size);
		
		// With no style chosen, a fixed placeholder text is shown on a transparent, borderless
		// label.
		if (value == null)
		{
			this.label.setText("\u6307\u5B9A\u306A\u3057");
			this.label.setOpaque(false);
			this.label.setBorder(BorderFactory.createEmptyBorder());
			return this.label;
		}
		
		initLabel(value);
		this.label.setOpaque(true);

		return this.label;
	}

	private void initLabel(Object value)
	{
        if (value == null)
        	throw new IllegalArgumentException();
        NodeColorStyle col = getStyleFromValue(value);
		if (col.getName() == null)
			label.setText("  ");
		else
			this.label.setText(col.getName());
		
		// -1 marks an unset colour, drawn as a white background or black text; other values are
		// passed to Color as RGB.
		if (col.getBackground() == -1)
			this.label.setBackground(Color.white);
		else
			this.label.setBackground(new Color(col.getBackground()));

		if (col.getForeground() == -1)
			this.label.setForeground(Color.black);
		else
			this.label.setForeground(new Color(col.getForeground()));
		
		this.label.setBorder(new CompoundBorder(
            	BorderFactory.createLineBorder(Color.darkGray),
            	BorderFactory.createEmptyBorder(1, 1, 1, 1)));
	}

}
