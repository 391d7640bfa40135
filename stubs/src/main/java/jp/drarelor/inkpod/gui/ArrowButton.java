// Stand-in for jp.drarelor.inkpod.gui.ArrowButton of the maker's Inkpod GUI library (not published).
package jp.drarelor.inkpod.gui;

import javax.swing.SwingConstants;
import javax.swing.plaf.basic.BasicArrowButton;

/**
 * The downward arrow button that opens the list of a PushableListComboBox.
 */
public class ArrowButton extends BasicArrowButton {
	private static final long serialVersionUID = 1L;

	public ArrowButton() {
		super(SwingConstants.SOUTH);
		setFocusable(false);
	}
}
