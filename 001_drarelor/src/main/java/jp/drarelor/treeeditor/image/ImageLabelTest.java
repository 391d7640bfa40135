/*
 * GUI tests that drive a TreeEditorFrame through a FEST robot to check how images pasted from the
 * system clipboard attach to node editors. Each test enlarges the window, finds an empty editor
 * and builds a run of sibling nodes from it through RichEditorTest.createNodes. For each editor it
 * then clicks, puts a freshly drawn labelled image on the clipboard through ImageSelection,
 * presses Ctrl+V, and asserts that every node gained one child holding AttachedContent.
 * testClipboard then steps through Undo and Redo one key press at a time, and both tests walk
 * focus across the editors with arrow keys. setUp builds and shows a new frame before each test
 * and tearDown releases it.
 */
package jp.drarelor.treeeditor.image;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.event.KeyEvent;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.util.List;

import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.JTextComponent;

import jp.drarelor.treeeditor.RichContent;
import jp.drarelor.treeeditor.TreeEditorFrame;
import jp.drarelor.treeeditor.TreeNode;
import jp.drarelor.treeeditor.attachment.AttachedContent;
import jp.drarelor.treeeditor.userdocument.richeditor.JNodeRichEditor;
import jp.drarelor.treeeditor.userdocument.richeditor.RichEditorTest;

import junit.framework.TestCase;

import org.fest.swing.core.GenericTypeMatcher;
import org.fest.swing.edt.GuiActionRunner;
import org.fest.swing.fixture.FrameFixture;
import org.fest.swing.fixture.JTextComponentFixture;

/**
 * 画像貼り付け時の動作テスト。
 */
public class ImageLabelTest extends TestCase {

	/**
	 * Fixture around the frame under test; assigned in setUp, cleared in tearDown, and used by
	 * both tests to reach the frame and its robot.
	 */
	private FrameFixture window;

	/**
	 * クリップボード上のイメージ数とノードの追加の整合性をチェックする。
	 * 1. 複数イメージのコピーとペースト
	 * 2. 複数ノードへのイメージ追加の場合Undo/Redo
	 * @throws Exception エラー
	 */
	public void testClipboard() throws Exception {
		// ウィンドウの高さを確保
		Dimension size = ((Frame) window.target).getSize();
		// Height is raised to at least 700 pixels but never lowered: a frame 500 high becomes 700,
		// while one 900 high stays 900.
		size.height = Math.max(size.height, 700);
		((Frame) window.target).setSize(size);

		// 2番目以降の空のテキストエリアを検出
		JTextComponentFixture base = window.textBox(new GenericTypeMatcher<JNodeRichEditor>(JNodeRichEditor.class) {
			// The counter lives in the matcher instance, so it persists across isMatching calls
			// while the finder scans components: the first empty editor seen is rejected and later
			// empty ones are accepted.
			private int count = 0;
			@Override
			protected boolean isMatching(JNodeRichEditor comp) {
				Document doc = comp.getDocument();
				try {
					// Editors holding only whitespace count as empty because of trim; non-empty
					// editors return false without touching the counter.
					if (doc.getText(0, doc.getLength()).trim().length() != 0)
						return false;
					count++;
					return (count != 1);
				} catch (BadLocationException e) {
					e.printStackTrace();
					return false;
				}
			}
		});
		// 基準ノードを取得
		TreeEditorFrame frame = (TreeEditorFrame) window.target;
		// The first child of the root is the parent under which the new nodes are expected, so
		// child i is checked against compList element i.
		TreeNode baseNode = frame.getTreeEditorPanel().getModel().getRootNode().getChild(0);
		// テキストエリアにEnterでノード追加
		List<JTextComponentFixture> compList = RichEditorTest.createNodes(window, base, 5);
		// Before any paste, the i-th child must be named by its 1-based position and have no
		// children.
		for (int i=0; i<compList.size(); i++) {
			TreeNode node = baseNode.getChild(i);
			assertEquals(node.getText(), "ノード" + String.valueOf(i + 1));
			assertEquals(node.getChildrenCount(), 0);
		}
		// 各ノードに画像を追加
		int index = 1;
		// For each editor in turn: focus it by clicking, draw an image, put it on the clipboard
		// and paste, so node n receives the image labelled n.
		for (JTextComponentFixture comp: compList) {
			comp.click();
			// イメージ生成
			BufferedImage image = new BufferedImage(600, 300, BufferedImage.TYPE_3BYTE_BGR);
			Graphics g = image.getGraphics();
			g.setColor(Color.white);
			g.fillRect(0, 0, image.getWidth(), image.getHeight());
			g.setFont(new Font("SansSerif", Font.PLAIN, 64));
			FontMetrics fm = g.getFontMetrics();
			String text = "画像: " + index;
			g.setColor(Color.black);
			int textHeight = fm.getHeight();
			// Centres the label: x is half the spare width, and y puts the baseline so the text
			// box sits in the vertical middle; for a font height of 75 the baseline is (300 - 75)
			// / 2 + 75 = 112 + 75 = 187.
			g.drawString(text, (image.getWidth() - fm.stringWidth(text)) / 2, (image.getHeight() - textHeight) / 2 + textHeight);
			g.dispose();
			image.flush();
			// クリップボードにイメージを設定
			Clipboard clip = Toolkit.getDefaultToolkit().getSystemClipboard();
			ImageSelection selection = new ImageSelection(image);
			// The same object is passed as owner, so when the clipboard contents are later
			// replaced its lostOwnership drops the image reference.
			clip.setContents(selection, selection);
			// CTRL + V
			window.robot.pressKey(KeyEvent.VK_CONTROL);
			// Ctrl is pressed before V and released after it, forming the paste shortcut in the
			// clicked editor.
			window.robot.pressKey(KeyEvent.VK_V);
			window.robot.releaseKey(KeyEvent.VK_V);
			window.robot.releaseKey(KeyEvent.VK_CONTROL);

			index++;
		}

		// ノードに画像が追加されていることを確認する
		for (int i=0; i<compList.size(); i++) {
			TreeNode node = baseNode.getChild(i);
			assertEquals(node.getText(), "ノード" + String.valueOf(i + 1));
			// A successful paste shows up as exactly one child per node, whose content is
			// AttachedContent rather than text.
			assertEquals(node.getChildrenCount(), 1);
			TreeNode childNode = node.getChild(0);
			RichContent content = childNode.getContent();
			assertNotNull(content);
			assertTrue(content instanceof AttachedContent);
		}

		// Undoで画像を削除する
		for (int undoCount=0; undoCount<compList.size(); undoCount++) {
			// Each Ctrl+Z is expected to undo one paste, the last one first.
			window.robot.pressKey(KeyEvent.VK_CONTROL);
			window.robot.pressKey(KeyEvent.VK_Z);
			window.robot.releaseKey(KeyEvent.VK_Z);
			window.robot.releaseKey(KeyEvent.VK_CONTROL);

			// 後ろのノードから画像が削除されていることを確認する
			for (int i=0; i<compList.size(); i++) {
				TreeNode node = baseNode.getChild(i);
				assertEquals(node.getText(), "ノード" + String.valueOf(i + 1));
				// After undo number undoCount + 1, the last undoCount + 1 nodes must be empty;
				// with 5 nodes, the first undo (undoCount 0) leaves nodes 0 to 3 with images and
				// empties node 4.
				if (i < compList.size() - undoCount - 1) {
					assertEquals(node.getChildrenCount(), 1);
					TreeNode childNode = node.getChild(0);
					RichContent content = childNode.getContent();
					assertNotNull(content);
					assertTrue(content instanceof AttachedContent);
				} else {
					assertEquals(node.getChildrenCount(), 0);
				}
			}
		}

		// Redoで画像を再追加する
		for (int redoCount=0; redoCount<compList.size(); redoCount++) {
			// Each Ctrl+Y is expected to redo one paste, in the original order.
			window.robot.pressKey(KeyEvent.VK_CONTROL);
			window.robot.pressKey(KeyEvent.VK_Y);
			window.robot.releaseKey(KeyEvent.VK_Y);
			window.robot.releaseKey(KeyEvent.VK_CONTROL);

			// 前のノードから画像が再追加されていることを確認する
			for (int i=0; i<compList.size(); i++) {
				TreeNode node = baseNode.getChild(i);
				assertEquals(node.getText(), "ノード" + String.valueOf(i + 1));
				// After redo number redoCount + 1, nodes 0 through redoCount have their image
				// back; with redoCount 1, nodes 0 and 1 do and nodes 2 to 4 do not.
				if (i <= redoCount) {
					assertEquals(node.getChildrenCount(), 1);
					TreeNode childNode = node.getChild(0);
					RichContent content = childNode.getContent();
					assertNotNull(content);
					assertTrue(content instanceof AttachedContent);
				} else {
					assertEquals(node.getChildrenCount(), 0);
				}
			}
		}

		// フォーカスを最初のコンポーネントに移動する
		JTextComponentFixture head = compList.get(0);
		// Clicking the first editor sets the starting focus for the keyboard walk.
		head.click();
		// The test expects two Down presses to move focus from one node's editor to the next now
		// that each node has one image child, and checks that focus lands on editor i each time.
		for (int i=1; i<compList.size(); i++) {
			// ↓，↓
			window.robot.pressKey(KeyEvent.VK_DOWN);
			window.robot.releaseKey(KeyEvent.VK_DOWN);
			window.robot.pressKey(KeyEvent.VK_DOWN);
			window.robot.releaseKey(KeyEvent.VK_DOWN);
			// イメージ貼り付けノードにフォーカスがあることを確認する
			assertTrue(((JTextComponent) compList.get(i).target).hasFocus());
		}
		// Walks back from the second-to-last editor to the first with two Up presses per step,
		// ending on editor 0.
		for (int i=compList.size()-2; i>=0; i--) {
			// ↑，↑
			window.robot.pressKey(KeyEvent.VK_UP);
			window.robot.releaseKey(KeyEvent.VK_UP);
			window.robot.pressKey(KeyEvent.VK_UP);
			window.robot.releaseKey(KeyEvent.VK_UP);
			// イメージ貼り付けノードにフォーカスがあることを確認する
			assertTrue(((JTextComponent) compList.get(i).target).hasFocus());
		}
	}

	/**
	 * テキストコンポーネント間のフォーカス移動をチェックする。
	 * @throws Exception エラー
	 */
	public void testFocus() throws Exception {
		// ウィンドウの高さを確保
		Dimension size = ((Frame) window.target).getSize();
		size.height = Math.max(size.height, 700);
		((Frame) window.target).setSize(size);

		// 2番目以降の空のテキストエリアを検出
		JTextComponentFixture base = window.textBox(new GenericTypeMatcher<JNodeRichEditor>(JNodeRichEditor.class) {
			private int count = 0;
			@Override
			protected boolean isMatching(JNodeRichEditor comp) {
				Document doc = comp.getDocument();
				try {
					if (doc.getText(0, doc.getLength()).trim().length() != 0)
						return false;
					count++;
					return (count != 1);
				} catch (BadLocationException e) {
					e.printStackTrace();
					return false;
				}
			}
		});
		// 基準ノードを取得
		TreeEditorFrame frame = (TreeEditorFrame) window.target;
		TreeNode baseNode = frame.getTreeEditorPanel().getModel().getRootNode().getChild(0);
		// テキストエリアにEnterでノード追加
		List<JTextComponentFixture> compList = RichEditorTest.createNodes(window, base, 100);
		for (int i=0; i<compList.size(); i++) {
			TreeNode node = baseNode.getChild(i);
			assertEquals(node.getText(), "ノード" + String.valueOf(i + 1));
			assertEquals(node.getChildrenCount(), 0);
		}
		// 各ノードに画像を追加
		int index = 1;
		// Same paste sequence as testClipboard, here over 100 editors, so the focus walk covers a
		// long list.
		for (JTextComponentFixture comp: compList) {
			comp.click();
			// イメージ生成
			BufferedImage image = new BufferedImage(600, 300, BufferedImage.TYPE_3BYTE_BGR);
			Graphics g = image.getGraphics();
			g.setColor(Color.white);
			g.fillRect(0, 0, image.getWidth(), image.getHeight());
			g.setFont(new Font("SansSerif", Font.PLAIN, 64));
			FontMetrics fm = g.getFontMetrics();
			String text = "画像: " + index;
			g.setColor(Color.black);
			int textHeight = fm.getHeight();
			g.drawString(text, (image.getWidth() - fm.stringWidth(text)) / 2, (image.getHeight() - textHeight) / 2 + textHeight);
			g.dispose();
			image.flush();
			// クリップボードにイメージを設定
			Clipboard clip = Toolkit.getDefaultToolkit().getSystemClipboard();
			ImageSelection selection = new ImageSelection(image);
			clip.setContents(selection, selection);
			// CTRL + V
			window.robot.pressKey(KeyEvent.VK_CONTROL);
			window.robot.pressKey(KeyEvent.VK_V);
			window.robot.releaseKey(KeyEvent.VK_V);
			window.robot.releaseKey(KeyEvent.VK_CONTROL);

			index++;
		}

		// ノードに画像が追加されていることを確認する
		for (int i=0; i<compList.size(); i++) {
			TreeNode node = baseNode.getChild(i);
			assertEquals(node.getText(), "ノード" + String.valueOf(i + 1));
			assertEquals(node.getChildrenCount(), 1);
			TreeNode childNode = node.getChild(0);
			RichContent content = childNode.getContent();
			assertNotNull(content);
			assertTrue(content instanceof AttachedContent);
		}

		// フォーカスを最後のコンポーネントに移動する
		JTextComponentFixture tail = compList.get(compList.size() - 1);
		// Starting from the last editor, focus moves up to the first, down to the last, then up to
		// the first again, checking the target editor after every pair of key presses.
		tail.click();
		for (int i=compList.size()-2; i>=0; i--) {
			// ↑，↑
			window.robot.pressKey(KeyEvent.VK_UP);
			window.robot.releaseKey(KeyEvent.VK_UP);
			window.robot.pressKey(KeyEvent.VK_UP);
			window.robot.releaseKey(KeyEvent.VK_UP);
			// イメージ貼り付けノードにフォーカスがあることを確認する
			assertTrue(((JTextComponent) compList.get(i).target).hasFocus());
		}
		for (int i=1; i<compList.size(); i++) {
			// ↓，↓
			window.robot.pressKey(KeyEvent.VK_DOWN);
			window.robot.releaseKey(KeyEvent.VK_DOWN);
			window.robot.pressKey(KeyEvent.VK_DOWN);
			window.robot.releaseKey(KeyEvent.VK_DOWN);
			// イメージ貼り付けノードにフォーカスがあることを確認する
			assertTrue(((JTextComponent) compList.get(i).target).hasFocus());
		}
		for (int i=compList.size()-2; i>=0; i--) {
			// ↑，↑
			window.robot.pressKey(KeyEvent.VK_UP);
			window.robot.releaseKey(KeyEvent.VK_UP);
			window.robot.pressKey(KeyEvent.VK_UP);
			window.robot.releaseKey(KeyEvent.VK_UP);
			// イメージ貼り付けノードにフォーカスがあることを確認する
			assertTrue(((JTextComponent) compList.get(i).target).hasFocus());
		}
	}

	/* (非 Javadoc)
	 * @see junit.framework.TestCase#setUp()
	 */
	@Override
	public void setUp() {
		// TreeEditorFrameの生成
		TreeEditorFrame frame = (TreeEditorFrame) GuiActionRunner.execute(new ImageLabelTestFrameQuery(this));
		// The frame is built on the event dispatch thread through GuiActionRunner before being
		// wrapped; show() makes it visible for the robot.
		window = new FrameFixture(frame);
		window.show();
	}

	/* (非 Javadoc)
	 * @see junit.framework.TestCase#tearDown()
	 */
	@Override
	public void tearDown() {
		// The null check and reset let tearDown run after a setUp that failed before the fixture
		// was assigned, and release the frame only once.
		if (window != null) {
			window.cleanUp();
			window = null;
		}
	}

	/**
	 * イメージオブジェクトの転送を担うクラスです。
	 */
	public static class ImageSelection implements Transferable, ClipboardOwner {

		/**
		 * Image handed to the clipboard; set to null once ownership is lost.
		 */
		private Image data;

		public ImageSelection(Image image) {
			data = image;
		}

		/* (非 Javadoc)
		 * @see java.awt.datatransfer.Transferable#getTransferDataFlavors()
		 */
		@Override
		public DataFlavor[] getTransferDataFlavors() {
		    // Only the image flavor is offered, so a paste target asking for text finds nothing to
		    // take.
		    return new DataFlavor[] {
		        DataFlavor.imageFlavor
		    };
		}

		/* (非 Javadoc)
		 * @see java.awt.datatransfer.Transferable#isDataFlavorSupported(java.awt.datatransfer.DataFlavor)
		 */
		@Override
		public boolean isDataFlavorSupported(DataFlavor flavor) {
			return DataFlavor.imageFlavor.equals(flavor);
		}

		/* (非 Javadoc)
		 * @see java.awt.datatransfer.Transferable#getTransferData(java.awt.datatransfer.DataFlavor)
		 */
		@Override
		public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException, IOException {
		    // Returns the stored image for the image flavor, which is null after lostOwnership;
		    // any other flavor is rejected.
		    if (DataFlavor.imageFlavor.equals(flavor)) {
		        return data;
		    } else {
		        throw new UnsupportedFlavorException(flavor);
		    }
		}

		/* (非 Javadoc)
		 * @see java.awt.datatransfer.ClipboardOwner#lostOwnership(java.awt.datatransfer.Clipboard, java.awt.datatransfer.Transferable)
		 */
		@Override
		public void lostOwnership(Clipboard clipboard, Transferable contents) {
			// Drops the image once another owner replaces the clipboard contents.
			data = null;
		}
	}
}
