/*
 * Sample action that reloads the frame's ApplicationConfig in place through the loader singleton;
 * a read or parse failure is shown in an ExceptionDialog instead of propagating.
 */
package jp.drarelor.widget.sample;

import java.awt.event.ActionEvent;
import java.io.IOException;

import javax.swing.AbstractAction;

import jp.drarelor.tarp.desktop.config.xml.ParserException;
import jp.drarelor.widget.ApplicationConfig;
import jp.drarelor.widget.ApplicationConfigLoader;
import jp.drarelor.widget.ApplicationWidgetMaker;
import jp.drarelor.tarp.desktop.ui.ExceptionDialog;

public class ReloadConfigAction extends AbstractAction {
	private SampleFrame frame;

	public ReloadConfigAction(SampleFrame frame) {
		this.frame = frame;
	}

	public void actionPerformed(ActionEvent event) {
		ApplicationWidgetMaker widgetMaker = frame.getWidgetMaker();
		ApplicationConfig config = widgetMaker.getApplicationConfig();

		try {
			// The same config object taken from the widget maker is passed in; SampleFrame's
			// widgetRestructed handler re-syncs the check box action after a rebuild.
			ApplicationConfigLoader.getInstance().reload(config);

		} catch (IOException e) {
			new ExceptionDialog(frame, e).setVisible(true);

		} catch (ParserException e) {
			new ExceptionDialog(frame, e).setVisible(true);
		}
	}
}

/* end of class ReloadConfigAction */
