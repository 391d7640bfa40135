/*
 * Main sample window and ApplicationWindow for Sample. The constructor loads config.xml, builds an
 * ApplicationWidgetMaker over it, and places the "default" menu bar and tool bar from it around a
 * text area; the sample actions reach the config through getWidgetMaker. It also holds the check
 * flag that CheckBoxAction flips and mirrors.
 */
package jp.drarelor.widget.sample;

import java.awt.BorderLayout;
import java.awt.Container;

import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import jp.drarelor.widget.Application;
import jp.drarelor.widget.ApplicationConfig;
import jp.drarelor.widget.ApplicationConfigException;
import jp.drarelor.widget.ApplicationConfigLoader;
import jp.drarelor.widget.ApplicationWidgetMaker;
import jp.drarelor.widget.ApplicationWindow;
import jp.drarelor.tarp.desktop.ui.ExceptionDialog;
import jp.drarelor.widget.event.WidgetMakerAdapter;
import jp.drarelor.widget.event.WidgetMakerEvent;

public class SampleFrame extends JFrame implements ApplicationWindow {
	private Application<SampleFrame> application;
	private ApplicationWidgetMaker widgetMaker;
	private boolean check = false;

	public SampleFrame(Application<SampleFrame> app) {
		application = app;

		// Any failure during setup, including a failed load, is shown in an ExceptionDialog;
		// widgetMaker stays null if the failure happened before it was assigned.
		try {
			ApplicationConfig config = ApplicationConfigLoader.getInstance().load(getClass(), "config.xml");

			widgetMaker = new ApplicationWidgetMaker(this, config);

			addWindowListener(new SampleFrameWindowAdapter(app, this));

			setJMenuBar(widgetMaker.createMenuBar("default"));
			Container cont = getContentPane();
			cont.setLayout(new BorderLayout());
			// With BorderLayout, the names "North" and "Center" pick the regions for the tool bar
			// and the main panel.
			cont.add("North", widgetMaker.createToolBar("default"));
			cont.add("Center", createMainPanel());

			widgetMaker.addWidgetMakerListener(new WidgetMakerAdapter() {
				public void widgetRestructed(WidgetMakerEvent e) {
					// After a rebuild the action object is fetched again by id and synced with
					// this frame's check flag, which lives in the frame and so survives the
					// rebuild.
					CheckBoxAction checkBoxAcion = (CheckBoxAction)widgetMaker.getActionObject("TEST_CHECKBOX");
					checkBoxAcion.updateStatus();
				}
			});

		} catch (ApplicationConfigException e) {
			new ExceptionDialog(this, e).setVisible(true);
		} catch (Throwable e) {
			new ExceptionDialog(this, e).setVisible(true);
		}
	}

	public Application<SampleFrame> getApplication() {
		return application;
	}

	public JComponent createMainPanel() {
		JTextArea textArea = new JTextArea();
		JScrollPane scrollPane = new JScrollPane(textArea);
		scrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
		return scrollPane;
	}

	public ApplicationWidgetMaker getWidgetMaker() {
		return widgetMaker;
	}

	public void toggleCheck() {
		if (check) {
			check = false;
		} else {
			check = true;
		}
	}

	public boolean isCheck() {
		return check;
	}

	/**
	 * 自身が編集中状態(ドキュメントの内容がセーブされていない状態)か否かを返す。
	 * @return 編集中状態ならtrueが返る。
	 */
	public boolean isEditFlag() {
		// Always false, so SampleFrameWindowAdapter closes this window without asking.
		return false;
	}

	/**
	 * ウィンドウを破棄する。
	 */
	public void disposeWindow() {
		dispose();
	}
}

/* end of class SampleFrame */
