// Stand-in for jp.drarelor.inkpod.gui.ColorPickerPanel of the maker's Inkpod GUI library (not published).
package jp.drarelor.inkpod.gui;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JPanel;

/**
 * A grid of colour chips; a click picks a colour and notifies the action listeners.
 */
public class ColorPickerPanel extends JPanel {
	private static final long serialVersionUID = 1L;

	private static final int GAP = 1;

	private DefaultColorPickerModel model;
	private int chipWidth;
	private int chipHeight;
	private int columns;
	private int rows;
	private int hover = -1;
	private Color selectedColor = null;

	/**
	 * @param model the colours, row by row
	 * @param chipWidth width of one chip in pixels
	 * @param chipHeight height of one chip in pixels
	 * @param columns chips per row
	 * @param rows number of rows
	 */
	public ColorPickerPanel(DefaultColorPickerModel model, int chipWidth, int chipHeight, int columns, int rows) {
		this.model = model;
		this.chipWidth = chipWidth;
		this.chipHeight = chipHeight;
		this.columns = columns;
		this.rows = rows;
		setOpaque(false);
		Dimension size = new Dimension(columns * (chipWidth + GAP) + GAP, rows * (chipHeight + GAP) + GAP);
		setPreferredSize(size);
		setMinimumSize(size);
		MouseAdapter mouse = new MouseAdapter() {
			@Override
			public void mouseMoved(MouseEvent e) {
				int i = indexAt(e.getX(), e.getY());
				if (i != hover) {
					hover = i;
					repaint();
				}
			}

			@Override
			public void mouseExited(MouseEvent e) {
				hover = -1;
				repaint();
			}

			@Override
			public void mouseReleased(MouseEvent e) {
				int i = indexAt(e.getX(), e.getY());
				if (i >= 0) {
					selectedColor = ColorPickerPanel.this.model.getColor(i);
					ActionEvent event = new ActionEvent(ColorPickerPanel.this, ActionEvent.ACTION_PERFORMED, "picked");
					for (ActionListener l : listenerList.getListeners(ActionListener.class)) {
						l.actionPerformed(event);
					}
				}
			}
		};
		addMouseListener(mouse);
		addMouseMotionListener(mouse);
	}

	private int indexAt(int x, int y) {
		int col = (x - GAP) / (chipWidth + GAP);
		int row = (y - GAP) / (chipHeight + GAP);
		if (x < GAP || y < GAP || col >= columns || row >= rows) {
			return -1;
		}
		int i = row * columns + col;
		return i < model.getSize() ? i : -1;
	}

	/**
	 * @return the colour picked last, or null
	 */
	public Color getSelectedColor() {
		return selectedColor;
	}

	public void addActionListener(ActionListener l) {
		listenerList.add(ActionListener.class, l);
	}

	public void removeActionListener(ActionListener l) {
		listenerList.remove(ActionListener.class, l);
	}

	@Override
	protected void paintComponent(Graphics g) {
		super.paintComponent(g);
		for (int i = 0; i < model.getSize() && i < columns * rows; i++) {
			int x = GAP + (i % columns) * (chipWidth + GAP);
			int y = GAP + (i / columns) * (chipHeight + GAP);
			g.setColor(model.getColor(i));
			g.fillRect(x, y, chipWidth, chipHeight);
			g.setColor(i == hover ? Color.orange : Color.gray);
			g.drawRect(x - (i == hover ? 1 : 0), y - (i == hover ? 1 : 0),
					chipWidth - 1 + (i == hover ? 2 : 0), chipHeight - 1 + (i == hover ? 2 : 0));
		}
	}
}
