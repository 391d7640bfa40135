// Stand-in for jp.drarelor.inkpod.gui.ColorPickerModelEvent of the maker's Inkpod GUI library (not published).
package jp.drarelor.inkpod.gui;

import java.awt.Color;
import java.util.EventObject;

/**
 * A colour inserted into or removed from a RecentColorPickerModel.
 */
public class ColorPickerModelEvent extends EventObject {
	private static final long serialVersionUID = 1L;

	private int index;
	private Color color;

	public ColorPickerModelEvent(RecentColorPickerModel source, int index, Color color) {
		super(source);
		this.index = index;
		this.color = color;
	}

	public int getIndex() {
		return index;
	}

	public Color getColor() {
		return color;
	}
}
