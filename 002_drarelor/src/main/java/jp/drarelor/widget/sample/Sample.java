/*
 * Entry point: selects the PLASTICXP theme, then creates the first SampleFrame through Application
 * and shows it at 800 by 600.
 */
package jp.drarelor.widget.sample;

import jp.drarelor.widget.Application;
import jp.drarelor.widget.WidgetMaker;

public class Sample extends Application<SampleFrame> {
	public Sample() {
		super(SampleFrame.class);
	}

	public static void main(String[] args) {
		WidgetMaker.selectThemes(WidgetMaker.PLASTICXP);

		Sample sample = new Sample();
		SampleFrame frame = sample.createWindow();
		frame.setSize(800, 600);
		frame.setVisible(true);
	}
}

/* end of class Sample */
