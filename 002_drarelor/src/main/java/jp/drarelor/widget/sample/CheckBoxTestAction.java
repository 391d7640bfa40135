/*
 * Check box style action that flips a per-instance flag on each invocation and stores it under the
 * "selected" property, starting from false.
 */
package jp.drarelor.widget.sample;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

public class CheckBoxTestAction extends AbstractAction {
	private boolean selected = false;

	public CheckBoxTestAction(SampleFrame frame) {
	}

	public void actionPerformed(ActionEvent e) {
		selected = !selected;
		putValue("selected", selected);
	}
}

/* end of class CheckBoxTestAction */
