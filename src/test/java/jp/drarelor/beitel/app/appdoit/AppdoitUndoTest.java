/*
 * Runs a script from the appdoit window with its 実行 button and checks that it adds a child node to
 * the document, then that a single undo on the frame's context removes it again. It reuses
 * AppdoitTest's fixture by delegating setUp and tearDown to it and reading its window field
 * through reflection.
 */
package jp.drarelor.beitel.app.appdoit;

import java.lang.reflect.Field;

import javax.swing.JButton;

import jp.drarelor.treeeditor.TreeEditorFrame;
import jp.drarelor.treeeditor.TreeNode;

import junit.framework.TestCase;

import org.fest.swing.core.GenericTypeMatcher;
import org.fest.swing.edt.GuiActionRunner;
import org.fest.swing.edt.GuiTask;
import org.fest.swing.fixture.FrameFixture;
import org.fest.swing.fixture.JTextComponentFixture;

/** appdoit の「実行」: 文書を変えるスクリプトが動き、その変更が一度の「元に戻す」で戻る。 */
public class AppdoitUndoTest extends TestCase {

	private AppdoitTest app = new AppdoitTest();

	protected void setUp() throws Exception {
		app.setUp();
	}

	protected void tearDown() {
		app.tearDown();
	}

	public void testRunIsOneUndoableOperation() throws Exception {
		// AppdoitTest's window field is private, so setAccessible is needed before get can read
		// it.
		Field field = AppdoitTest.class.getDeclaredField("window");
		field.setAccessible(true);
		FrameFixture window = (FrameFixture)field.get(app);
		final TreeEditorFrame frame = (TreeEditorFrame)window.target;
		final TreeNode root = frame.getRootNode();
		// The count is taken before the script runs so each step can be checked against it: for
		// example 3 children before, 4 after 実行 with the new one at index 3, and 3 again after
		// undo.
		final int count = root.getChildrenCount();
		AppdoitTest.testScriptExecution(window, new AppdoitTest.ScriptTest() {
			public void test(FrameFixture window, FrameFixture appdoitFrame, JTextComponentFixture codeEditor) throws Exception {
				codeEditor.target.setText("var node = document.createTreeNode('');"
						+ "document.rootNode.appendChild(node); node.text = 'appdoit';");
				appdoitFrame.button(new GenericTypeMatcher<JButton>(JButton.class) {
					protected boolean isMatching(JButton button) {
						return button.getText().equals("実行");
					}}).click();
				assertEquals(count + 1, root.getChildrenCount());
				assertEquals("appdoit", root.getChild(count).getText());
				GuiActionRunner.execute(new GuiTask() {
					protected void executeInEDT() {
						frame.getContext().undo();
					}});
				assertEquals(count, root.getChildrenCount());
			}});
	}
}
