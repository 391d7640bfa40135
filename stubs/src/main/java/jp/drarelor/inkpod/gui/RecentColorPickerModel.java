// Stand-in for jp.drarelor.inkpod.gui.RecentColorPickerModel of the maker's Inkpod GUI library (not published).
package jp.drarelor.inkpod.gui;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;

import javax.swing.event.EventListenerList;

/**
 * The most recently chosen colours, newest first, at most MAX_SIZE of them.
 */
public class RecentColorPickerModel {

	public static final int MAX_SIZE = 12;

	private static RecentColorPickerModel instance = null;

	private List<Color> colors = new ArrayList<Color>();
	private EventListenerList listeners = new EventListenerList();

	/**
	 * @return the model shared by the application
	 */
	public static synchronized RecentColorPickerModel getInstance() {
		if (instance == null) {
			instance = new RecentColorPickerModel();
		}
		return instance;
	}

	/**
	 * @return the colours as RGB values, newest first
	 */
	public List<Integer> getColors() {
		List<Integer> values = new ArrayList<Integer>();
		for (Color c : colors) {
			values.add(c.getRGB() & 0xFFFFFF);
		}
		return values;
	}

	/**
	 * Replaces the colours without notifying (used to restore a saved list).
	 */
	public void setColors(List<Integer> values) {
		colors.clear();
		for (Integer v : values) {
			if (colors.size() < MAX_SIZE) {
				colors.add(new Color(v.intValue()));
			}
		}
	}

	public int getSize() {
		return colors.size();
	}

	public Color getColor(int index) {
		return colors.get(index);
	}

	/**
	 * Puts a colour first; an equal colour already in the list moves, the oldest falls off when full.
	 */
	public void addColor(Color color) {
		Color c = new Color(color.getRGB() & 0xFFFFFF);
		int old = colors.indexOf(c);
		if (old == 0) {
			return;
		}
		if (old > 0) {
			colors.remove(old);
			fireRemoved(old, c);
		} else if (colors.size() >= MAX_SIZE) {
			int last = colors.size() - 1;
			fireRemoved(last, colors.remove(last));
		}
		colors.add(0, c);
		for (ColorPickerModelListener l : listeners.getListeners(ColorPickerModelListener.class)) {
			l.itemInserted(new ColorPickerModelEvent(this, 0, c));
		}
	}

	private void fireRemoved(int index, Color c) {
		for (ColorPickerModelListener l : listeners.getListeners(ColorPickerModelListener.class)) {
			l.itemRemoved(new ColorPickerModelEvent(this, index, c));
		}
	}

	public void addColorPickerModelListener(ColorPickerModelListener l) {
		listeners.add(ColorPickerModelListener.class, l);
	}

	public void removeColorPickerModelListener(ColorPickerModelListener l) {
		listeners.remove(ColorPickerModelListener.class, l);
	}
}
