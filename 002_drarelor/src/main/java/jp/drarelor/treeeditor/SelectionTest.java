/*
 * Drives a live tree-editor window with the FEST robot to check which node panels are selected
 * after clicks, Enter, arrow keys, Ctrl-clicks, Shift-clicks and typing, and how panel selection
 * interacts with text selection inside a node's rich editor. setUp builds and shows the frame on
 * the event thread for each test, and tearDown disposes of it, so each test starts from a root
 * with one empty child. Each test first resolves editor fixtures by how many blank editors it has
 * seen, then types text. The order matters because the matchers only accept editors whose text is
 * still blank.
 */
package jp.drarelor.treeeditor;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Point;
import java.awt.event.KeyEvent;

import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.JTextComponent;

import com.google.inject.AbstractModule;
import com.google.inject.Guice;
import com.google.inject.Injector;

import jp.drarelor.tarp.desktop.ComponentMaker;
import jp.drarelor.tarp.desktop.WidgetMaker;
import jp.drarelor.treeeditor.io.DefaultFrameInitializer;
import jp.drarelor.treeeditor.js.ExtJSStartup;
import jp.drarelor.treeeditor.userdocument.richeditor.JNodeRichEditor;

import junit.framework.TestCase;

import org.fest.swing.core.GenericTypeMatcher;
import org.fest.swing.edt.GuiActionRunner;
import org.fest.swing.edt.GuiQuery;
import org.fest.swing.fixture.FrameFixture;
import org.fest.swing.fixture.JTextComponentFixture;

public class SelectionTest extends TestCase {

	/**
	 * Used as the vertical coordinate of every robot click into an editor, so each click lands 8
	 * pixels below the editor's top edge.
	 */
	private static final int TEXT_RIGHT_OFFSET = 8;

	/**
	 * Created in setUp and cleared in tearDown; each test casts its target to the frame to read
	 * the node tree and panel selection.
	 */
	private FrameFixture window;

	/**
	 * Checks single selection: clicking an editor selects only its node, Enter adds a sibling and
	 * selects it, and Up and Down step through root, child 0 and child 1 without wrapping at
	 * either end.
	 */
	public void testSingleSelect() throws Exception {
		final TreeEditorFrame editorFrame = (TreeEditorFrame)window.target;
		final TreeNode rootNode = editorFrame.getRootNode();
		// Expected starting state from setUp: a blank root with one blank child, and only the root
		// panel selected.
		assertEquals(rootNode.getText().trim(), "");
		assertEquals(rootNode.getChildrenCount(), 1);
		assertEquals(rootNode.getChild(0).getText().trim(), "");
		assertTrue(editorFrame.getTreeEditorPanel().getPanel(rootNode).isSelected());
		assertFalse(editorFrame.getTreeEditorPanel().getPanel(rootNode.getChild(0)).isSelected());

		// matches the first empty editor (the root node), skipping the second one
		JTextComponentFixture comp1 = window
		.textBox(new GenericTypeMatcher<JNodeRichEditor>(JNodeRichEditor.class) {
			// FEST keeps this matcher instance for the whole lookup, so the counter carries over
			// from one candidate editor to the next.
			private int count = 0;

			@Override
			protected boolean isMatching(final JNodeRichEditor comp) {
				final Document doc = comp.getDocument();
				try {
					// Editors holding any non-blank text are rejected before they are counted, so
					// only blank editors advance the counter.
					if (doc.getText(0, doc.getLength()).trim().length() != 0) {
						return false;
					}
					count++;
					// With the two blank editors present at this point, the first makes the count
					// 1 and is accepted, and the second makes it 2 and is rejected. This leaves a
					// single match.
					if (count == 2) {
						return false;
					}
					return true;
				} catch (BadLocationException e) {
					e.printStackTrace();
					return false;
				}
			}
		});
		// matches the empty editors after the first one (the child node)
		JTextComponentFixture comp2 = window.textBox(new GenericTypeMatcher<JNodeRichEditor>(JNodeRichEditor.class) {
			private int count = 0;

			@Override
			protected boolean isMatching(final JNodeRichEditor comp) {
				final Document doc = comp.getDocument();
				try {
					if (doc.getText(0, doc.getLength()).trim().length() != 0) {
						return false;
					}
					count++;
					// The mirror of the first matcher: the first blank editor (count 1) is
					// rejected and the second (count 2) is accepted.
					if (count == 1) {
						return false;
					}
					return true;
				} catch (BadLocationException e) {
					e.printStackTrace();
					return false;
				}
			}
		}).click()
		.enterText("\u9078\u629e\u306E\u30C6\u30B9\u30C8");
		// Enter in child 0's editor adds a second child, and the asserts expect selection to move
		// to that new child at index 1.
		window.robot.pressKey(KeyEvent.VK_ENTER);
		window.robot.releaseKey(KeyEvent.VK_ENTER);
		assertFalse(editorFrame.getTreeEditorPanel().getPanel(rootNode.getChild(0)).isSelected());
		assertTrue(editorFrame.getTreeEditorPanel().getPanel(rootNode.getChild(1)).isSelected());
		// The fixture holds the editor component it found before text was typed, so this still
		// clicks child 0 even though that editor is no longer blank.
		comp2.click();

		assertEquals(rootNode.getText().trim(), "");
		assertEquals(rootNode.getChildrenCount(), 2);
		assertEquals(rootNode.getChild(0).getText().trim(), "\u9078\u629e\u306E\u30C6\u30B9\u30C8");
		assertEquals(rootNode.getChild(1).getText().trim(), "");
		assertFalse(editorFrame.getTreeEditorPanel().getPanel(rootNode).isSelected());
		assertTrue(editorFrame.getTreeEditorPanel().getPanel(rootNode.getChild(0)).isSelected());
		assertFalse(editorFrame.getTreeEditorPanel().getPanel(rootNode.getChild(1)).isSelected());

		// Clicking the root editor moves the single selection back to the root.
		comp1.click();
		assertEquals(rootNode.getText().trim(), "");
		assertEquals(rootNode.getChildrenCount(), 2);
		assertEquals(rootNode.getChild(0).getText().trim(), "\u9078\u629e\u306E\u30C6\u30B9\u30C8");
		assertEquals(rootNode.getChild(1).getText().trim(), "");
		assertTrue(editorFrame.getTreeEditorPanel().getPanel(rootNode).isSelected());
		assertFalse(editorFrame.getTreeEditorPanel().getPanel(rootNode.getChild(0)).isSelected());
		assertFalse(editorFrame.getTreeEditorPanel().getPanel(rootNode.getChild(1)).isSelected());

		// Each Down moves the selection one node along the order root, child 0, child 1.
		window.robot.pressKey(KeyEvent.VK_DOWN);
		window.robot.releaseKey(KeyEvent.VK_DOWN);
		assertFalse(editorFrame.getTreeEditorPanel().getPanel(rootNode).isSelected());
		assertTrue(editorFrame.getTreeEditorPanel().getPanel(rootNode.getChild(0)).isSelected());
		assertFalse(editorFrame.getTreeEditorPanel().getPanel(rootNode.getChild(1)).isSelected());
		window.robot.pressKey(KeyEvent.VK_DOWN);
		window.robot.releaseKey(KeyEvent.VK_DOWN);
		assertFalse(editorFrame.getTreeEditorPanel().getPanel(rootNode).isSelected());
		assertFalse(editorFrame.getTreeEditorPanel().getPanel(rootNode.getChild(0)).isSelected());
		assertTrue(editorFrame.getTreeEditorPanel().getPanel(rootNode.getChild(1)).isSelected());

		// At the last node, Down leaves child 1 selected.
		window.robot.pressKey(KeyEvent.VK_DOWN);
		window.robot.releaseKey(KeyEvent.VK_DOWN);
		assertFalse(editorFrame.getTreeEditorPanel().getPanel(rootNode).isSelected());
		assertFalse(editorFrame.getTreeEditorPanel().getPanel(rootNode.getChild(0)).isSelected());
		assertTrue(editorFrame.getTreeEditorPanel().getPanel(rootNode.getChild(1)).isSelected());

		window.robot.pressKey(KeyEvent.VK_UP);
		window.robot.releaseKey(KeyEvent.VK_UP);
		assertFalse(editorFrame.getTreeEditorPanel().getPanel(rootNode).isSelected());
		assertTrue(editorFrame.getTreeEditorPanel().getPanel(rootNode.getChild(0)).isSelected());
		assertFalse(editorFrame.getTreeEditorPanel().getPanel(rootNode.getChild(1)).isSelected());
		window.robot.pressKey(KeyEvent.VK_UP);
		window.robot.releaseKey(KeyEvent.VK_UP);
		assertTrue(editorFrame.getTreeEditorPanel().getPanel(rootNode).isSelected());
		assertFalse(editorFrame.getTreeEditorPanel().getPanel(rootNode.getChild(0)).isSelected());
		assertFalse(editorFrame.getTreeEditorPanel().getPanel(rootNode.getChild(1)).isSelected());

		// At the root, Up leaves the root selected.
		window.robot.pressKey(KeyEvent.VK_UP);
		window.robot.releaseKey(KeyEvent.VK_UP);
		assertTrue(editorFrame.getTreeEditorPanel().getPanel(rootNode).isSelected());
		assertFalse(editorFrame.getTreeEditorPanel().getPanel(rootNode.getChild(0)).isSelected());
		assertFalse(editorFrame.getTreeEditorPanel().getPanel(rootNode.getChild(1)).isSelected());

		// A click at x 0 puts the caret before the text, so the six characters starting at the
		// caret must equal the six-character string typed earlier.
		window.robot.click(comp2.target, new Point(0, TEXT_RIGHT_OFFSET));
		assertEquals(((JTextComponent)comp2.target).getText(((JTextComponent)comp2.target).getCaretPosition(), 6),
				"\u9078\u629e\u306E\u30c6\u30b9\u30c8");
		// A click 8 pixels from the right edge puts the caret after the text, so the six
		// characters ending at the caret (caret minus 6) must equal the typed string.
		window.robot.click(comp2.target, new Point(((JTextComponent)comp2.target).getSize().width - 8, TEXT_RIGHT_OFFSET));
		assertEquals(((JTextComponent)comp2.target).getText(((JTextComponent)comp2.target).getCaretPosition() - 6, 6),
				"\u9078\u629e\u306E\u30c6\u30b9\u30c8");
	}

	/**
	 * Checks multiple selection: Ctrl-click adds or removes a node, and Shift-click selects a
	 * range of nodes. Shift with arrow keys selects text inside one editor instead.
	 */
	public void testMultipleSelect() throws Exception {
		final TreeEditorFrame editorFrame = (TreeEditorFrame)window.target;
		final TreeNode rootNode = editorFrame.getRootNode();
		assertEquals(rootNode.getText().trim(), "");
		assertEquals(rootNode.getChildrenCount(), 1);
		assertEquals(rootNode.getChild(0).getText().trim(), "");
		assertTrue(editorFrame.getTreeEditorPanel().getPanel(rootNode).isSelected());
		assertFalse(editorFrame.getTreeEditorPanel().getPanel(rootNode.getChild(0)).isSelected());

		// matches the first empty editor (the root node), skipping the second one
		JTextComponentFixture comp1 = window
		.textBox(new GenericTypeMatcher<JNodeRichEditor>(JNodeRichEditor.class) {
			private int count = 0;

			@Override
			protected boolean isMatching(final JNodeRichEditor comp) {
				final Document doc = comp.getDocument();
				try {
					if (doc.getText(0, doc.getLength()).trim().length() != 0) {
						return false;
					}
					count++;
					if (count == 2) {
						return false;
					}
					return true;
				} catch (BadLocationException e) {
					e.printStackTrace();
					return false;
				}
			}
		});
		// matches the empty editors after the first one (the child node)
		JTextComponentFixture comp2 = window.textBox(new GenericTypeMatcher<JNodeRichEditor>(JNodeRichEditor.class) {
			private int count = 0;

			@Override
			protected boolean isMatching(final JNodeRichEditor comp) {
				final Document doc = comp.getDocument();
				try {
					if (doc.getText(0, doc.getLength()).trim().length() != 0) {
						return false;
					}
					count++;
					if (count == 1) {
						return false;
					}
					return true;
				} catch (BadLocationException e) {
					e.printStackTrace();
					return false;
				}
			}
		}).click()
		.enterText("\u9078\u629e\u306E\u30C6\u30B9\u30C8");
		// Gives the root the text "Root" so the root editor is no longer blank; comp1 keeps the
		// component it already resolved.
		comp1.click().enterText("Root");
		comp2.click();
		window.robot.pressKey(KeyEvent.VK_ENTER);
		window.robot.releaseKey(KeyEvent.VK_ENTER);
		comp2.click();

		assertEquals(rootNode.getText().trim(), "Root");
		assertEquals(rootNode.getChildrenCount(), 2);
		assertEquals(rootNode.getChild(0).getText().trim(), "\u9078\u629e\u306E\u30C6\u30B9\u30C8");
		assertEquals(rootNode.getChild(1).getText().trim(), "");
		assertFalse(editorFrame.getTreeEditorPanel().getPanel(rootNode).isSelected());
		assertTrue(editorFrame.getTreeEditorPanel().getPanel(rootNode.getChild(0)).isSelected());
		assertFalse(editorFrame.getTreeEditorPanel().getPanel(rootNode.getChild(1)).isSelected());

		// No counter is needed here: "Root" and the six-character child text both trim to more
		// than one character, so only the new blank child 1 has a trimmed length of at most 1.
		JTextComponentFixture comp3 = window
		.textBox(new GenericTypeMatcher<JNodeRichEditor>(JNodeRichEditor.class) {
			@Override
			protected boolean isMatching(final JNodeRichEditor comp) {
				final Document doc = comp.getDocument();
				try {
					if (doc.getText(0, doc.getLength()).trim().length() > 1) {
						return false;
					}
					return true;
				} catch (BadLocationException e) {
					e.printStackTrace();
					return false;
				}
			}
		});
		// The key is held down across the click. Ctrl-click on the unselected root adds it, and
		// child 0 stays selected, giving two selected panels.
		window.robot.pressKey(KeyEvent.VK_CONTROL);
		comp1.click();
		window.robot.releaseKey(KeyEvent.VK_CONTROL);
		assertEquals(rootNode.getText().trim(), "Root");
		assertEquals(rootNode.getChildrenCount(), 2);
		assertEquals(rootNode.getChild(0).getText().trim(), "\u9078\u629e\u306E\u30C6\u30B9\u30C8");
		assertEquals(rootNode.getChild(1).getText().trim(), "");
		assertTrue(editorFrame.getTreeEditorPanel().getPanel(rootNode).isSelected());
		assertTrue(editorFrame.getTreeEditorPanel().getPanel(rootNode.getChild(0)).isSelected());
		assertFalse(editorFrame.getTreeEditorPanel().getPanel(rootNode.getChild(1)).isSelected());

		// Ctrl-click on the already selected child 0 removes it, leaving only the root.
		window.robot.pressKey(KeyEvent.VK_CONTROL);
		comp2.click();
		window.robot.releaseKey(KeyEvent.VK_CONTROL);
		assertEquals(rootNode.getText().trim(), "Root");
		assertEquals(rootNode.getChildrenCount(), 2);
		assertEquals(rootNode.getChild(0).getText().trim(), "\u9078\u629e\u306E\u30C6\u30B9\u30C8");
		assertEquals(rootNode.getChild(1).getText().trim(), "");
		assertTrue(editorFrame.getTreeEditorPanel().getPanel(rootNode).isSelected());
		assertFalse(editorFrame.getTreeEditorPanel().getPanel(rootNode.getChild(0)).isSelected());
		assertFalse(editorFrame.getTreeEditorPanel().getPanel(rootNode.getChild(1)).isSelected());

		// Only child 1 is expected here, one step after child 0, which was the node last clicked,
		// rather than after the selected root.
		window.robot.pressKey(KeyEvent.VK_DOWN);
		window.robot.releaseKey(KeyEvent.VK_DOWN);
		assertFalse(editorFrame.getTreeEditorPanel().getPanel(rootNode).isSelected());
		assertFalse(editorFrame.getTreeEditorPanel().getPanel(rootNode.getChild(0)).isSelected());
		assertTrue(editorFrame.getTreeEditorPanel().getPanel(rootNode.getChild(1)).isSelected());
		window.robot.pressKey(KeyEvent.VK_DOWN);
		window.robot.releaseKey(KeyEvent.VK_DOWN);
		assertFalse(editorFrame.getTreeEditorPanel().getPanel(rootNode).isSelected());
		assertFalse(editorFrame.getTreeEditorPanel().getPanel(rootNode.getChild(0)).isSelected());
		assertTrue(editorFrame.getTreeEditorPanel().getPanel(rootNode.getChild(1)).isSelected());

		// Shift-click from child 1 up to the root selects all three nodes, and it must not create
		// a text selection inside the root editor.
		window.robot.pressKey(KeyEvent.VK_SHIFT);
		window.robot.click(comp1.target, new Point(0, TEXT_RIGHT_OFFSET));
		window.robot.releaseKey(KeyEvent.VK_SHIFT);
		assertTrue(editorFrame.getTreeEditorPanel().getPanel(rootNode).isSelected());
		assertTrue(editorFrame.getTreeEditorPanel().getPanel(rootNode.getChild(0)).isSelected());
		assertTrue(editorFrame.getTreeEditorPanel().getPanel(rootNode.getChild(1)).isSelected());
		assertNull(((JTextComponent)comp1.target).getSelectedText());

		// Four Shift+Right presses select the four characters of "Root" as text. The panel
		// selection then shrinks to the root alone.
		window.robot.pressKey(KeyEvent.VK_SHIFT);
		for (int i = 0; i < 4; i++) {
			window.robot.pressKey(KeyEvent.VK_RIGHT);
			window.robot.releaseKey(KeyEvent.VK_RIGHT);
		}
		window.robot.releaseKey(KeyEvent.VK_SHIFT);
		assertEquals(((JTextComponent)comp1.target).getSelectedText(), "Root");
		assertTrue(editorFrame.getTreeEditorPanel().getPanel(rootNode).isSelected());
		assertFalse(editorFrame.getTreeEditorPanel().getPanel(rootNode.getChild(0)).isSelected());
		assertFalse(editorFrame.getTreeEditorPanel().getPanel(rootNode.getChild(1)).isSelected());

		// Puts the caret at the end of "Root" by a plain click, then Shift-clicks child 1 to
		// select the range of all three nodes.
		window.robot.click(comp1.target, new Point(((JTextComponent)comp1.target).getSize().width - 8, TEXT_RIGHT_OFFSET));
		window.robot.pressKey(KeyEvent.VK_SHIFT);
		window.robot.click(comp3.target, new Point(0, TEXT_RIGHT_OFFSET));
		window.robot.releaseKey(KeyEvent.VK_SHIFT);
		assertTrue(editorFrame.getTreeEditorPanel().getPanel(rootNode).isSelected());
		assertTrue(editorFrame.getTreeEditorPanel().getPanel(rootNode.getChild(0)).isSelected());
		assertTrue(editorFrame.getTreeEditorPanel().getPanel(rootNode.getChild(1)).isSelected());

		// Typing the key 0 while three nodes are selected is expected to leave only child 1
		// selected.
		window.robot.pressKey(KeyEvent.VK_0);
		window.robot.releaseKey(KeyEvent.VK_0);
		assertFalse(editorFrame.getTreeEditorPanel().getPanel(rootNode).isSelected());
		assertFalse(editorFrame.getTreeEditorPanel().getPanel(rootNode.getChild(0)).isSelected());
		assertTrue(editorFrame.getTreeEditorPanel().getPanel(rootNode.getChild(1)).isSelected());

		// A plain click on the root selects it alone and leaves no selected text.
		window.robot.click(comp1.target, new Point(0, TEXT_RIGHT_OFFSET));
		assertNull(((JTextComponent)comp1.target).getSelectedText());
		assertTrue(editorFrame.getTreeEditorPanel().getPanel(rootNode).isSelected());
		assertFalse(editorFrame.getTreeEditorPanel().getPanel(rootNode.getChild(0)).isSelected());
		assertFalse(editorFrame.getTreeEditorPanel().getPanel(rootNode.getChild(1)).isSelected());

		// Clicking child 1 selects it alone.
		comp3.click();
		assertNull(((JTextComponent)comp1.target).getSelectedText());
		assertFalse(editorFrame.getTreeEditorPanel().getPanel(rootNode).isSelected());
		assertFalse(editorFrame.getTreeEditorPanel().getPanel(rootNode.getChild(0)).isSelected());
		assertTrue(editorFrame.getTreeEditorPanel().getPanel(rootNode.getChild(1)).isSelected());

		// Shift-click from child 1 to the end of the root text selects all three nodes again,
		// still with no text selected in the root editor.
		window.robot.pressKey(KeyEvent.VK_SHIFT);
		window.robot.click(comp1.target, new Point(((JTextComponent)comp1.target).getSize().width - 8, TEXT_RIGHT_OFFSET));
		window.robot.releaseKey(KeyEvent.VK_SHIFT);
		assertNull(((JTextComponent)comp1.target).getSelectedText());
		assertTrue(editorFrame.getTreeEditorPanel().getPanel(rootNode).isSelected());
		assertTrue(editorFrame.getTreeEditorPanel().getPanel(rootNode.getChild(0)).isSelected());
		assertTrue(editorFrame.getTreeEditorPanel().getPanel(rootNode.getChild(1)).isSelected());
	}

	@Override
	public void setUp() {
		// The frame is built and started inside GuiActionRunner so all Swing work runs on the
		// event dispatch thread; the query returns the finished frame to the test thread.
		final TreeEditorFrame frame = GuiActionRunner.execute(new GuiQuery<TreeEditorFrame>() {
		    @Override
		    protected TreeEditorFrame executeInEDT() {
		    	final NullUpdateServiceLoader loader = new NullUpdateServiceLoader();
		    	Injector injector = Guice.createInjector(new AbstractModule() {
					@Override
					protected void configure() {
						// Binds fixed instances so the injector hands out this frame and context,
						// built from conf/treeeditor.xml with the "sjis" encoding and the
						// PLASTICXP widget style.
						bind(ComponentMaker.class).toInstance(new ComponentMaker("conf/treeeditor.xml", "sjis", WidgetMaker.PLASTICXP));
						bind(TreeEditorContext.class).toInstance(new TreeEditorContext());
						bind(TreeEditorFrame.class).toInstance(new TreeEditorFrame(loader, loader));
					}
		    	});
		    	TreeEditorContext context = injector.getInstance(TreeEditorContext.class);
		    	// Gives the context's component maker the injector it can use to create
		    	// components.
		    	context.getComponentMaker().setInjector(injector);
				TreeEditorFrame frame = injector.getInstance(TreeEditorFrame.class);
		    	// The listener is added before notifyFrameCreated so that it receives that
		    	// notification.
		    	frame.addTreeEditorFrameListener(new ExtJSStartup(frame));
				try {
					frame.notifyFrameCreated();
					frame.start(null, null, null, new DefaultFrameInitializer(), null);
				} catch (InterruptedException e) {
					throw new RuntimeException(e);
				}
			    return frame;
		    }
        });
		window = new FrameFixture(frame);
		window.show();
		// Only the height is raised to at least 400 pixels; for example, a 640 by 300 frame
		// becomes 640 by 400, and a taller frame keeps its size.
		Dimension size = ((Frame)window.target).getSize();
		size.height = Math.max(size.height, 400);
		((Frame)window.target).setSize(size);
	}

	@Override
	public void tearDown() {
		// The null check covers a setUp that failed before the fixture was assigned. Clearing the
		// field means a repeated call does nothing.
		if (window != null) {
			window.cleanUp();
			window = null;
		}
	}

}
