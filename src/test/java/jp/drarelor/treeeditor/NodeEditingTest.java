/*
 * Drives a real TreeEditorFrame through FEST. setUp builds and starts the frame on the event
 * thread, shows it, and takes the root's first child as the node each test edits. The tests paste
 * files from the clipboard, read the undo item's text after creating a sibling, change the node's
 * content type through an operation, and dismiss the save question. tearDown disposes the fixture
 * and empties the system clipboard.
 */
package jp.drarelor.treeeditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import jp.drarelor.treeeditor.action.TypeSelectionDialog;
import jp.drarelor.treeeditor.attachment.AttachedContent;
import jp.drarelor.treeeditor.io.DefaultFrameInitializer;
import jp.drarelor.treeeditor.op.ChangeContentOp;
import jp.drarelor.treeeditor.userdocument.UserDocument;
import jp.drarelor.treeeditor.userdocument.combobox.ComboBoxType;
import jp.drarelor.treeeditor.userdocument.combobox.ContentComboBox;

import org.fest.swing.core.GenericTypeMatcher;
import org.fest.swing.core.matcher.JButtonMatcher;
import org.fest.swing.edt.GuiActionRunner;
import org.fest.swing.edt.GuiQuery;
import org.fest.swing.fixture.FrameFixture;
import org.fest.swing.fixture.JTextComponentFixture;
import org.fest.swing.timing.Condition;
import org.fest.swing.timing.Pause;
import org.fest.swing.timing.Timeout;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Editing a node in a window made as the program makes it (TreeEditor.createNewFrame).
 */
public class NodeEditingTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private FrameFixture window;
	private TreeEditorFrame frame;
	private TreeNode node;

	@Before
	public void setUp() {
		// Creating and starting the frame run inside GuiActionRunner, so the Swing components are
		// built on the event dispatch thread.
		frame = GuiActionRunner.execute(new GuiQuery<TreeEditorFrame>() {
			protected TreeEditorFrame executeInEDT() throws Exception {
				NullUpdateServiceLoader loader = new NullUpdateServiceLoader();
				TreeEditorFrame f = TreeEditor.createNewFrame(loader, loader);
				f.start(null, null, null, new DefaultFrameInitializer(), null);
				return f;
			}
		});
		window = new FrameFixture(frame);
		window.show();
		// getChild(0) needs the started document to have at least one child under its root.
		node = frame.getModel().getRootNode().getChild(0);
	}

	@After
	public void tearDown() {
		window.cleanUp();
		// The system clipboard is shared, so the file list left by the paste test is replaced with
		// an empty string.
		Toolkit.getDefaultToolkit().getSystemClipboard().setContents(new StringSelection(""), null);
	}

	/** Ctrl+V of two files in a node: the paste-type chooser offers 貼り付け(E), which adds a child node per file. */
	@Test
	public void pasteOfFilesAddsANodePerFile() throws Exception {
		// The TemporaryFolder rule deletes these files after the test. Each is written as a real
		// 40x30 PNG image.
		final List<File> files = Arrays.asList(folder.newFile("a.png"), folder.newFile("b.png"));
		for (File file : files) {
			ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", file);
		}
		// This Transferable offers only javaFileListFlavor and returns the two files whatever
		// flavor is asked for.
		Toolkit.getDefaultToolkit().getSystemClipboard().setContents(new Transferable() {
			public DataFlavor[] getTransferDataFlavors() {
				return new DataFlavor[] {DataFlavor.javaFileListFlavor};
			}
			public boolean isDataFlavorSupported(DataFlavor flavor) {
				return DataFlavor.javaFileListFlavor.equals(flavor);
			}
			public Object getTransferData(DataFlavor flavor) {
				return files;
			}
		}, null);
		JTextComponent editor = (JTextComponent) frame.getTreeEditorPanel().getPanel(node).getContentComponent();
		// The click gives this node's content editor focus, so Ctrl+V goes to its paste handling.
		new JTextComponentFixture(window.robot, editor).click();
		window.robot.pressAndReleaseKey(KeyEvent.VK_V, InputEvent.CTRL_MASK);
		window.dialog(new GenericTypeMatcher<TypeSelectionDialog>(TypeSelectionDialog.class) {
			protected boolean isMatching(TypeSelectionDialog dialog) {
				return dialog.isShowing();
			}
		}).button(JButtonMatcher.withText("貼り付け(E)")).click();
		// The children may appear only after the click returns, so the test polls for up to 10
		// seconds instead of asserting at once.
		Pause.pause(new Condition("two pasted nodes") {
			public boolean test() {
				return node.getChildrenCount() == 2;
			}
		}, Timeout.timeout(10000));
		// The first child holds the first file in the list. The second child is only checked to
		// hold an attachment.
		assertEquals("a.png", ((AttachedContent) node.getChild(0).getContent()).getFilename());
		assertTrue(node.getChild(1).getContent() instanceof AttachedContent);
	}

	/** After an operation the 編集 menu's undo item names it (UndoActionListener sets the action's name). */
	@Test
	public void undoMenuItemNamesTheOperation() {
		new JTextComponentFixture(window.robot,
				(JTextComponent) frame.getTreeEditorPanel().getPanel(node).getContentComponent()).click();
		window.menuItemWithPath("編集", "ノード", "兄弟ノードを作成").click();
		// Menu 1, item 0 is read as the undo item of 編集. Its text must join 元に戻す with the name of
		// the operation that was just run.
		assertEquals("元に戻す - ノードの新規作成", frame.getJMenuBar().getMenu(1).getItem(0).getText());
	}

	/** 内容の種類 → コンボボックス: the op ContentSettingActionListener runs gives the node its combo box at once. */
	@Test
	public void contentTypeChangeShowsTheNewComponent() {
		// The content set on the node: the combo box content type, with a selected and items a and
		// b.
		final UserDocument doc = new UserDocument(ComboBoxType.CONTENT_TYPE);
		doc.putValue(ComboBoxType.KEY_SELECTED, "a");
		doc.putValue(ComboBoxType.KEY_ITEMS, new ArrayList<String>(Arrays.asList("a", "b")));
		GuiActionRunner.execute(new GuiQuery<Void>() {
			protected Void executeInEDT() {
				// The op runs through the frame context on the event thread and the assertion
				// follows with no wait, so the component must be replaced before execute returns.
				frame.getContext().execute(new ChangeContentOp(frame.getTreeEditorPanel(), node, "", doc,
						node.getText(), node.getContent()));
				return null;
			}
		});
		assertTrue(frame.getTreeEditorPanel().getPanel(node).getContentComponent() instanceof ContentComboBox);
	}

	/** Closing the 保存しますか？ question of an edited window with its close button keeps the window open (close(false) asks checkUnsavedFile). */
	@Test
	public void closingTheSaveQuestionKeepsTheWindow() {
		new JTextComponentFixture(window.robot,
				(JTextComponent) frame.getTreeEditorPanel().getPanel(node).getContentComponent()).click();
		// The new sibling makes the window edited, which is why checkUnsavedFile asks its
		// question.
		window.menuItemWithPath("編集", "ノード", "兄弟ノードを作成").click();
		// One-element holder through which the Runnable returns its answer; null means the call
		// has not returned yet.
		final Boolean[] mayClose = new Boolean[1];
		// invokeLater is used because checkUnsavedFile does not return while its dialog is open. A
		// synchronous call would block the test before it could reach the dialog.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				mayClose[0] = frame.checkUnsavedFile(TreeEditorFrame.SAVE_OVERWRITE);
			}
		});
		// The dialog is closed with its window close button, not with one of its answer buttons.
		window.dialog().close();
		Pause.pause(new Condition("the question is closed") {
			public boolean test() {
				return mayClose[0] != null;
			}
		}, Timeout.timeout(10000));
		assertFalse(mayClose[0]);
	}
}
