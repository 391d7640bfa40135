/*
 * Shows a fixed "feature unavailable" alert over the injected parent frame whenever its action
 * fires.
 */
package jp.drarelor.tarp.desktop.sample;

import java.awt.event.ActionEvent;

import jp.drarelor.tarp.desktop.WidgetMaker;

public class NopActionListener extends SampleActionListener {

	public NopActionListener() {
		super();
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		WidgetMaker.alert(parent, "この機能はご利用できません。");
	}
}
