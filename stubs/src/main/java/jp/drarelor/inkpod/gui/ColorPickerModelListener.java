// Stand-in for jp.drarelor.inkpod.gui.ColorPickerModelListener of the maker's Inkpod GUI library (not published).
package jp.drarelor.inkpod.gui;

import java.util.EventListener;

/**
 * Listens to changes of a RecentColorPickerModel.
 */
public interface ColorPickerModelListener extends EventListener {

	void itemInserted(ColorPickerModelEvent ev);

	void itemRemoved(ColorPickerModelEvent ev);
}
