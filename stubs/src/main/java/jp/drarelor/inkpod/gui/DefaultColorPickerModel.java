// Stand-in for jp.drarelor.inkpod.gui.DefaultColorPickerModel of the maker's Inkpod GUI library (not published).
package jp.drarelor.inkpod.gui;

import java.awt.Color;

/**
 * A fixed list of colours shown by a ColorPickerPanel.
 */
public class DefaultColorPickerModel {
	private Color[] colors;

	public DefaultColorPickerModel(Color[] colors) {
		this.colors = colors.clone();
	}

	public int getSize() {
		return colors.length;
	}

	public Color getColor(int index) {
		return colors[index];
	}
}
