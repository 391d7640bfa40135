/*
 * GUI tests for the tree editor's metadata columns, driven through a FEST FrameFixture: adding a
 * column with the LevelMarker's add button, widening and narrowing it by dragging, editing values
 * through the screen and through the model, deleting columns from a popup menu and reordering them
 * by drag-and-drop. setUp builds and shows a fresh frame for each test, and tearDown releases it.
 * Several tests first call testColumnValues, which leaves a root with four children and five
 * columns holding "x-y" in column x of row y, then act on that grid. The metadata matchers find
 * each cell's editor by node and column index, and fixed sleeps give the UI time to apply each
 * mouse action before the model is read.
 */
package jp.drarelor.treeeditor;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Point;
import java.awt.Rectangle;

import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import jp.drarelor.treeeditor.userdocument.UserDocument;
import jp.drarelor.treeeditor.userdocument.richeditor.JMetadataRichEditor;

import junit.framework.TestCase;

import org.fest.swing.core.GenericTypeMatcher;
import org.fest.swing.core.MouseButton;
import org.fest.swing.edt.GuiActionRunner;
import org.fest.swing.fixture.FrameFixture;
import org.fest.swing.fixture.JPanelFixture;
import org.fest.swing.fixture.JTextComponentFixture;

public class TreeEditorColumnTest
	extends TestCase {

	/**
	 * Fixture wrapping the frame under test; created in setUp, cleaned up and set to null in
	 * tearDown, so each test starts from a new frame.
	 */
	private FrameFixture window;
	
	/**
	 * Finds the JMetadataRichEditor showing one column of one node: the column comes from the
	 * index given here, and the node test is left to subclasses.
	 */
	public static abstract class AbstractNodeMetadataMatcher
			extends GenericTypeMatcher<JMetadataRichEditor> {

		private int index;

		public AbstractNodeMetadataMatcher(int index) {
			super(JMetadataRichEditor.class);
			this.index = index;
		}

		@Override
		protected final boolean isMatching(JMetadataRichEditor comp) {
			// The column index is checked first, so the node test runs only on editors for the
			// requested column.
			if (comp.getMetadataIndex() != index) return false;
			TreeNode targetNode = comp.getNode();
			return isMatching(targetNode);
		}

		/**
		 * Decides whether the editor's node is the wanted one; it is only called for editors whose
		 * metadata index already matched.
		 */
		protected abstract boolean isMatching(TreeNode node);
	}

	/**
	 * Matches the editor for a given column of the root node, whichever TreeNode object the root
	 * currently is.
	 */
	public static class RootMetadataMatcher
			extends AbstractNodeMetadataMatcher {

		private TreeEditorFrame frame;

		public RootMetadataMatcher(TreeEditorFrame frame, int index) {
			super(index);
			// A null frame is rejected at once, since isMatching reads the model through it on
			// every candidate editor.
			if (frame == null) throw new IllegalArgumentException();
			this.frame = frame;
		}

		@Override
		protected boolean isMatching(TreeNode node) {
			// Root-ness is judged against the frame's current model through TreeNodeUtil.isRoot,
			// not against a node captured when the matcher was made.
			return TreeNodeUtil.isRoot(frame.getModel(), node);
		}
	}

	/**
	 * Matches the editor for a given column of one specific node object.
	 */
	public static class NodeMetadataMatcher
			extends AbstractNodeMetadataMatcher {

		private TreeNode node;

		public NodeMetadataMatcher(TreeNode node, int index) {
			super(index);
			// A null node is rejected here because isMatching calls equals on it.
			if (node == null) throw new IllegalArgumentException();
			this.node = node;
		}

		@Override
		protected boolean isMatching(TreeNode node) {
			// Compares with TreeNode.equals, so the match is by object identity unless TreeNode
			// overrides equals.
			if (this.node.equals(node)) return true;
			return false;
		}
	}

	/**
	 * Checks that one click on the LevelMarker's add button adds exactly one column definition to
	 * the model's style.
	 */
	public void testAddingColumns() throws Exception {
		TreeEditorFrame frame = (TreeEditorFrame) window.target;
		Dimension size = ((Frame) window.target).getSize();
		// Grows a frame shorter than 400 pixels to 400 and leaves width alone; a 300-high frame
		// becomes 400, a 500-high one stays 500.
		size.height = Math.max(size.height, 400);
		((Frame) window.target).setSize(size);
		TreeNode rootNode = frame.getRootNode();
		// Only the root's first child is taken; its editor is used just to check that focus starts
		// on the root.
		TreeNode[] childNodes = new TreeNode[] {
			rootNode.getChild(0),
		};

		JTextComponentFixture rootText =
				window.textBox(new TreeEditorTest.RootMatcher(frame));
		JTextComponentFixture[] childTexts = new JTextComponentFixture[childNodes.length];
		for (int i = 0; i < childNodes.length; i++) {
			// One text-box fixture per child, found by node through TreeEditorTest.NodeMatcher.
			childTexts[i] = window.textBox(new TreeEditorTest.NodeMatcher(childNodes[i]));
		}

		// 最初に作成した、ルートノードの入力エリアにフォーカスがある最初の状態になっている筈
		assertTrue(((JTextComponent) rootText.target).hasFocus());
		// 親ノード以外の入力エリアはフォーカスが外れているはず
		for (JTextComponentFixture childText: childTexts)
			assertFalse(((JTextComponent) childText.target).hasFocus());
		// 親ノードが最初の1つはあるはず
		assertEquals(rootNode.getChildrenCount(), 1);
		// ルートノードを入力
		rootText.enterText("ルートノード");
		// フォーカスはまだ移動しない筈
		assertTrue(((JTextComponent) rootText.target).hasFocus());
		
		// Accepts any LevelMarker, so the lookup relies on the frame holding exactly one.
		JPanelFixture marker = window.panel(new GenericTypeMatcher<LevelMarker>(LevelMarker.class) {
			@Override
			protected boolean isMatching(LevelMarker comp) {
				return true;
			}
		});
		// 最初はコラムがないはず
		assertEquals(frame.getModel().getStyle().getMetadataDefs().length, 0);
		// Before any column exists, every node in the tree must also carry zero metadata values.
		for (TreeNode node: TreeEditorTest.getAllNodes(rootNode)) {
			assertEquals(node.getMetadatas().length, 0);
		}
		// コラムを1つ追加
		Rectangle addButtonRect = ((LevelMarker) marker.target).getAddButtonRectangle();
		// The click goes to the centre of the add button, with the coordinates truncated; a
		// rectangle at x=100 with width 21 gives a centre of 110.5 and a click at x=110.
		Point addButton = new Point(
				(int) addButtonRect.getCenterX(),
				(int) addButtonRect.getCenterY()
		);
		// The robot presses and releases at a point relative to the marker, not to the screen.
		marker.robot.pressMouse(marker.target, addButton, MouseButton.LEFT_BUTTON);
		marker.robot.releaseMouse(MouseButton.LEFT_BUTTON);
		// Gives the UI half a second to process the click before the model's column count is read.
		Thread.sleep(500);
		assertEquals(frame.getModel().getStyle().getMetadataDefs().length, 1);
	}

	/**
	 * Adds one column, then drags its right edge to the right and expects the column to widen
	 * while the content pane keeps its width.
	 */
	public void testResizingColumns1() throws Exception {
		TreeEditorFrame frame = (TreeEditorFrame) window.target;
		Dimension size = ((Frame) window.target).getSize();
		size.height = Math.max(size.height, 400);
		((Frame) window.target).setSize(size);
		TreeNode rootNode = frame.getRootNode();
		TreeNode[] childNodes = new TreeNode[] {
			rootNode.getChild(0),
		};

		JTextComponentFixture rootText =
				window.textBox(new TreeEditorTest.RootMatcher(frame));
		JTextComponentFixture[] childTexts = new JTextComponentFixture[childNodes.length];
		for (int i = 0; i < childNodes.length; i++) {
			childTexts[i] = window.textBox(new TreeEditorTest.NodeMatcher(childNodes[i]));
		}

		// 最初に作成した、ルートノードの入力エリアにフォーカスがある最初の状態になっている筈
		assertTrue(((JTextComponent) rootText.target).hasFocus());
		// 親ノード以外の入力エリアはフォーカスが外れているはず
		for (JTextComponentFixture childText: childTexts)
			assertFalse(((JTextComponent) childText.target).hasFocus());
		// 親ノードが最初の1つはあるはず
		assertEquals(rootNode.getChildrenCount(), 1);
		// ルートノードを入力
		rootText.enterText("ルートノード");
		// フォーカスはまだ移動しない筈
		assertTrue(((JTextComponent) rootText.target).hasFocus());
		
		JPanelFixture marker = window.panel(new GenericTypeMatcher<LevelMarker>(LevelMarker.class) {
			@Override
			protected boolean isMatching(LevelMarker comp) {
				return true;
			}
		});
		// 最初はコラムがないはず
		MetadataDef[] defs = frame.getModel().getStyle().getMetadataDefs();
		assertEquals(defs.length, 0);
		for (TreeNode node: TreeEditorTest.getAllNodes(rootNode)) {
			assertEquals(node.getMetadatas().length, 0);
		}
		// コラムを1つ追加
		Rectangle addButtonRect = ((LevelMarker) marker.target).getAddButtonRectangle();
		Point addButton = new Point(
				(int) addButtonRect.getCenterX(),
				(int) addButtonRect.getCenterY()
		);
		marker.robot.pressMouse(marker.target, addButton, MouseButton.LEFT_BUTTON);
		marker.robot.releaseMouse(MouseButton.LEFT_BUTTON);
		// Waits before reading the new definition and the add button position, which are used as
		// the starting point of the drag.
		Thread.sleep(500);
		// すべてのノードの値が空のコラムが追加される
		Point resizeArea = new Point(addButtonRect.x - 1, (int) addButtonRect.getCenterY());
		// Fetched again because the earlier array is the empty snapshot taken before the column
		// was added.
		defs = frame.getModel().getStyle().getMetadataDefs();
		assertEquals(defs.length, 1);
		// The content pane width is recorded so the final check can show that resizing a column
		// leaves the overall layout width unchanged.
		Container contentPane = frame.getITreeEditorPanel().getContentPane();
		int oldContentWidth = contentPane.getSize().width;
		int oldWidth = defs[0].getWidth();
		System.err.println("Width: " + oldWidth);
		// The press lands one pixel left of the add button, which the test takes as the column's
		// resize edge.
		marker.robot.pressMouse(marker.target, resizeArea, MouseButton.LEFT_BUTTON);
		// Moves right in 2-pixel steps up to just before the add button's right edge; with the
		// button at x=100 and width 20, the press is at 99 and moves go to 100, 102 … 118.
		for (int i = resizeArea.x + 1; i < addButtonRect.x + addButtonRect.width - 1; i += 2) {
			Thread.sleep(100);
			marker.robot.moveMouse(marker.target, new Point(i, resizeArea.y));
		}
		marker.robot.releaseMouse(MouseButton.LEFT_BUTTON);
		Thread.sleep(500);
		// Width is read from the same MetadataDef object fetched before the drag, so the check
		// sees a change only if resizing updates that object in place.
		int width = defs[0].getWidth();
		System.err.println("Width: " + width);
		assertTrue(oldWidth < width);
		int contentWidth = contentPane.getSize().width;
		assertEquals(contentWidth, oldContentWidth);
	}

	/**
	 * Same setup as testResizingColumns1, but drags the column edge to the left and expects the
	 * column to narrow with no change to the content pane width.
	 */
	public void testResizingColumns2() throws Exception {
		TreeEditorFrame frame = (TreeEditorFrame) window.target;
		Dimension size = ((Frame) window.target).getSize();
		size.height = Math.max(size.height, 400);
		((Frame) window.target).setSize(size);
		TreeNode rootNode = frame.getRootNode();
		TreeNode[] childNodes = new TreeNode[] {
			rootNode.getChild(0),
		};

		JTextComponentFixture rootText =
				window.textBox(new TreeEditorTest.RootMatcher(frame));
		JTextComponentFixture[] childTexts = new JTextComponentFixture[childNodes.length];
		for (int i = 0; i < childNodes.length; i++) {
			childTexts[i] = window.textBox(new TreeEditorTest.NodeMatcher(childNodes[i]));
		}

		// 最初に作成した、ルートノードの入力エリアにフォーカスがある最初の状態になっている筈
		assertTrue(((JTextComponent) rootText.target).hasFocus());
		// 親ノード以外の入力エリアはフォーカスが外れているはず
		for (JTextComponentFixture childText: childTexts)
			assertFalse(((JTextComponent) childText.target).hasFocus());
		// 親ノードが最初の1つはあるはず
		assertEquals(rootNode.getChildrenCount(), 1);
		// ルートノードを入力
		rootText.enterText("ルートノード");
		// フォーカスはまだ移動しない筈
		assertTrue(((JTextComponent) rootText.target).hasFocus());
		
		JPanelFixture marker = window.panel(new GenericTypeMatcher<LevelMarker>(LevelMarker.class) {
			@Override
			protected boolean isMatching(LevelMarker comp) {
				return true;
			}
		});
		// 最初はコラムがないはず
		MetadataDef[] defs = frame.getModel().getStyle().getMetadataDefs();
		assertEquals(defs.length, 0);
		for (TreeNode node: TreeEditorTest.getAllNodes(rootNode)) {
			assertEquals(node.getMetadatas().length, 0);
		}
		// コラムを1つ追加
		Rectangle addButtonRect = ((LevelMarker) marker.target).getAddButtonRectangle();
		Point addButton = new Point(
				(int) addButtonRect.getCenterX(),
				(int) addButtonRect.getCenterY()
		);
		marker.robot.pressMouse(marker.target, addButton, MouseButton.LEFT_BUTTON);
		marker.robot.releaseMouse(MouseButton.LEFT_BUTTON);
		Thread.sleep(500);
		// すべてのノードの値が空のコラムが追加される
		Point resizeArea = new Point(addButtonRect.x - 1, (int) addButtonRect.getCenterY());
		defs = frame.getModel().getStyle().getMetadataDefs();
		assertEquals(defs.length, 1);
		Container contentPane = frame.getITreeEditorPanel().getContentPane();
		int oldContentWidth = contentPane.getSize().width;
		int oldWidth = defs[0].getWidth();
		System.err.println("Width: " + oldWidth);
		marker.robot.pressMouse(marker.target, resizeArea, MouseButton.LEFT_BUTTON);
		// Moves left in steps of one twentieth of the old width, up to half of it; with oldWidth
		// 100 the step is 5 and the last point is 45 pixels left of the press.
		for (int i = 0; i < oldWidth / 2; i += oldWidth / 20) {
			Thread.sleep(100);
			marker.robot.moveMouse(marker.target, new Point(resizeArea.x - i, resizeArea.y));
		}
		marker.robot.releaseMouse(MouseButton.LEFT_BUTTON);
		Thread.sleep(500);
		int width = defs[0].getWidth();
		System.err.println("Width: " + width);
		assertTrue(oldWidth > width);
		int contentWidth = contentPane.getSize().width;
		assertEquals(contentWidth, oldContentWidth);
	}

	/**
	 * Builds the 5×5 grid, then types "edit" into every cell through the screen and checks that
	 * the model holds the combined text.
	 */
	public void testColumnValuesEditingUI() throws Exception {
		testColumnValues();

		TreeEditorFrame frame = (TreeEditorFrame) window.target;
		TreeNode rootNode = frame.getRootNode();

		// 画面上からコラムの値を設定
		for (int y = 0; y < 5; y++) {
			// Row 0 is the root and rows 1 to 4 are the root's children 0 to 3, the same layout
			// testColumnValues builds.
			TreeNode targetNode = rootNode;
			if (y > 0) targetNode = rootNode.getChild(y - 1);
			for (int x = 0; x < 5; x++) {
				JTextComponentFixture metadataEditor = window.textBox(
					new TreeEditorColumnTest.NodeMetadataMatcher(targetNode, x)
				);
				// Clicking one pixel from the left edge puts the caret before the existing "x-y"
				// text, so typing "edit" gives "edit" + "x-y", for example "edit2-3" for column 2
				// of row 3.
				metadataEditor.robot.click(metadataEditor.target, new Point(
						1, ((JTextComponent) metadataEditor.target).getSize().height / 2));
				metadataEditor.enterText("edit");
			}
		}
		// 各コラムの値が設定されているはず
		for (int y = 0; y < 5; y++) {
			TreeNode targetNode = rootNode;
			if (y > 0) targetNode = rootNode.getChild(y - 1);
			for (int x = 0; x < 5; x++) {
				Metadata mt = targetNode.getMetadata(x);
				assertNotNull(mt);
				assertEquals(mt.getText(), "edit" + x + "-" + y);
			}
		}
	}

	/**
	 * Builds the grid, then rewrites every cell through the UserDocument held in its metadata and
	 * checks that each editor shows the new text.
	 */
	public void testColumnValuesEditingAPI1() throws Exception {
		testColumnValues();

		TreeEditorFrame frame = (TreeEditorFrame) window.target;
		TreeNode rootNode = frame.getRootNode();

		// APIを通してコラムの値を設定
		for (int y = 0; y < 5; y++) {
			TreeNode targetNode = rootNode;
			if (y > 0) targetNode = rootNode.getChild(y - 1);
			for (int x = 0; x < 5; x++) {
				Metadata mt = targetNode.getMetadata(x);
				// The metadata content is expected to be an HTML UserDocument, and its "content"
				// value is replaced with one paragraph per cell.
				UserDocument userDoc = (UserDocument) mt.getContent();
				assertNotNull(userDoc);
				assertEquals(userDoc.getContentType(), "text/html");
				userDoc.putValue(
						"content",
						"<p style=\"margin: 0px;\">" +
								"update" + x + "-" + y +
								"</p>");
			}
		}
		// Gives the editors a second to pick up the document changes before their text is read.
		Thread.sleep(1000);
		for (int y = 0; y < 5; y++) {
			TreeNode targetNode = rootNode;
			if (y > 0) targetNode = rootNode.getChild(y - 1);
			for (int x = 0; x < 5; x++) {
				JTextComponentFixture metadataEditor = window.textBox(
					new TreeEditorColumnTest.NodeMetadataMatcher(targetNode, x)
				);
				// Compares against the editor's own text, whose markup the test expects without
				// the trailing semicolon in the style attribute.
				assertEquals(
						((JTextComponent) metadataEditor.target).getText(),
						"<p style=\"margin: 0px\">update" + x + "-" + y + "</p>");
			}
		}
	}

	/**
	 * Builds the grid, then replaces each cell's Metadata object through TreeNode.setMetadata
	 * instead of editing its document, and checks that the editors follow.
	 */
	public void testColumnValuesEditingAPI2() throws Exception {
		testColumnValues();

		TreeEditorFrame frame = (TreeEditorFrame) window.target;
		TreeNode rootNode = frame.getRootNode();

		// APIを通してコラムの値を設定する別の経路
		SwingUtilities.invokeAndWait(new Runnable() {
			@Override
			public void run() {
				for (int y = 0; y < 5; y++) {
					TreeNode targetNode = rootNode;
					if (y > 0) targetNode = rootNode.getChild(y - 1);
					for (int x = 0; x < 5; x++) {
						// A copy is edited, its content cleared and its text set, and the copy is
						// then stored back at the same column index.
						Metadata mt = targetNode.getMetadata(x).copy();
						mt.setContent(null);
						mt.setText("update" + x + "-" + y);
						targetNode.setMetadata(x, mt);
					}
				}
			}
		});
		Thread.sleep(1000);
		for (int y = 0; y < 5; y++) {
			TreeNode targetNode = rootNode;
			if (y > 0) targetNode = rootNode.getChild(y - 1);
			for (int x = 0; x < 5; x++) {
				JTextComponentFixture metadataEditor = window.textBox(
					new TreeEditorColumnTest.NodeMetadataMatcher(targetNode, x)
				);
				assertEquals(
						((JTextComponent) metadataEditor.target).getText(),
						"<p style=\"margin: 0px\">update" + x + "-" + y + "</p>");
			}
		}
	}

	/**
	 * Builds the grid, then deletes the last, first and a middle column through the popup menu,
	 * checking after each step the definition count, every node's values and every editor's text.
	 */
	public void testColumnValuesRemoving() throws Exception {
		TreeEditorFrame frame = (TreeEditorFrame) window.target;
		TreeNode rootNode = frame.getRootNode();

		testColumnValues();

		JPanelFixture marker = window.panel(new GenericTypeMatcher<LevelMarker>(LevelMarker.class) {
			@Override
			protected boolean isMatching(LevelMarker comp) {
				return true;
			}
		});

		// 最後のコラムを右クリックしてポップアップメニューを出す
		Rectangle columnRect = ((LevelMarker) marker.target).getColumnRectangle(4);
		// A right click at the centre of display column 4 opens the column's popup menu.
		Point columnArea = new Point((int) columnRect.getCenterX(), (int) columnRect.getCenterY());
		marker.robot.pressMouse(marker.target, columnArea, MouseButton.RIGHT_BUTTON);
		marker.robot.releaseMouse(MouseButton.RIGHT_BUTTON);
		// 削除をクリック
		window.menuItem(new GenericTypeMatcher<JMenuItem>(JMenuItem.class) {
			@Override
			protected boolean isMatching(JMenuItem comp) {
				// Only a showing item labelled "削除" is matched, so an item with that label that is
				// not on screen cannot be picked.
				if ("削除".equals(comp.getText()) && comp.isShowing()) return true;
				return false;
			}
		}).click();
		// コラム定義が１つ減っているはず
		assertEquals(frame.getModel().getStyle().getMetadataDefs().length, 4);
		// 各ノードのコラム数も１つ減っているはず
		for (int y = 0; y < 5; y++) {
			TreeNode targetNode = rootNode;
			if (y > 0) targetNode = rootNode.getChild(y - 1);
			Metadata[] mts = targetNode.getMetadatas();
			// After deleting the last column each row keeps columns 0 to 3 with their original
			// "x-y" values.
			assertEquals(mts.length, 4);
			for (int x = 0; x < 4; x++) {
				Metadata mt = targetNode.getMetadata(x);
				assertEquals(mt.getText(), x + "-" + y);
			}
		}
		// 各コラムの値もディスプレイ上に表示されている順で削除されているはず
		for (int y = 0; y < 5; y++) {
			TreeNode targetNode = rootNode;
			if (y > 0) targetNode = rootNode.getChild(y - 1);
			for (int x = 0; x < 4; x++) {
				JTextComponentFixture metadataEditor = window.textBox(
					new TreeEditorColumnTest.NodeMetadataMatcher(targetNode, x)
				);
				assertEquals(
						metadataEditor.text(), "<p style=\"margin: 0px\">" + x + "-" + y + "</p>");
			}
		}

		// 次に最初のコラムを右クリックしてポップアップメニューを出す
		columnRect = ((LevelMarker) marker.target).getColumnRectangle(0);
		columnArea = new Point((int) columnRect.getCenterX(), (int) columnRect.getCenterY());
		marker.robot.pressMouse(marker.target, columnArea, MouseButton.RIGHT_BUTTON);
		marker.robot.releaseMouse(MouseButton.RIGHT_BUTTON);
		// 削除をクリック
		window.menuItem(new GenericTypeMatcher<JMenuItem>(JMenuItem.class) {
			@Override
			protected boolean isMatching(JMenuItem comp) {
				if ("削除".equals(comp.getText()) && comp.isShowing()) return true;
				return false;
			}
		}).click();
		// コラム定義が１つ減っているはず
		assertEquals(frame.getModel().getStyle().getMetadataDefs().length, 3);
		// 各ノードのコラム数も１つ減っているはず
		for (int y = 0; y < 5; y++) {
			TreeNode targetNode = rootNode;
			if (y > 0) targetNode = rootNode.getChild(y - 1);
			Metadata[] mts = targetNode.getMetadatas();
			assertEquals(mts.length, 3);
			for (int x = 1; x < 4; x++) {
				// After the first column is deleted too, value x sits at index x-1; for example
				// "1-2" is now column 0 of row 2.
				Metadata mt = targetNode.getMetadata(x - 1);
				assertEquals(mt.getText(), x + "-" + y);
			}
		}
		// 各コラムの値も削除されているはず
		for (int y = 0; y < 5; y++) {
			TreeNode targetNode = rootNode;
			if (y > 0) targetNode = rootNode.getChild(y - 1);
			for (int x = 1; x < 4; x++) {
				JTextComponentFixture metadataEditor = window.textBox(
					new TreeEditorColumnTest.NodeMetadataMatcher(targetNode, x - 1)
				);
				assertEquals(
						metadataEditor.text(), "<p style=\"margin: 0px\">" + x + "-" + y + "</p>");
			}
		}

		// 途中のコラムを右クリックしてポップアップメニューを出す
		columnRect = ((LevelMarker) marker.target).getColumnRectangle(1);
		columnArea = new Point((int) columnRect.getCenterX(), (int) columnRect.getCenterY());
		marker.robot.pressMouse(marker.target, columnArea, MouseButton.RIGHT_BUTTON);
		marker.robot.releaseMouse(MouseButton.RIGHT_BUTTON);
		// 削除をクリック
		window.menuItem(new GenericTypeMatcher<JMenuItem>(JMenuItem.class) {
			@Override
			protected boolean isMatching(JMenuItem comp) {
				if ("削除".equals(comp.getText()) && comp.isShowing()) return true;
				return false;
			}
		}).click();
		// コラム定義が１つ減っているはず
		assertEquals(frame.getModel().getStyle().getMetadataDefs().length, 2);
		// 各ノードのコラム数も１つ減っているはず
		int[] values = new int[] {1, 3};
		// Deleting display column 1, which then held value 2, leaves values 1 and 3 in columns 0
		// and 1.
		for (int y = 0; y < 5; y++) {
			TreeNode targetNode = rootNode;
			if (y > 0) targetNode = rootNode.getChild(y - 1);
			Metadata[] mts = targetNode.getMetadatas();
			assertEquals(mts.length, 2);
			for (int x = 0; x < values.length; x++) {
				Metadata mt = targetNode.getMetadata(x);
				assertEquals(mt.getText(), values[x] + "-" + y);
			}
		}
		// 各コラムの値も削除されているはず
		for (int y = 0; y < 5; y++) {
			TreeNode targetNode = rootNode;
			if (y > 0) targetNode = rootNode.getChild(y - 1);
			for (int x = 0; x < values.length; x++) {
				JTextComponentFixture metadataEditor = window.textBox(
					new TreeEditorColumnTest.NodeMetadataMatcher(targetNode, x)
				);
				assertEquals(
						metadataEditor.text(),
						"<p style=\"margin: 0px\">" + values[x] + "-" + y + "</p>");
			}
		}
	}


	/**
	 * Builds the grid, drags the last column onto the first, and checks that the values of every
	 * node and editor follow the new column order.
	 */
	public void testColumnValuesMoving() throws Exception {
		TreeEditorFrame frame = (TreeEditorFrame) window.target;
		TreeNode rootNode = frame.getRootNode();

		testColumnValues();

		JPanelFixture marker = window.panel(new GenericTypeMatcher<LevelMarker>(LevelMarker.class) {
			@Override
			protected boolean isMatching(LevelMarker comp) {
				return true;
			}
		});

		// 右端から左端へ最後のコラムをD&Dする
		Rectangle sourceColumnRect = ((LevelMarker) marker.target).getColumnRectangle(4);
		Point sourceColumnArea =
				new Point((int) sourceColumnRect.getCenterX(), (int) sourceColumnRect.getCenterY());
		Rectangle destColumnRect = ((LevelMarker) marker.target).getColumnRectangle(0);
		Point destColumnArea =
				new Point((int) destColumnRect.getCenterX(), (int) destColumnRect.getCenterY());
		marker.robot.pressMouse(marker.target, sourceColumnArea, MouseButton.LEFT_BUTTON);
		// Starts one pixel left of the source centre and steps 10 pixels left while staying at or
		// right of the destination centre; from 450 to 50 the moves run 449, 439 … 59.
		for (int i = sourceColumnArea.x - 1; i >= destColumnArea.x; i -= 10) {
			Thread.sleep(100);
			marker.robot.moveMouse(marker.target, new Point(i, sourceColumnArea.y));
		}
		marker.robot.releaseMouse(MouseButton.LEFT_BUTTON);
		Thread.sleep(500);
		// コラム定義数は変化しないはず
		assertEquals(frame.getModel().getStyle().getMetadataDefs().length, 5);
		// 各ノードのコラム数も変化しないが、いくつかの順序が異なる
		int[] values = new int[] {4, 0, 1, 2, 3};
		// Column 4 now comes first and the others shift right, giving values in the order 4, 0, 1,
		// 2, 3.
		for (int y = 0; y < 5; y++) {
			TreeNode targetNode = rootNode;
			if (y > 0) targetNode = rootNode.getChild(y - 1);
			Metadata[] mts = targetNode.getMetadatas();
			assertEquals(mts.length, 5);
			for (int x = 0; x < 5; x++) {
				Metadata mt = targetNode.getMetadata(x);
				assertEquals(mt.getText(), values[x] + "-" + y);
			}
		}
		for (int y = 0; y < 5; y++) {
			TreeNode targetNode = rootNode;
			if (y > 0) targetNode = rootNode.getChild(y - 1);
			for (int x = 0; x < 5; x++) {
				JTextComponentFixture metadataEditor = window.textBox(
					new TreeEditorColumnTest.NodeMetadataMatcher(targetNode, x)
				);
				assertEquals(
						metadataEditor.text(),
						"<p style=\"margin: 0px\">" + values[x] + "-" + y + "</p>");
			}
		}
	}

	/**
	 * Builds the fixture the other column tests share: a root with four children and five columns,
	 * with "x-y" typed into column x of row y, then checks every value in the model.
	 */
	public void testColumnValues() throws Exception {
		TreeEditorFrame frame = (TreeEditorFrame) window.target;
		Dimension size = ((Frame) window.target).getSize();
		// Same minimum frame height of 400 pixels as in the other tests.
		size.height = Math.max(size.height, 400);
		((Frame) window.target).setSize(size);
		TreeNode rootNode = frame.getRootNode();

		JTextComponentFixture rootText =
				window.textBox(new TreeEditorTest.RootMatcher(frame));
		// TreeEditorTest.createEmptyNodes supplies the child editor fixtures used in the focus
		// check below.
		JTextComponentFixture[] childTexts = TreeEditorTest.createEmptyNodes(window, rootNode, 0, 4);

		// ルートノードの入力エリアをクリック
		rootText.click();
		// 親ノード以外の入力エリアはフォーカスが外れているはず
		for (JTextComponentFixture childText: childTexts)
			assertFalse(((JTextComponent) childText.target).hasFocus());
		// ルートノード以外のノードは４つあるはず
		assertEquals(rootNode.getChildrenCount(), 4);
		// ルートノードを入力
		rootText.enterText("ルートノード");
		// フォーカスはまだ移動しない筈
		assertTrue(((JTextComponent) rootText.target).hasFocus());

		// 5つのコラムを１つずつ追加
		for (int j = 0; j < 5; j++) {
			// The marker is looked up again on every pass rather than kept from the first one.
			JPanelFixture marker = window.panel(new GenericTypeMatcher<LevelMarker>(LevelMarker.class) {
				@Override
				protected boolean isMatching(LevelMarker comp) {
					return true;
				}
			});
			// The count is checked before and after each click, so each click must add exactly one
			// definition: j before, j+1 after.
			assertEquals(frame.getModel().getStyle().getMetadataDefs().length, j);
			Rectangle addButtonRect = ((LevelMarker) marker.target).getAddButtonRectangle();
			Point addButton = new Point(
					(int) addButtonRect.getCenterX(),
					(int) addButtonRect.getCenterY()
			);
			marker.robot.pressMouse(marker.target, addButton, MouseButton.LEFT_BUTTON);
			marker.robot.releaseMouse(MouseButton.LEFT_BUTTON);
			Thread.sleep(500);
			assertEquals(frame.getModel().getStyle().getMetadataDefs().length, j + 1);
		}

		// 各コラムに値を入力
		for (int y = 0; y < 5; y++) {
			TreeNode targetNode = rootNode;
			if (y > 0) targetNode = rootNode.getChild(y - 1);
			for (int x = 0; x < 5; x++) {
				JTextComponentFixture metadataEditor = window.textBox(
					new TreeEditorColumnTest.NodeMetadataMatcher(targetNode, x)
				);
				// Clicks first so that focus and typed text go to this cell's editor.
				metadataEditor.click();
				metadataEditor.enterText(x + "-" + y);
			}
		}
		// 各コラムの値が設定されているはず
		for (int y = 0; y < 5; y++) {
			TreeNode targetNode = rootNode;
			if (y > 0) targetNode = rootNode.getChild(y - 1);
			for (int x = 0; x < 5; x++) {
				// Every cell must hold a Metadata whose text is exactly what was typed, for
				// example "3-1" in column 3 of row 1.
				Metadata mt = targetNode.getMetadata(x);
				assertNotNull(mt);
				assertEquals(mt.getText(), x + "-" + y);
			}
		}
	}

	public void setUp() {
		// The frame is built on the event dispatch thread through GuiActionRunner and is then
		// wrapped and shown for the test.
		TreeEditorFrame frame = GuiActionRunner.execute(new TreeEditorColumnTestFrameQuery(this));
		window = new FrameFixture(frame);
		window.show(); // shows the frame to test
	}

	public void tearDown() {
		// Guarded so a failed setUp or a repeated call does not touch a missing fixture; the field
		// is nulled after cleanUp.
		if (window != null) {
			window.cleanUp();
			window = null;
		}
	}

}
