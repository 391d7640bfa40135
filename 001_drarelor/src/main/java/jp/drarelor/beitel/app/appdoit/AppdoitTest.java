/*
 * Runs GUI tests of a script-editing frame that is opened from a tree editor frame, using FEST
 * fixtures that act on the Swing event thread. setUp copies a bundled zip into test-apps when it
 * is not yet expanded, expands it through an ApplicationManager task, then builds a
 * TreeEditorFrame through a Guice injector, registers the script startups with it and shows it.
 * testScriptExecution is the shared path: it opens the script frame from a menu, creates a new
 * script, hands the editor to a ScriptTest callback, then deletes the script and checks that the
 * row count dropped by one. The callbacks write script text, press the run button and read what
 * the script printed by attaching a fresh ByteArrayOutputStream to the stdout StreamProxy. The
 * steps are paced with fixed Thread.sleep pauses.
 */
package jp.drarelor.beitel.app.appdoit;

import com.google.inject.AbstractModule;
import com.google.inject.Guice;
import com.google.inject.Injector;

import java.awt.Dialog;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import javax.swing.JButton;
import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JMenuItem;
import javax.swing.JTable;
import javax.swing.JTextArea;

import jp.drarelor.tarp.desktop.ComponentMaker;
import jp.drarelor.tarp.desktop.WidgetMaker;
import jp.drarelor.tarp.desktop.ui.ProgressDialog;
import jp.drarelor.tarp.desktop.ui.Task;
import jp.drarelor.treeeditor.ApplicationManager;
import jp.drarelor.treeeditor.NullUpdateServiceLoader;
import jp.drarelor.treeeditor.TreeEditorContext;
import jp.drarelor.treeeditor.TreeEditorFrame;
import jp.drarelor.treeeditor.TreeEditorTest;
import jp.drarelor.treeeditor.TreeNodeDataManager;
import jp.drarelor.treeeditor.UpdateServiceLoader;
import jp.drarelor.treeeditor.UpdaterProperties;
import jp.drarelor.treeeditor.io.DefaultFrameInitializer;
import jp.drarelor.treeeditor.io.StreamProxy;
import jp.drarelor.treeeditor.js.ExtJSStartup;
import jp.drarelor.treeeditor.js.JSStartup;
import jp.drarelor.treeeditor.userdocument.richeditor.RichEditorTest;
import jp.drarelor.updater.UpdateService;
import jp.drarelor.updater.UpdateServiceConfig;

import junit.framework.TestCase;

import org.fest.swing.core.GenericTypeMatcher;
import org.fest.swing.core.MouseButton;
import org.fest.swing.edt.GuiActionRunner;
import org.fest.swing.edt.GuiQuery;
import org.fest.swing.fixture.DialogFixture;
import org.fest.swing.fixture.FrameFixture;
import org.fest.swing.fixture.JTableFixture;
import org.fest.swing.fixture.JTextComponentFixture;

public class AppdoitTest extends TestCase {
	
	/**
	 * Fixture for the main TreeEditorFrame. It is created in setUp and released in tearDown, and
	 * every test drives the UI through it.
	 */
	private FrameFixture window;
	
	/**
	 * Needs the main frame showing with the menu item below. The callback runs while the new
	 * script is selected and its editor already holds text. After the callback returns, the script
	 * is deleted and the row count is checked.
	 */
	public static void testScriptExecution(FrameFixture window, ScriptTest test) throws Exception {
		// Matches the menu item whose text equals the label exactly; a null item throws
		// IllegalArgumentException.
		window.menuItem(new GenericTypeMatcher<JMenuItem>(JMenuItem.class) {
			protected boolean isMatching(JMenuItem item) {
				if(item == null)
					throw new IllegalArgumentException();
				if(item.getText().equals("かんたんアプリケーション開発"))
					return true;
				return false;
			}
		}).click();
		
		// Poll until the appdoit frame is shown
		JFrame appdoitFrameObj = GuiActionRunner.execute(new GuiQuery<JFrame>() {
			// Runs on the event thread and scans every window on each pass, sleeping 500 ms
			// between passes. It returns the first showing JFrame whose title matches ignoring
			// case, and it has no other exit than an exception.
			protected JFrame executeInEDT() throws Throwable {
				while(true) {
					for(Window w : Window.getWindows()) {
						if(w instanceof JFrame) {
							JFrame frame = (JFrame)w;
							if(w.isShowing() && frame.getTitle().equalsIgnoreCase("appdoit"))
								return frame;
						}
					}
					Thread.sleep(500);
				}
			}
		});
		
		// Reuses the main fixture's robot so both fixtures share one input driver.
		FrameFixture appdoitFrame = new FrameFixture(window.robot, appdoitFrameObj);
		Thread.sleep(500);
		// Clicking the button whose text contains this label creates a script, which the table is
		// expected to select.
		appdoitFrame.button(new GenericTypeMatcher<JButton>(JButton.class) {
			protected boolean isMatching(JButton button) {
				if(button.getText().contains("新規作成"))
					return true;
				return false;
			}}).click();
		Thread.sleep(500);
		
		// The matcher accepts any JTable, so the lookup relies on the frame holding a single
		// table.
		JTableFixture scriptList = appdoitFrame.table(new GenericTypeMatcher<JTable>(JTable.class) {
			protected boolean isMatching(JTable table) {
				return true;
			}});
		// The script name is read from column 1 of the selected row, which must contain the
		// default new-script label.
		int newItemRow = scriptList.target.getSelectedRow();
		String scriptName = ((JTable)scriptList.target).getModel().getValueAt(newItemRow, 1).toString();
		assertTrue(scriptName.contains("新規スクリプト"));
		
		// The first JTextArea serves as the code editor, and a new script must already carry some
		// text.
		JTextComponentFixture codeEditor = appdoitFrame.textBox(new GenericTypeMatcher<JTextArea>(JTextArea.class){
			protected boolean isMatching(JTextArea arg0) {
				return true;
			}});
		assertTrue(codeEditor.target.getText().length() > 0);
		
		test.test(window, appdoitFrame, codeEditor);
		
		// Deletion records the row count, right-clicks the cell that shows the script name, picks
		// the delete menu item and confirms the dialog. After 1 s it expects one row fewer, for
		// example 5 rows down to 4.
		scriptList.focus();
		int oldCount = ((JTable)scriptList.target).getModel().getRowCount();
		scriptList.click(scriptList.cell(scriptName), MouseButton.RIGHT_BUTTON);
		Thread.sleep(100);
		appdoitFrame.menuItem(new GenericTypeMatcher<JMenuItem>(JMenuItem.class) {
				protected boolean isMatching(JMenuItem item) {
					if(item.getText().equals("削除"))
						return true;
					return false;
				}
			}).click();
		Thread.sleep(100);
		// Takes the confirmation dialog that the delete menu item opens.
		DialogFixture confirmDialog = appdoitFrame.dialog();
		confirmDialog.button(new GenericTypeMatcher<JButton>(JButton.class) {
			protected boolean isMatching(JButton button) {
				if(button.getText().contains("はい"))
					return true;
				return false;
			}}).click();
		Thread.sleep(1000);
		assertEquals(oldCount - 1, ((JTable)scriptList.target).getModel().getRowCount());
	}
	
	/**
	 * Opens the same frame but selects an existing script instead of creating one. It ends by
	 * returning focus to the main window and requiring that it is focused.
	 */
	public void testApps() throws Exception {
		window.menuItem(new GenericTypeMatcher<JMenuItem>(JMenuItem.class) {
			protected boolean isMatching(JMenuItem item) {
				if(item == null)
					throw new IllegalArgumentException();
				if(item.getText().equals("かんたんアプリケーション開発"))
					return true;
				return false;
			}
		}).click();
		
		// Poll until the appdoit frame is shown
		JFrame appdoitFrameObj = GuiActionRunner.execute(new GuiQuery<JFrame>() {
			protected JFrame executeInEDT() throws Throwable {
				while(true) {
					for(Window w : Window.getWindows()) {
						if(w instanceof JFrame) {
							JFrame frame = (JFrame)w;
							if(w.isShowing() && frame.getTitle().equalsIgnoreCase("appdoit"))
								return frame;
						}
					}
					Thread.sleep(500);
				}
			}
		});
		
		FrameFixture appdoitFrame = new FrameFixture(window.robot, appdoitFrameObj);
		Thread.sleep(500);
		JTableFixture scriptList = appdoitFrame.table(new GenericTypeMatcher<JTable>(JTable.class) {
			protected boolean isMatching(JTable table) {
				return true;
			}});
		// Selecting row 0 loads that script into the editor, so the expanded app must provide at
		// least one script.
		scriptList.selectRows(0);
		Thread.sleep(100);
		
		// Here the editor is looked up as a JEditorPane, while testScriptExecution looks for a
		// JTextArea.
		JTextComponentFixture codeEditor = appdoitFrame.textBox(new GenericTypeMatcher<JEditorPane>(JEditorPane.class){
			@Override
			protected boolean isMatching(JEditorPane arg0) {
				return true;
			}});
		assertTrue(codeEditor.target.getText().length() > 0);
		
		window.focus();
		window.requireFocused();
	}
	
	/**
	 * Checks only the create and delete round trip; the callback just validates its arguments.
	 */
	public void testNewScript() throws Exception {
		testScriptExecution(window, new ScriptTest() {
			@Override
			public void test(FrameFixture window, FrameFixture appdoitFrame, JTextComponentFixture richEditor) {
				if(window == null || richEditor == null)
					throw new IllegalArgumentException();
			}});
	}
	
	public void testNodeProperties() throws Exception {
		testScriptExecution(window, new ScriptTest() {
			@Override
			public void test(FrameFixture window, final FrameFixture appdoitFrame, JTextComponentFixture richEditor) throws Exception {
				if(window == null || richEditor == null)
					throw new IllegalArgumentException();
				
				// Each run gets its own buffer on the stdout proxy and removes it afterwards, so
				// every assertion sees only that run's output.
				StreamProxy proxy = StreamProxy.getStdoutProxy();
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				proxy.addOutput(out);
				
				richEditor.focus();
				// Ctrl+A then Delete clears the editor through keystrokes, and setText then puts
				// in the exact script without simulated typing.
				richEditor.pressKey(KeyEvent.VK_CONTROL).pressKey(KeyEvent.VK_A).releaseKey(KeyEvent.VK_A).releaseKey(KeyEvent.VK_CONTROL).pressKey(KeyEvent.VK_DELETE).releaseKey(KeyEvent.VK_DELETE);
				richEditor.target.setText("var rootNode = document.rootNode;java.lang.System.out.println(\"text:\" + rootNode.text);");
				// An empty buffer before the run shows that any later output comes from the
				// script.
				assertTrue(out.size() == 0);
				appdoitFrame.button(new GenericTypeMatcher<JButton>(JButton.class) {
					protected boolean isMatching(JButton button) {
						if(button.getText().contains("実行"))
							return true;
						return false;
					}}).click();
				Thread.sleep(100);
				assertFalse(out.size() == 0);
				// The root text has not been set yet, so the script prints only the prefix
				// "text:".
				assertEquals(new String(out.toByteArray()).trim(), "text:");
				proxy.removeOutput(out);
				
				TreeEditorFrame frame = (TreeEditorFrame)window.target;

				window.focus();
				// Types into the root node's text box, then clicks the first child's text box to
				// move focus off the root before the script runs again.
				JTextComponentFixture rootText = window.textBox(new TreeEditorTest.RootMatcher(frame));
				rootText.click();
				rootText.enterText("テスト1");
				JTextComponentFixture childText = window.textBox(new TreeEditorTest.NodeMatcher(
						frame.getModel().getRootNode().getChild(0)));
				childText.click();
				
				ByteArrayOutputStream out1 = new ByteArrayOutputStream();
				proxy.addOutput(out1);
				
				appdoitFrame.focus();
				richEditor.focus();
				richEditor.pressKey(KeyEvent.VK_CONTROL).pressKey(KeyEvent.VK_A).releaseKey(KeyEvent.VK_A).releaseKey(KeyEvent.VK_CONTROL).pressKey(KeyEvent.VK_DELETE).releaseKey(KeyEvent.VK_DELETE);
				richEditor.target.setText("var rootNode = document.rootNode;java.lang.System.out.println(\"text:\" + rootNode.text);");
				assertTrue(out1.size() == 0);
				appdoitFrame.button(new GenericTypeMatcher<JButton>(JButton.class) {
					protected boolean isMatching(JButton button) {
						if(button.getText().contains("実行"))
							return true;
						return false;
					}}).click();
				Thread.sleep(100);
				assertFalse(out1.size() == 0);
				// After the edit, the printed line must start with the prefix followed by the
				// typed text.
				assertTrue(new String(out1.toByteArray()).trim().startsWith("text:テスト"));
				proxy.removeOutput(out1);
				
				frame = (TreeEditorFrame)window.target;
				window.focus();
				childText = window.textBox(new TreeEditorTest.NodeMatcher(
						frame.getRootNode().getChild(0)));
				childText.click();
				// Adds 10 nodes under the first child; the assertion expects 11 children, one more
				// than the number created.
				RichEditorTest.createNodes(window, childText, 10);
				assertEquals(frame.getModel().getRootNode().getChild(0).getChildrenCount(), 11);
				
				ByteArrayOutputStream out2 = new ByteArrayOutputStream();
				proxy.addOutput(out2);
				
				appdoitFrame.focus();
				richEditor.focus();
				richEditor.pressKey(KeyEvent.VK_CONTROL).pressKey(KeyEvent.VK_A).releaseKey(KeyEvent.VK_A).releaseKey(KeyEvent.VK_CONTROL).pressKey(KeyEvent.VK_DELETE).releaseKey(KeyEvent.VK_DELETE);
				// This run walks the grandchildren with item(i) calls. The next run does the same
				// walk with array indexing, and both must give the same 11 lines.
				richEditor.target.setText("var rootNode = document.rootNode;for(var i = 0; i < rootNode.childNodes.item(0).childNodes.length; i ++) {java.lang.System.out.println(\"child:\" + rootNode.childNodes.item(0).childNodes.item(i).nodeType);}");
				assertTrue(out2.size() == 0);
				appdoitFrame.button(new GenericTypeMatcher<JButton>(JButton.class) {
					protected boolean isMatching(JButton button) {
						if(button.getText().contains("実行"))
							return true;
						return false;
					}}).click();
				Thread.sleep(100);
				assertFalse(out2.size() == 0);
				int count = 0;
				// Splits the trimmed output at newlines and skips blank lines. Each remaining line
				// must equal the expected text, and the count must match the 11 children.
				for(String line : new String(out2.toByteArray()).trim().split("\n")) {
					line = line.trim();
					if(line.length() == 0)
						continue;
					assertEquals(line, "child:topic");
					count ++;
				}
				assertEquals(count, 11);
				proxy.removeOutput(out2);
				
				ByteArrayOutputStream out3 = new ByteArrayOutputStream();
				proxy.addOutput(out3);
				
				appdoitFrame.focus();
				richEditor.focus();
				richEditor.pressKey(KeyEvent.VK_CONTROL).pressKey(KeyEvent.VK_A).releaseKey(KeyEvent.VK_A).releaseKey(KeyEvent.VK_CONTROL).pressKey(KeyEvent.VK_DELETE).releaseKey(KeyEvent.VK_DELETE);
				richEditor.target.setText("var rootNode = document.rootNode;for(var i = 0; i < rootNode.childNodes[0].childNodes.length; i ++) {java.lang.System.out.println(\"child:\" + rootNode.childNodes[0].childNodes[i].nodeType);}");
				assertTrue(out3.size() == 0);
				appdoitFrame.button(new GenericTypeMatcher<JButton>(JButton.class) {
					protected boolean isMatching(JButton button) {
						if(button.getText().contains("実行"))
							return true;
						return false;
					}}).click();
				Thread.sleep(100);
				assertFalse(out3.size() == 0);
				count = 0;
				for(String line : new String(out3.toByteArray()).trim().split("\n")) {
					line = line.trim();
					if(line.length() == 0)
						continue;
					assertEquals(line, "child:topic");
					count ++;
				}
				assertEquals(count, 11);
				proxy.removeOutput(out3);
			}});
	}

	/**
	 * The script prints "Test", then the digits 0 to 9 through parseInt, then a newline, so the
	 * trimmed output must be "Test0123456789".
	 */
	public void testStdOut() throws Exception {
		testScriptExecution(window, new ScriptTest() {
			@Override
			public void test(FrameFixture window, FrameFixture appdoitFrame, JTextComponentFixture richEditor) throws Exception {
				if(window == null || richEditor == null)
					throw new IllegalArgumentException();
				
				StreamProxy proxy = StreamProxy.getStdoutProxy();
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				proxy.addOutput(out);
				
				richEditor.focus();
				richEditor.pressKey(KeyEvent.VK_CONTROL).pressKey(KeyEvent.VK_A).releaseKey(KeyEvent.VK_A).releaseKey(KeyEvent.VK_CONTROL).pressKey(KeyEvent.VK_DELETE).releaseKey(KeyEvent.VK_DELETE);
				richEditor.target.setText("java.lang.System.out.print(\"Test\");" +
						"for(var i = 0; i < 10; i ++) { java.lang.System.out.print(\"\" + parseInt(i)) }" +
						"java.lang.System.out.println();");
				assertTrue(out.size() == 0);
				appdoitFrame.button(new GenericTypeMatcher<JButton>(JButton.class) {
					protected boolean isMatching(JButton button) {
						if(button.getText().contains("実行"))
							return true;
						return false;
					}}).click();
				// Read right after the click, with no pause in between.
				assertFalse(out.size() == 0);
				assertEquals(new String(out.toByteArray()).trim(), "Test0123456789");
			}});
	}

	/**
	 * The script adds a menu item to the main frame's file menu, and the item's handler prints
	 * "Menu" followed by the root text. Running the script alone prints nothing; only clicking the
	 * new item does.
	 */
	public void testHandlers() throws Exception {
		testScriptExecution(window, new ScriptTest() {
			@Override
			public void test(FrameFixture window, FrameFixture appdoitFrame, JTextComponentFixture richEditor) throws Exception {
				if(window == null || richEditor == null)
					throw new IllegalArgumentException();
				
				TreeEditorFrame frame = (TreeEditorFrame)window.target;

				window.focus();
				JTextComponentFixture rootText = window.textBox(new TreeEditorTest.RootMatcher(frame));
				rootText.click();
				rootText.enterText("テスト1");
				
				StreamProxy proxy = StreamProxy.getStdoutProxy();
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				proxy.addOutput(out);
				
				appdoitFrame.focus();
				richEditor.focus();
				richEditor.pressKey(KeyEvent.VK_CONTROL).pressKey(KeyEvent.VK_A).releaseKey(KeyEvent.VK_A).releaseKey(KeyEvent.VK_CONTROL).pressKey(KeyEvent.VK_DELETE).releaseKey(KeyEvent.VK_DELETE);
				richEditor.target.setText("var item = window.menu.createMenuItem(\"OutputMenuTest\", function(ev){ output(); });" +
						"window.menu.file.appendChild(item);" +
						"function output() {" +
						"java.lang.System.out.print(\"Menu\");" +
						"java.lang.System.out.print(document.rootNode.text);" +
						"java.lang.System.out.println();" +
						"}");
				assertTrue(out.size() == 0);
				appdoitFrame.button(new GenericTypeMatcher<JButton>(JButton.class) {
					protected boolean isMatching(JButton button) {
						if(button.getText().contains("実行"))
							return true;
						return false;
					}}).click();
				Thread.sleep(1000);
				// One second after the run the buffer is still empty, because the handler has not
				// been called yet.
				assertTrue(out.size() == 0);

				window.focus();
				window.menuItem(new GenericTypeMatcher<JMenuItem>(JMenuItem.class) {
					@Override
					protected boolean isMatching(JMenuItem item) {
						return "OutputMenuTest".equals(item.getText());
					}}).click();
				// Waits 10 s for the handler's output before reading it.
				Thread.sleep(10000);
				assertFalse(out.size() == 0);
				assertTrue(new String(out.toByteArray()).startsWith("Menuテスト"));
			}});
	}
	
	/**
	 * Prepares the apps directory and the update service, then builds and shows the main frame on
	 * the event thread.
	 */
	public void setUp() throws Exception {
		File appsDir = new File("test-apps");
		appsDir.mkdirs();
		File appdoitDir = new File(appsDir, "jp.drarelor.beitel.app.appdoit");
		// The zip is copied only when the expanded directory is absent. The first file in lib
		// named beitel-appdoit-*.zip is used, and if none exists IllegalStateException is thrown.
		if(!appdoitDir.exists()) {
			File libDir = new File("lib");
			File zipFile = null;
			for(File jarFile : libDir.listFiles()) {
				String name = jarFile.getName();
				if(name.startsWith("beitel-appdoit-") && name.endsWith(".zip")) {
					zipFile = jarFile;
					break;
				}
			}
			if(zipFile == null)
				throw new IllegalStateException();
			InputStream in = new FileInputStream(zipFile);
			try {
				OutputStream out = new FileOutputStream(new File(appsDir, zipFile.getName()));
				// Both streams are closed in finally blocks, the output stream before the input
				// stream.
				try {
					TreeNodeDataManager.copy(in, out);
				} finally {
					TreeNodeDataManager.close(out);
					out = null;
				}
			} finally {
				TreeNodeDataManager.close(in);
				in = null;
			}
		}
		UpdaterProperties props = new UpdaterProperties(new File(".updater.properties"));
		ClassLoader cl = AppdoitTest.class.getClassLoader();
		// The loader class is looked up by name and instantiated by reflection, then cast to the
		// UpdateServiceLoader interface.
		UpdateServiceLoader updateServiceLoader =
			(UpdateServiceLoader)cl.loadClass("jp.drarelor.treeeditor.updater.UpdateServiceLoaderImpl").newInstance();
		// An IllegalStateException from setting the main package id is swallowed, so setUp carries
		// on when the call fails.
		try {
			UpdateServiceConfig.getInstance().setMainPackageId("jp.drarelor.beitel");
		} catch(IllegalStateException ex) {
		}
		final UpdateService updateService = updateServiceLoader.getUpdateService(props, appsDir, new File(".update"));
		// A null task means nothing needs expanding. Otherwise the task runs under a
		// ProgressDialog that has no owner.
		Task expandZipTask = new ApplicationManager(updateService, appsDir).getExpandZipFilesTask();
		if(expandZipTask != null) {
			Dialog owner = null;
			ProgressDialog dlg = new ProgressDialog(owner);
			dlg.start(expandZipTask);
		}
		
		TreeEditorFrame frame = GuiActionRunner.execute(new GuiQuery<TreeEditorFrame>() {
			@Override
			protected TreeEditorFrame executeInEDT() {
				final NullUpdateServiceLoader loader = new NullUpdateServiceLoader();
				// Guice binds fixed instances, and the frame receives the same
				// NullUpdateServiceLoader for both of its loader arguments.
				Injector injector = Guice.createInjector(new AbstractModule() {
					protected void configure() {
						this.bind(ComponentMaker.class).toInstance(new ComponentMaker("conf/treeeditor.xml", "sjis", WidgetMaker.PLASTICXP));
						this.bind(TreeEditorContext.class).toInstance(new TreeEditorContext());
						this.bind(TreeEditorFrame.class).toInstance(new TreeEditorFrame(loader, loader));
					}
				});
				TreeEditorContext context = injector.getInstance(TreeEditorContext.class);
				// The component maker gets the injector only after createInjector returns, because
				// the injector does not exist while the bindings are built.
				context.getComponentMaker().setInjector(injector);
				TreeEditorFrame frame = injector.getInstance(TreeEditorFrame.class);

				ApplicationManager appManager = new ApplicationManager(updateService, appsDir);
				// The startups and the ExtJSStartup are added as listeners before
				// notifyFrameCreated, so they receive that notification.
				JSStartup[] startups = appManager.prepareApps(frame);
				for(int i = 0; i < startups.length; i ++) {
					frame.addTreeEditorFrameListener(startups[i]);
				}
				frame.addTreeEditorFrameListener(new ExtJSStartup(frame));
				try {
					frame.notifyFrameCreated();
					// InterruptedException from start is rethrown as a RuntimeException, because
					// executeInEDT here declares no checked exceptions.
					frame.start(null, null, null, new DefaultFrameInitializer(), null);
				} catch (InterruptedException e) {
					throw new RuntimeException(e);
				}
				return frame;
			}});
		window = new FrameFixture(frame);
		window.show();
	}

	/**
	 * cleanUp on the fixture runs only when setUp got as far as creating it, and the field is then
	 * cleared.
	 */
	public void tearDown() {
		if(this.window != null) {
			window.cleanUp();
			window = null;
		}
	}
	
	/**
	 * Callback that testScriptExecution runs between creating and deleting a script. It receives
	 * the main fixture, the script frame fixture and the code editor fixture.
	 */
	public static interface ScriptTest {
		void test(FrameFixture window, FrameFixture appdoitFrame, JTextComponentFixture richEditor) throws Exception; 
	}
}
