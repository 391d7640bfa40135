/*
 * Exercises TreeEditorFrame end to end through FEST: setUp builds the frame on the event dispatch
 * thread and wraps it in the shared window fixture, each test drives real key presses, menu clicks
 * and file-chooser dialogs against it, and tearDown releases the fixture. Unsaved state is read
 * from the frame title, which carries the marker "更新" while there are unsaved edits, so most steps
 * assert on the title or poll it. Node editors are found with GenericTypeMatcher subclasses that
 * pick one JNodeRichEditor by its text or by counting empty editors. Documents are written to
 * test/sample.zte, or to a fresh UUID directory in testSaveAndLoad, and deleted in finally blocks.
 * The layout tests also write screenshots to test-output.
 */
package jp.drarelor.treeeditor;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.event.KeyEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

import javax.imageio.ImageIO;
import javax.swing.JMenuItem;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;

import jp.drarelor.treeeditor.userdocument.UserDocument;
import jp.drarelor.treeeditor.userdocument.richeditor.JNodeRichEditor;

import junit.framework.TestCase;

import org.fest.swing.core.GenericTypeMatcher;
import org.fest.swing.edt.GuiActionRunner;
import org.fest.swing.fixture.FrameFixture;
import org.fest.swing.fixture.JMenuItemFixture;
import org.fest.swing.fixture.JTextComponentFixture;
import org.fest.swing.image.ScreenshotTaker;

/**
 * JUnit 3 runs every public void test* method on a fresh instance and calls setUp before and
 * tearDown after each one, so window never carries over between tests. Most tests share the file
 * test/sample.zte, and all of them share the system clipboard, so running them at the same time
 * would make them collide on both.
 */
public class TreeEditorFrameTest extends TestCase {

    /**
     * Fixture over the frame under test. Every test casts its target to TreeEditorFrame, and its
     * finders and robot carry all input to the frame.
     */
    private FrameFixture window;

    /**
     * ノードの編集と保存と読み込み
     * 
     * @throws Exception
     */
    public void testBasic() throws Exception {
        // The fixture's target is the frame setUp created, so the title checks below look at the
        // same window that receives the key presses.
        TreeEditorFrame frame = (TreeEditorFrame) window.target;

        File testDir = new File("test");
        testDir.mkdirs();

        File testFile = new File(testDir.getCanonicalPath(), "sample.zte");
        // Deleting any file left by an earlier run is what lets the later
        // assertFalse(testFile.exists()) show that Ctrl+S alone wrote nothing to disk.
        testFile.delete();

        try {
            // 最初はタイトルに「更新」の文字を含まないのでfalseとならなければならない
            assertFalse(frame.getTitle().contains("更新"));

            // テキストを入力
            JTextComponentFixture comp = window
                    .textBox(new GenericTypeMatcher<JNodeRichEditor>(JNodeRichEditor.class) {

                        // Counts the matches so far. FEST's lookup fails when more than one
                        // component matches, so this counter lets only the first empty editor
                        // visited qualify.
                        private int count = 0;

                        @Override
                        protected boolean isMatching(JNodeRichEditor comp) {
                            // Every editor visited after the first match is rejected, including
                            // empty ones.
                            if (count > 0) {
                                return false; // 2回目以降のアクセスは無効
                            }
                            Document doc = comp.getDocument();
                            try {
                                // The text is trimmed first, so an editor that holds only
                                // whitespace or a newline still counts as empty.
                                if (doc.getText(0, doc.getLength()).trim().length() != 0) {
                                    return false; // テキストが空ではない場合はマッチしない
                                }
                                // The counter only moves on a match, so non-empty editors visited
                                // before the first empty one do not use up the single match.
                                count++;
                                return true;
                            } catch (BadLocationException e) {
                                // A bad offset is only logged, and the editor is treated as not
                                // matching, so the lookup moves on to the next candidate.
                                e.printStackTrace();
                                return false;
                            }
                        }
                    });
            // Types the text, then sends three separate press/release pairs of Enter.
            // testSaveAndLoad shows that each Enter moves typing into a new following node, so
            // here the first node keeps "ほげほげ" and the nodes after it stay empty.
            comp.enterText("ほげほげ").pressKey(KeyEvent.VK_ENTER).releaseKey(
                    KeyEvent.VK_ENTER).pressKey(KeyEvent.VK_ENTER).releaseKey(
                    KeyEvent.VK_ENTER).pressKey(KeyEvent.VK_ENTER).releaseKey(
                    KeyEvent.VK_ENTER);

            // テキストを入力したことで、タイトルに含まれる未保存フラグが強調表示されているはず
            assertTrue(frame.getTitle().contains("更新"));

            // CTRL+Sでの保存
            window.pressKey(KeyEvent.VK_CONTROL).pressKey(KeyEvent.VK_S);
            // For a document with no file yet, the key press only opens the save dialog, so
            // nothing is on disk at this point.
            assertFalse(testFile.exists());

            // 新規ファイル作成時のみ保存ダイアログがでてくるので保存先ファイルをセットして保存
            window.fileChooser().selectFile(testFile).approve();

            // タイトルバーの「更新」文字が消えるまで待つ
            while (frame.getTitle().contains("更新")) {
                // 保存完了名はタイトルバーからこの文字列がなくなっているはず
                Thread.sleep(1000);
            }

            // Ctrl and S stay held through the dialog and the wait. They are released only here,
            // after the title shows that the save finished.
            window.releaseKey(KeyEvent.VK_S).releaseKey(KeyEvent.VK_CONTROL);
            assertTrue(testFile.exists());
            assertFalse(frame.getTitle().contains("更新"));

            assertFalse(frame.getTitle().contains("更新"));

            // メニューの「閉じて開く」を選択
            window.menuItem(new GenericTypeMatcher<JMenuItem>(JMenuItem.class) {

                // Matches only the menu item whose text is exactly "閉じて開く...", three dots
                // included. testSaveAndLoad matches the same item by prefix instead.
                @Override
                protected boolean isMatching(JMenuItem item) {
                    // A null candidate raises IllegalArgumentException instead of returning false,
                    // which aborts the whole lookup.
                    if (item == null) {
                        throw new IllegalArgumentException();
                    }
                    if (item.getText().equals("閉じて開く...")) {
                        return true;
                    }
                    return false;
                }
            }).click();

            // 一度保存したファイルを選択し
            window.fileChooser().selectFile(testFile).approve();

            // A fixed one-second pause for the chosen file to load. The matcher below looks for
            // the loaded text, so if the load takes longer the lookup finds nothing.
            Thread.sleep(1000);

            // テキストの内容が保存されているのを確認
            comp = window.textBox(new GenericTypeMatcher<JNodeRichEditor>(JNodeRichEditor.class) {

                @Override
                protected boolean isMatching(JNodeRichEditor comp) {
                    Document doc = comp.getDocument();
                    try {
                        // Matches the editor whose trimmed text is exactly "ほげほげ". After the
                        // reload this should be only the first node. Typing "ふがふが" into it then
                        // marks the document dirty.
                        if (doc.getText(0, doc.getLength()).trim().equals("ほげほげ")) {
                            return true; // テキストが一致
                        }
                        return false; // テキストが不一致
                    } catch (BadLocationException e) {
                        e.printStackTrace();
                        return false;
                    }
                }
            }).enterText("ふがふが");

            // 未保存表示が消えるまでアンドゥを繰り返す
            while (frame.getTitle().contains("更新")) {
                // Each pass sends one Ctrl+Z to the same editor. The loop ends once undo has
                // walked the history back to the saved state and the title marker disappears, so
                // the assertion below checks that reaching the saved point clears the marker.
                comp.pressKey(KeyEvent.VK_CONTROL).pressKey(KeyEvent.VK_Z).releaseKey(KeyEvent.VK_Z).releaseKey(KeyEvent.VK_CONTROL);
            }

            // 未保存メッセージが消えたのを確認
            assertFalse(frame.getTitle().contains("更新"));
        } finally {
            // Removes the saved file whether the test passed or failed, so the next test that uses
            // test/sample.zte starts without it.
            if (testFile != null) {
                testFile.delete();
                testFile = null;
            }
        }
    }

    /**
     * ノードのクリップボードへのコピーのテスト
     * 
     * @throws Exception
     */
    public void testNodeCopy() throws Exception {
        TreeEditorFrame frame = (TreeEditorFrame) window.target;

        File testDir = new File("test");
        testDir.mkdirs();

        File testFile = new File(testDir.getCanonicalPath(), "sample.zte");
        // Same pre-clean of test/sample.zte as testBasic, although this test never saves.
        testFile.delete();

        try {
            // 最初はタイトルに「更新」の文字を含まないのでfalseとならなければならない
            assertFalse(frame.getTitle().contains("更新"));

            // テキストを入力
            JTextComponentFixture comp1 = window
                    .textBox(new GenericTypeMatcher<JNodeRichEditor>(JNodeRichEditor.class) {

                        // Running count of the empty editors seen across all the candidates the
                        // finder offers.
                        private int count = 0;

                        @Override
                        protected boolean isMatching(JNodeRichEditor comp) {
                            Document doc = comp.getDocument();
                            try {
                                if (doc.getText(0, doc.getLength()).trim().length() == 0) {
                                    count++; // 空ノード
                                }
                                // Returns true while exactly two empty editors have been counted.
                                // With empty editors E1, E2 and E3 visited in that order, count
                                // goes 1, 2, 3 and E2 returns true. A non-empty editor visited
                                // between E2 and E3 would also return true, because the count is
                                // still 2.
                                if (count != 2) {
                                    return false;
                                }
                                return true;
                            } catch (BadLocationException e) {
                                e.printStackTrace();
                                return false;
                            }
                        }
                    }).enterText("Test0001").pressKey(KeyEvent.VK_ENTER).releaseKey(
                    KeyEvent.VK_ENTER);

            // 入力したノードを選択してコピー
            comp1.click().pressKey(KeyEvent.VK_CONTROL).pressKey(KeyEvent.VK_C).releaseKey(
                    KeyEvent.VK_C).releaseKey(KeyEvent.VK_CONTROL);

            // クリップボードに入力したテキストがペーストできることを確認
            Clipboard c = Toolkit.getDefaultToolkit().getSystemClipboard();
            // Reads the system clipboard as a String. getData throws UnsupportedFlavorException
            // when no text is present, and that fails the test.
            Object data = c.getData(DataFlavor.stringFlavor);
            assertNotNull(data);
            // Using startsWith instead of equals accepts anything the copy adds after the node
            // text.
            assertTrue(data.toString().startsWith("Test0001"));

            // 次のノードにテキストを入力してコピー
            JTextComponentFixture comp2 = window
                    .textBox(new GenericTypeMatcher<JNodeRichEditor>(JNodeRichEditor.class) {

                        // Set when the previous candidate held "Test0001", which makes the very
                        // next candidate visited the match.
                        private boolean targetNext = false;

                        @Override
                        protected boolean isMatching(JNodeRichEditor comp) {
                            // Clears the flag as it matches, so exactly one editor matches: the
                            // one visited right after the "Test0001" editor. Nothing after it
                            // matches.
                            if (targetNext) {
                                targetNext = false;
                                return true;
                            }
                            Document doc = comp.getDocument();
                            try {
                                // The editor holding "Test0001" never matches itself; it only sets
                                // the flag for the next candidate.
                                if (doc.getText(0, doc.getLength()).trim().contains("Test0001")) {
                                    targetNext = true; // つぎのノードを対象とする
                                }
                                return false;
                            } catch (BadLocationException e) {
                                e.printStackTrace();
                                return false;
                            }
                        }
                    }).enterText("Test0002");
            // There is no click here because enterText has already given comp2 focus, so Ctrl+C
            // reaches the second node.
            comp2.pressKey(KeyEvent.VK_CONTROL).pressKey(KeyEvent.VK_C).releaseKey(
                    KeyEvent.VK_C).releaseKey(KeyEvent.VK_CONTROL);

            // クリップボードに入力したテキストがペーストできることを確認
            data = c.getData(DataFlavor.stringFlavor);
            assertNotNull(data);
            // The clipboard must now hold the second node's text, which shows the second copy
            // replaced the first.
            assertTrue(data.toString().startsWith("Test0002"));
        } finally {
            if (testFile != null) {
                testFile.delete();
                testFile = null;
            }
        }
    }

    /**
     * アンドゥ、リドゥ機能のテスト
     * 
     * @throws Exception
     */
    public void testUndoRedo() throws Exception {
        TreeEditorFrame frame = (TreeEditorFrame) window.target;

        File testDir = new File("test");
        testDir.mkdirs();

        File testFile = new File(testDir.getCanonicalPath(), "sample.zte");
        testFile.delete();

        try {
            // 最初はタイトルに「更新」の文字を含まないのでfalseとならなければならない
            assertFalse(frame.getTitle().contains("更新"));

            // テキストを入力
            JTextComponentFixture comp1 = window
                    .textBox(new GenericTypeMatcher<JNodeRichEditor>(JNodeRichEditor.class) {

                        private int count = 0;

                        @Override
                        protected boolean isMatching(JNodeRichEditor comp) {
                            Document doc = comp.getDocument();
                            try {
                                if (doc.getText(0, doc.getLength()).trim().length() == 0) {
                                    count++; // 空ノード
                                }
                                // Same rule as in testNodeCopy: the editor matches once the second
                                // empty editor has been counted.
                                if (count != 2) {
                                    return false;
                                }
                                return true;
                            } catch (BadLocationException e) {
                                e.printStackTrace();
                                return false;
                            }
                        }
                    }).enterText("abcd");

            // The node checked through the model is the root's first child. After each undo or
            // redo, its plain text and stored HTML are compared with the arrays below.
            TreeNode targetNode = ((TreeEditorFrame) window.target).getTreeEditorPanel().getModel()
                    .getRootNode().getChild(0);

            // Expected HTML stored under the "content" key at each step. Index i holds the state
            // after i undos of the typed "abcd", with one character removed per undo.
            String[] htmls = new String[] {
                    "<p style=\"margin: 0px\">abcd</p>",
                    "<p style=\"margin: 0px\">abc</p>", "<p style=\"margin: 0px\">ab</p>",
                    "<p style=\"margin: 0px\">a</p>",
                    "<p style=\"margin: 0px\"></p>" };
            // Plain-text counterpart of htmls, index for index. Index 4 is the state with all
            // typing undone.
            String[] plains = new String[] {
                    "abcd",
                    "abc",
                    "ab",
                    "a",
                    "" };
            // Only indexes 0 to 3 are set. Index 4 keeps Java's default of false, so the fully
            // undone state must show no "更新" marker.
            boolean[] dirties = new boolean[htmls.length];
            dirties[0] = true;
            dirties[1] = true;
            dirties[2] = true;
            dirties[3] = true;

            // Walks forward through the states: check the node, copy, undo one step, check the
            // clipboard. Trace: at i=0 the test expects "abcd" and a dirty title, the undo removes
            // "d", and at i=1 it expects "abc".
            for (int i = 0; i < htmls.length; i++) {
                String checkHtml = htmls[i];
                String checkPlain = plains[i];
                boolean dirty = dirties[i];
                assertEquals(targetNode.getText(), checkPlain); // 平文を確認
                RichContent content = targetNode.getContent();
                assertNotNull(content);
                assertTrue(content instanceof UserDocument);
                UserDocument userDocument = (UserDocument) content;
                // The stored HTML wraps the text in a single margin-free paragraph, for example <p
                // style="margin: 0px">ab</p> after two undos.
                assertEquals(userDocument.getValue("content"), checkHtml);
                // Compares the marker's presence with the expected flag in both directions. A
                // marker at index 4 fails just as a missing marker at index 0 does.
                assertEquals(frame.getTitle().contains("更新"), dirty);

                // 選択してコピー。内容を確認
                comp1.pressKey(KeyEvent.VK_CONTROL).pressKey(KeyEvent.VK_C).releaseKey(
                        KeyEvent.VK_C).releaseKey(KeyEvent.VK_CONTROL);

                // クリップボードに入力したテキストがペーストできることを確認
                Clipboard c = Toolkit.getDefaultToolkit().getSystemClipboard();
                Object data = c.getData(DataFlavor.stringFlavor);
                assertNotNull(data);
                assertTrue(data.toString().startsWith(checkPlain));

                // アンドゥ
                comp1.click().pressKey(KeyEvent.VK_CONTROL).pressKey(KeyEvent.VK_Z).releaseKey(
                        KeyEvent.VK_Z).releaseKey(KeyEvent.VK_CONTROL);

                // 選択してコピー。内容を確認
                data = c.getData(DataFlavor.stringFlavor);
                // This second read follows the undo with no new copy in between. It passes only if
                // the clipboard still starts with the text copied before the undo, so the undo
                // must leave the clipboard unchanged.
                assertNotNull(data);
                // Diagnostic line on stderr that pairs the clipboard content with the expected
                // text.
                System.err.println("Clipboard: " + data + " Expected: " + checkPlain);
                assertTrue(data.toString().startsWith(checkPlain));
            }

            // Replays the states in reverse with redo. i runs from 0 to 4 but reads index length -
            // i - 1, so the loop starts at "" with a clean title and each Ctrl+Y should add one
            // character back: "", "a", "ab", "abc", "abcd".
            for (int i = 0; i < htmls.length; i++) {
                String checkHtml = htmls[htmls.length - i - 1];
                String checkPlain = plains[plains.length - i - 1];
                // Reading dirties in reverse gives false for the empty starting state and true
                // from "a" onward.
                boolean dirty = dirties[dirties.length - i - 1];

                // At i=1, which reads index 3, the node must read "a" after a single redo from the
                // empty state.
                assertEquals(targetNode.getText(), checkPlain); // 平文を確認
                RichContent content = targetNode.getContent();
                assertNotNull(content);
                assertTrue(content instanceof UserDocument);
                UserDocument userDocument = (UserDocument) content;
                assertEquals(userDocument.getValue("content"), checkHtml);
                assertEquals(frame.getTitle().contains("更新"), dirty);

                // 選択してコピー。内容を確認
                comp1.pressKey(KeyEvent.VK_CONTROL).pressKey(KeyEvent.VK_C).releaseKey(
                        KeyEvent.VK_C).releaseKey(KeyEvent.VK_CONTROL);

                // クリップボードに入力したテキストがペーストできることを確認
                Clipboard c = Toolkit.getDefaultToolkit().getSystemClipboard();
                Object data = c.getData(DataFlavor.stringFlavor);
                assertNotNull(data);
                assertTrue(data.toString().startsWith(checkPlain));

                // リドゥ
                comp1.click().pressKey(KeyEvent.VK_CONTROL).pressKey(KeyEvent.VK_Y).releaseKey(
                        KeyEvent.VK_Y).releaseKey(KeyEvent.VK_CONTROL);

                // 選択してコピー。内容を確認
                data = c.getData(DataFlavor.stringFlavor);
                // As in the undo loop, the clipboard read here must still hold the text that was
                // copied before the redo.
                assertNotNull(data);
                System.err.println("Clipboard: " + data + " Expected: " + checkPlain);
                assertTrue(data.toString().startsWith(checkPlain));
            }

        } finally {
            if (testFile != null) {
                testFile.delete();
                testFile = null;
            }
        }
    }

    /**
     * 保存と読み込み
     * 
     * @throws Exception
     */
    public void testSaveAndLoad() throws Exception {
        TreeEditorFrame frame = (TreeEditorFrame) window.target;

        // A random UUID subdirectory gives this test an empty folder of its own, so the file
        // counts from listFiles below cover only the files this test creates.
        File testDir = new File("test/" + UUID.randomUUID().toString());
        // Fails right away if that directory already exists, because existing files would break
        // those counts.
        assertFalse(testDir.exists());

        testDir.mkdirs();
        try {
            File testFile = new File(testDir.getCanonicalPath(), "sample.zte");
            try {
                // 最初はタイトルに「更新」の文字を含まないのでfalseとならなければならない
                assertFalse(frame.getTitle().contains("更新"));

                // テキストを入力
                window.textBox(new GenericTypeMatcher<JNodeRichEditor>(JNodeRichEditor.class) {

                    private int count = 0;

                    @Override
                    protected boolean isMatching(JNodeRichEditor comp) {
                        Document doc = comp.getDocument();
                        try {
                            // Unlike the other counting matchers, this one returns false for a
                            // non-empty editor before counting. Only the second empty editor
                            // matches, never a non-empty one visited after it.
                            if (doc.getText(0, doc.getLength()).trim().length() != 0) {
                                return false; // 空ではないノード
                            }
                            count++;
                            if (count != 2) {
                                return false;
                            }
                            return true;
                        } catch (BadLocationException e) {
                            e.printStackTrace();
                            return false;
                        }
                    }
                }).click().enterText("ABC");

                // From here the robot sends keys to whatever has focus, not to a located fixture.
                // The assertions after reloading show that each Enter moves typing into a new next
                // node, which gives the children ABC, DEF, GHI and one empty node.
                window.robot.pressKey(KeyEvent.VK_ENTER);
                window.robot.releaseKey(KeyEvent.VK_ENTER);

                window.robot.enterText("DEF");

                window.robot.pressKey(KeyEvent.VK_ENTER);
                window.robot.releaseKey(KeyEvent.VK_ENTER);

                window.robot.enterText("GHI");

                window.robot.pressKey(KeyEvent.VK_ENTER);
                window.robot.releaseKey(KeyEvent.VK_ENTER);

                assertTrue(frame.getTitle().contains("更新"));

                // CTRL+Sでの保存
                window.pressKey(KeyEvent.VK_CONTROL).pressKey(KeyEvent.VK_S);
                // While the save dialog is open nothing has been written, so the UUID directory is
                // still empty.
                assertEquals(testDir.listFiles().length, 0);
                assertFalse(testFile.exists());

                // 保存先ファイルを設定
                window.fileChooser().selectFile(testFile).approve();

                // Polls once a second with no timeout until the title loses the marker. That is
                // the only sign of completion the test reads.
                while (frame.getTitle().contains("更新")) {
                    // 保存完了名はタイトルバーからこの文字列がなくなっているはず
                    Thread.sleep(1000);
                }

                window.releaseKey(KeyEvent.VK_S).releaseKey(KeyEvent.VK_CONTROL);

                assertTrue(testFile.exists());
                // Exactly one file exists, because the save wrote only sample.zte.
                assertEquals(testDir.listFiles().length, 1);
                assertFalse(frame.getTitle().contains("更新"));

                // 保存されたファイルと同じ内容のファイルを作成
                File testFile2 = new File(testDir, "test2.zte");
                // test2.zte must not exist yet, so the copy below is what creates it.
                assertTrue(testFile.exists());
                assertFalse(testFile2.exists());
                assertEquals(testDir.listFiles().length, 1);

                InputStream in = null;
                OutputStream out = null;
                try {
                    in = new FileInputStream(testFile);
                    out = new FileOutputStream(testFile2);
                    // Copies sample.zte into test2.zte with TreeNodeDataManager.copy while the
                    // frame still has sample.zte open. The later reload of test2.zte expects the
                    // tree that was just saved.
                    TreeNodeDataManager.copy(in, out);
                } finally {
                    // Both streams are closed in the finally block even if the copy throws.
                    // Setting the locals to null lets the same variables be reused for the second
                    // copy.
                    TreeNodeDataManager.close(in);
                    in = null;
                    TreeNodeDataManager.close(out);
                    out = null;
                }

                // メニューの「閉じて開く」を選択
                JMenuItemFixture menuItem = window.menuItem(new GenericTypeMatcher<JMenuItem>(
                        JMenuItem.class) {

                    @Override
                    protected boolean isMatching(JMenuItem menuItem) {
                        // Matched by prefix, so whatever text follows "閉じて開く" on the item does not
                        // matter.
                        if (menuItem.getText().startsWith("閉じて開く")) {
                            return true;
                        }
                        return false;
                    }
                });
                menuItem.click();

                // 予め保存したファイルを選択
                window.fileChooser().selectFile(testFile2).approve();

                // 指定したファイルをロードするまでウエイト
                while (true) {
                    // A title that names test2.zte is taken as the sign that the load finished.
                    // Only then is the tree read; until then the outer loop sleeps one second
                    // between checks.
                    if (frame.getTitle().contains(testFile2.getName())) {
                        TreeNode rootNode = frame.getModel().getRootNode();
                        // Four children: the three typed lines plus the empty node created by the
                        // final Enter.
                        assertEquals(rootNode.getChildrenCount(), 4);

                        assertEquals(rootNode.getChild(0).getText(), "ABC");
                        assertEquals(rootNode.getChild(1).getText(), "DEF");
                        assertEquals(rootNode.getChild(2).getText(), "GHI");
                        assertEquals(rootNode.getChild(3).getText(), "");
                        break;
                    }

                    Thread.sleep(1000);
                }

                // テキストの内容が保存されているのを確認
                JTextComponentFixture textBox = window
                        .textBox(new GenericTypeMatcher<JNodeRichEditor>(JNodeRichEditor.class) {

                            @Override
                            protected boolean isMatching(JNodeRichEditor comp) {
                                Document doc = comp.getDocument();
                                try {
                                    // Finds the editor that holds exactly "GHI", the third node,
                                    // and clicks it to give it focus.
                                    if (!doc.getText(0, doc.getLength()).trim().equals("GHI")) {
                                        return false;
                                    }
                                    return true; // テキストが一致
                                } catch (BadLocationException e) {
                                    e.printStackTrace();
                                    return false;
                                }
                            }
                        }).click();

                // Presses Right until the caret stops moving, which leaves it at the end of the
                // text. If the caret reads, say, 5 both before and after a press, the loop stops.
                int lastPosition = textBox.target.getCaretPosition();
                while (true) {
                    // カーソルを右へ移動しつつ、カーソル位置が移動しなくなるまで繰り返す
                    textBox.pressKey(KeyEvent.VK_RIGHT).releaseKey(KeyEvent.VK_RIGHT);

                    // An unchanged position means the caret is already at the end and cannot move
                    // further right.
                    if (lastPosition == textBox.target.getCaretPosition()) {
                        // 前回と同じ地点の場合はそれ以上右にいけないことを意味する
                        break;
                    }

                    lastPosition = textBox.target.getCaretPosition();
                }

                // 末尾のノードにおいて現在いるフレームに変更がないことを確認
                assertFalse(frame.getTitle().contains("更新"));

                // テキストが空になるまでバックスペースキーを押す
                Document doc = textBox.target.getDocument();
                // Presses Backspace until the trimmed text is empty, starting from the end
                // position reached by the loop above.
                while (true) {
                    // The check comes before the key press, so an editor that is already empty
                    // gets no Backspace at all.
                    if (doc.getText(0, doc.getLength()).trim().length() <= 0) {
                        break;
                    }

                    // バックスペースを繰り返し押す
                    textBox.pressKey(KeyEvent.VK_BACK_SPACE).releaseKey(KeyEvent.VK_BACK_SPACE);
                }

                // 末尾のノードに文字をいれる
                textBox.enterText("ghi");

                // テキストを入力したことで、タイトルに含まれる未保存フラグが強調表示されているはず
                assertTrue(frame.getTitle().contains("更新"));

                // CTRL+Sでの保存
                window.pressKey(KeyEvent.VK_CONTROL).pressKey(KeyEvent.VK_S);
                // The keys are released right away. Unlike the first save, no dialog appears,
                // because the document already has a file.
                window.releaseKey(KeyEvent.VK_CONTROL).releaseKey(KeyEvent.VK_S);

                // Checked at once without polling, unlike the first save, so the save to an
                // already named file must finish by the time the keys are released.
                assertFalse(frame.getTitle().contains("更新"));

                // 保存されたファイルと同じ内容のファイルを作成
                File testFile3 = new File(testDir, "test3.zte");
                File testFile4 = new File(testDir, "test4.zte");
                assertTrue(testFile.exists());
                assertTrue(testFile2.exists());
                assertFalse(testFile3.exists());
                assertFalse(testFile4.exists());
                // Still only two files, sample.zte and test2.zte. The Ctrl+S above wrote to
                // test2.zte, the file that is open, without adding a new file.
                assertEquals(testDir.listFiles().length, 2);

                in = null;
                out = null;
                try {
                    in = new FileInputStream(testFile2);
                    out = new FileOutputStream(testFile3);
                    // test3.zte is a copy of test2.zte taken after the edit, so reopening it
                    // checks that the Ctrl+S stored "ghi".
                    TreeNodeDataManager.copy(in, out);
                } finally {
                    TreeNodeDataManager.close(in);
                    in = null;
                    TreeNodeDataManager.close(out);
                    out = null;
                }

                // メニューの「閉じて開く」を選択
                menuItem = window.menuItem(new GenericTypeMatcher<JMenuItem>(
                        JMenuItem.class) {

                    @Override
                    protected boolean isMatching(JMenuItem menuItem) {
                        if (menuItem.getText().startsWith("閉じて開く")) {
                            return true;
                        }
                        return false;
                    }
                });
                menuItem.click();

                // 予め保存したファイルを選択
                window.fileChooser().selectFile(testFile3).approve();

                // 指定したファイルをロードするまでウエイト
                while (true) {
                    // Same polling as for test2.zte. The whole save-as sequence below runs inside
                    // this branch once test3.zte is loaded.
                    if (frame.getTitle().contains(testFile3.getName())) {
                        TreeNode rootNode = frame.getModel().getRootNode();
                        assertEquals(rootNode.getChildrenCount(), 4);

                        assertEquals(rootNode.getChild(0).getText(), "ABC");
                        assertEquals(rootNode.getChild(1).getText(), "DEF");
                        // The third node now reads "ghi", the text typed after "GHI" was cleared.
                        assertEquals(rootNode.getChild(2).getText(), "ghi");
                        assertEquals(rootNode.getChild(3).getText(), "");
                        // A file that has just been loaded shows no marker.
                        assertFalse(frame.getTitle().contains("更新"));

                        // 名前をつけて保存を選択
                        menuItem = window.menuItem(new GenericTypeMatcher<JMenuItem>(
                                JMenuItem.class) {

                            @Override
                            protected boolean isMatching(JMenuItem menuItem) {
                                // Prefix match on the save-as item "名前を付けて保存".
                                if (menuItem.getText().startsWith("名前を付けて保存")) {
                                    return true;
                                }
                                return false;
                            }
                        });
                        menuItem.click();

                        // 保存先ファイルを選択
                        window.fileChooser().selectFile(testFile4).approve();

                        // 指定したファイルに保存されるまでウエイト
                        while (true) {
                            // Save-as renames the document, so a title that contains test4.zte and
                            // no marker shows the write completed.
                            if (frame.getTitle().contains(testFile4.getName())) {
                                assertFalse(frame.getTitle().contains(
                                        "更新"));
                                break;
                            }
                            Thread.sleep(1000);
                        }

                        // メニューの「閉じて開く」を選択
                        menuItem = window.menuItem(new GenericTypeMatcher<JMenuItem>(
                                JMenuItem.class) {

                            @Override
                            protected boolean isMatching(JMenuItem menuItem) {
                                if (menuItem.getText().startsWith("閉じて開く")) {
                                    return true;
                                }
                                return false;
                            }
                        });
                        // Reopening test4.zte checks that the save-as file holds the same tree as
                        // test3.zte.
                        menuItem.click();

                        // 予め保存したファイルを選択
                        window.fileChooser().selectFile(testFile4).approve();

                        // 指定したファイルをロードするまでウエイト
                        while (true) {
                            if (frame.getTitle().contains(testFile4.getName())) {
                                rootNode = frame.getModel().getRootNode();
                                assertEquals(rootNode.getChildrenCount(), 4);

                                assertEquals(rootNode.getChild(0).getText(), "ABC");
                                assertEquals(rootNode.getChild(1).getText(), "DEF");
                                assertEquals(rootNode.getChild(2).getText(), "ghi");
                                assertEquals(rootNode.getChild(3).getText(), "");
                                assertFalse(frame.getTitle().contains(
                                        "更新"));
                                break;
                            }
                            Thread.sleep(1000);
                        }
                        // Leaves the outer wait loop once the whole chain of nested checks has
                        // passed.
                        break;
                    }

                    Thread.sleep(1000);
                }

            } finally {
                // The inner finally removes sample.zte. The other files in the UUID directory are
                // removed by the cleanup below.
                if (testFile != null) {
                    testFile.delete();
                    testFile = null;
                }
            }
        } catch (Throwable t) {
            // Runs only on failure. Each file is deleted before the directory, because File.delete
            // cannot remove a non-empty directory. The original Throwable is then rethrown, so the
            // test still fails.
            if (testDir != null) {
                for (File f : testDir.listFiles()) {
                    f.delete();
                    f = null;
                }
                testDir.delete();
                testDir = null;
            }

            throw t;
        }

        // Same cleanup for the success path, which the catch block does not reach.
        if (testDir != null) {
            for (File f : testDir.listFiles()) {
                f.delete();
                f = null;
            }
            testDir.delete();
            testDir = null;
        }
    }

    /**
     * 大きなドキュメントのレイアウトテスト
     * 
     * @throws Exception
     */
    public void testLayout1() throws Exception {
        TreeEditorFrame frame = (TreeEditorFrame) window.target;

        File testDir = new File("test");
        testDir.mkdirs();

        File testFile = new File(testDir.getCanonicalPath(), "sample.zte");
        // test/sample.zte is then replaced by a copy of the bundled document.
        testFile.delete();

        InputStream zteIn = null;
        OutputStream testOut = null;
        try {
            // The resource is loaded from the classpath, relative to this class's package.
            zteIn = TreeEditorFrameTest.class.getResourceAsStream("Inkpod-manual.zte");
            testOut = new FileOutputStream(testFile);

            TreeNodeDataManager.copy(zteIn, testOut);
        } finally {
            // The output stream is closed before the dialog opens the file, so the copy is
            // complete on disk.
            TreeNodeDataManager.close(testOut);
            testOut = null;
        }

        try {
            // 最初はタイトルに「更新」の文字を含まないのでfalseとならなければならない
            assertFalse(frame.getTitle().contains("更新"));

            Dimension size = ((Frame) window.target).getSize();
            // Raises the frame height to at least 1000 pixels without shrinking it: 800 becomes
            // 1000, and 1200 stays 1200.
            size.height = Math.max(size.height, 1000);
            ((Frame) window.target).setSize(size);

            // メニューの「開く」を選択
            JMenuItemFixture menuItem = window.menuItem(new GenericTypeMatcher<JMenuItem>(
                    JMenuItem.class) {

                @Override
                protected boolean isMatching(JMenuItem item) {
                    if (item == null) {
                        throw new IllegalArgumentException();
                    }
                    // Matches the exact text "開く...", not the "閉じて開く..." item the other tests use.
                    if (item.getText().equals("開く...")) {
                        return true;
                    }
                    return false;
                }
            });
            menuItem.click();

            // 予め保存したファイルを選択
            window.fileChooser().selectFile(testFile).approve();

            // 指定したファイルをロードするまでウエイト
            Frame newWindow = null;
            // Scans every frame the application has created until one is visible and has
            // sample.zte in its title. Frame.getFrames also returns frames from earlier tests, so
            // invisible matches are skipped. If several frames match, the last one scanned wins,
            // and the loop still sleeps one second after finding it.
            while (newWindow == null) {
                for (Frame tframe : Frame.getFrames()) {
                    String title = tframe.getTitle();
                    System.err.println("+ Title: " + title);
                    if (title.contains("sample.zte")) {
                        if (!tframe.isVisible()) {
                            continue;
                        }
                        newWindow = tframe;
                    }
                }

                Thread.sleep(1000);
            }

            newWindow.requestFocus();

            // A ten-second pause before the screenshot gives the opened document time to lay out
            // and paint.
            Thread.sleep(10000);

            ScreenshotTaker taker = new ScreenshotTaker();
            System.err.println("Taking screenshot...");
            // Captures only the newly opened frame, not the whole screen.
            BufferedImage image = taker.takeScreenshotOf(newWindow);

            System.err.println("Saving...");
            File testOutDir = new File("test-output");
            testOutDir.mkdirs();
            // Writes the image to test-output/layout-largedoc-1.png, creating the directory above
            // if it is missing.
            ImageIO.write(image, "png", new File(testOutDir, "layout-largedoc-1.png"));
            System.err.println("Saved.");

            // Number of consecutive rows logged as blank. It resets whenever a row has two or more
            // near-white pixels at its left edge.
            int blank = 0;
            // イメージをチェックして空白行の特定
            for (int y = 0; y < image.getHeight(); y++) {
                // Counts near-white pixels from the left edge of row y up to the first darker
                // pixel.
                int rowCount = 0;
                for (int x = 0; x < image.getWidth(); x++) {
                    // Masking with 0xFFFFFF drops the alpha byte, so only red, green and blue
                    // remain.
                    int rgb = image.getRGB(x, y) & 0xFFFFFF;
                    int red = (rgb & 0xFF0000) >> 16;
                    int green = (rgb & 0xFF00) >> 8;
                    int blue = (rgb & 0xFF) >> 0;

                    // The smallest of the three channels decides. Pixel (250, 245, 238) has a
                    // minimum of 238, which is below 240, so the scan of this row stops there;
                    // pure white (255, 255, 255) lets it continue.
                    int avg = Math.min(Math.min(red, green), blue);
                    if (avg < 240) { // 最小色が240より濃い（色が薄いとき255）場合
                        break;
                    }

                    rowCount++;
                }

                // A row counts as non-blank when at least two leading pixels are near-white. Rows
                // with zero or one are printed as Blank and extend the run; for example, a row
                // that starts with a dark pixel gets rowCount 0 and is logged.
                if (rowCount > 1) { // ボーダーを含むので
                    blank = 0;
                } else {
                    System.err.println("Blank: " + y);
                    blank++;
                }

            }

            TreeEditorFrame treeEditorFrame = (TreeEditorFrame) newWindow;
            // Asks for the panel of each line number from 1 to 606. For every line that has a
            // panel, it prints the line and visible-line numbers; lines where getPanelByLine
            // returns null are skipped.
            for (int i = 1; i <= 606; i++) {
                ITreeNodePanel panel = treeEditorFrame.getTreeEditorPanel().getPanelByLine(i);
                if (panel != null) {
                    System.err.println("Line: " + panel.getLine() + ", VisibleLine: "
                            + panel.getVisibleLine());
                }
            }

        } finally {
            if (testFile != null) {
                testFile.delete();
                testFile = null;
            }
        }
    }

    /**
     * 大きなドキュメントのレイアウトテスト
     * 
     * @throws Exception
     */
    public void testLayout2() throws Exception {
        TreeEditorFrame frame = (TreeEditorFrame) window.target;

        File testDir = new File("test");
        testDir.mkdirs();

        File testFile = new File(testDir.getCanonicalPath(), "sample.zte");
        testFile.delete();

        InputStream zteIn = null;
        OutputStream testOut = null;
        try {
            zteIn = TreeEditorFrameTest.class.getResourceAsStream("Inkpod-manual.zte");
            testOut = new FileOutputStream(testFile);

            TreeNodeDataManager.copy(zteIn, testOut);
        } finally {
            TreeNodeDataManager.close(testOut);
            testOut = null;
        }

        try {
            // 最初はタイトルに「更新」の文字を含まないのでfalseとならなければならない
            assertFalse(frame.getTitle().contains("更新"));

            // Types "Base window" into the base frame's editor, chosen by the two-empty-editors
            // rule, so the base frame has content before the file is opened.
            window.textBox(new GenericTypeMatcher<JNodeRichEditor>(JNodeRichEditor.class) {

                private int count = 0;

                @Override
                protected boolean isMatching(JNodeRichEditor comp) {
                    Document doc = comp.getDocument();
                    try {
                        if (doc.getText(0, doc.getLength()).trim().length() == 0) {
                            count++; // 空ノード
                        }
                        if (count != 2) {
                            return false;
                        }
                        return true;
                    } catch (BadLocationException e) {
                        e.printStackTrace();
                        return false;
                    }
                }
            }).enterText("Base window");

            Dimension size = ((Frame) window.target).getSize();
            // Same height clamp as in testLayout1: the height becomes at least 1000 and never
            // shrinks.
            size.height = Math.max(size.height, 1000);
            ((Frame) window.target).setSize(size);

            // メニューの「開く」を選択
            JMenuItemFixture menuItem = window.menuItem(new GenericTypeMatcher<JMenuItem>(
                    JMenuItem.class) {

                @Override
                protected boolean isMatching(JMenuItem item) {
                    if (item == null) {
                        throw new IllegalArgumentException();
                    }
                    if (item.getText().equals("開く...")) {
                        return true;
                    }
                    return false;
                }
            });
            menuItem.click();

            // 予め保存したファイルを選択
            window.fileChooser().selectFile(testFile).approve();

            // 指定したファイルをロードするまでウエイト
            Frame newWindow = null;
            // Same search for the visible frame titled with sample.zte, with the last match
            // winning.
            while (newWindow == null) {
                for (Frame tframe : Frame.getFrames()) {
                    String title = tframe.getTitle();
                    System.err.println("+ Title: " + title);
                    if (title.contains("sample.zte")) {
                        if (!tframe.isVisible()) {
                            continue;
                        }
                        newWindow = tframe;
                    }
                }

                Thread.sleep(1000);
            }

            newWindow.requestFocus();

            Thread.sleep(10000);

            ScreenshotTaker taker = new ScreenshotTaker();
            System.err.println("Taking screenshot...");
            BufferedImage image = taker.takeScreenshotOf(newWindow);

            System.err.println("Saving...");
            File testOutDir = new File("test-output");
            testOutDir.mkdirs();
            ImageIO.write(image, "png", new File(testOutDir, "layout-largedoc-2.png"));
            System.err.println("Saved.");

            // The cast requires the frame found by its title to be a TreeEditorFrame, so that its
            // panels can be read by line.
            TreeEditorFrame treeEditorFrame = (TreeEditorFrame) newWindow;
            for (int i = 1; i <= 606; i++) {
                ITreeNodePanel panel = treeEditorFrame.getTreeEditorPanel().getPanelByLine(i);
                if (panel != null) {
                    // Only visible panels are printed and then invalidated; hidden ones are
                    // skipped entirely.
                    if (panel.isVisible()) {
                        // The Bounds field prints the panel's Y followed by its height, not a
                        // start and an end coordinate.
                        System.err.println("Line: " + panel.getLine() + ", VisibleLine: "
                                + panel.getVisibleLine() + ", Visible: " + panel.isVisible()
                                + ", Bounds: " + panel.getY() + "-" + panel.getHeight()
                                + ", ContentComponent: " + panel.getContentComponent().getSize() + ", Class=" + panel.getClass() + ", Detail=" + panel);
                        panel.invalidate();
                    }
                }
            }

            // Keeps the window up for 20 seconds after the invalidations, before the finally block
            // deletes the file and tearDown closes the fixture.
            Thread.sleep(20000);

        } finally {
            if (testFile != null) {
                testFile.delete();
                testFile = null;
            }
        }

    }

    /**
     * Runs before every test, so each test starts with a new frame that has not been shown before.
     */
    public void setUp() {
        // GuiActionRunner.execute runs the query on the event dispatch thread and returns its
        // result, so the frame is built on the Swing thread. The query is given this test
        // instance.
        TreeEditorFrame frame = (TreeEditorFrame) GuiActionRunner.execute(new TreeEditorFrameTestFrameQuery(this));
        // FrameFixture wraps the frame so tests can find components and send it input. show() then
        // displays the frame.
        window = new FrameFixture(frame);
        window.show();
    }

    public void tearDown() {
        if (window != null) {
            // cleanUp releases the FEST robot, including the keyboard and mouse it holds, and
            // closes the windows it manages. Setting the field to null makes a repeated call do
            // nothing.
            window.cleanUp();
            window = null;
        }
    }

}
