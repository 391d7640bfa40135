/*
 * Placeholder listener: every action event shows an alert over the owning frame saying that the
 * function is not available.
 */
package jp.drarelor.widget.sample;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import jp.drarelor.widget.WidgetMaker;

public class NopActionListener implements ActionListener {
	private SampleFrame parent;

	public NopActionListener(SampleFrame frame) {
		parent = frame;
	}

	public void actionPerformed(ActionEvent e) {
		WidgetMaker.alert(parent, "この機能はご利用できません。");
	}
}

/* end of class NopActionListener */
