package jp.drarelor.tarp.desktop;

import javax.swing.Action;

/**
 * This is just a marker to tell that the Action is a toggle.
 */
public interface ToggleAction extends Action {
}
