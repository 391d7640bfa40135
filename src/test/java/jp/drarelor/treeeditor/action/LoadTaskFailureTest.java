/*
 * Writes plain text to a .zte file and loads it through LoadTask inside ProgressDialog. A helper
 * thread meanwhile finds the error JOptionPane, waits, and presses OK. Finally the test checks
 * that the task did not open the file.
 */
package jp.drarelor.treeeditor.action;

import static org.fest.swing.finder.JOptionPaneFinder.findOptionPane;
import static org.junit.Assert.assertFalse;

import java.io.File;
import java.io.FileWriter;

import jp.drarelor.tarp.desktop.ui.ProgressDialog;
import jp.drarelor.treeeditor.NullUpdateServiceLoader;
import jp.drarelor.treeeditor.TreeEditor;
import jp.drarelor.treeeditor.TreeEditorFrame;

import org.fest.swing.core.BasicRobot;
import org.fest.swing.core.Robot;
import org.fest.swing.fixture.JOptionPaneFixture;
import org.junit.Test;

/**
 * A file that fails to load: LoadTask's message must close with OK and the task must end,
 * even after ProgressDialog's half-second timer has fired under the message.
 */
public class LoadTaskFailureTest {
	/**
	 * The 30 second timeout turns a hang, such as a message that cannot be closed, into a failure.
	 */
	@Test(timeout = 30000)
	public void brokenFileShowsMessageAndEnds() throws Exception {
		File broken = File.createTempFile("broken", ".zte");
		broken.deleteOnExit();
		FileWriter w = new FileWriter(broken);
		w.write("not a zip");
		w.close();
		NullUpdateServiceLoader loader = new NullUpdateServiceLoader();
		TreeEditorFrame frame = TreeEditor.createNewFrame(loader, loader);
		LoadTask task = new LoadTask(LoadTask.MODE_START_FRAME, frame, broken.getPath(), null);
		final Robot robot = BasicRobot.robotWithCurrentAwtHierarchy();
		// The OK click must come from a separate thread because ProgressDialog.start keeps the
		// test thread until the task ends.
		Thread ok = new Thread() {
			public void run() {
				JOptionPaneFixture pane = findOptionPane().withTimeout(10000).using(robot);
				robot.waitForIdle();
				try {
					Thread.sleep(1000); // past ProgressDialog's 500 ms popup delay
				} catch (InterruptedException e) {
					return;
				}
				pane.okButton().click();
			}
		};
		ok.start();
		try {
			// The test relies on start returning only after the task has finished. The finally
			// releases the robot even when start throws.
			new ProgressDialog(frame).start(task);
		} finally {
			robot.cleanUp();
		}
		assertFalse(task.isOpened());
		frame.dispose();
	}
}
