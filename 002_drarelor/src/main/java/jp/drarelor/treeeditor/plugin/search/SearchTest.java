/*
 * Drives the real tree editor window through FEST Swing to check keyword search from end to end.
 * setUp builds a TreeEditorFrame on the event thread through a Guice injector and shows it in a
 * FrameFixture, and tearDown releases that fixture after each test. Each test creates numbered
 * nodes under the root's first child and adds an "a" and a "b" node from each one's editor. It
 * then opens the search pane with Ctrl+F, searches each "a" text in turn and checks that the found
 * node's editor has focus. testFind10 and testFind100 differ only in the number of nodes.
 */
package jp.drarelor.treeeditor.plugin.search;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JTextField;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.JTextComponent;

import com.google.inject.AbstractModule;
import com.google.inject.Guice;
import com.google.inject.Injector;
import com.google.inject.Module;

import jp.drarelor.tarp.desktop.ComponentMaker;
import jp.drarelor.tarp.desktop.WidgetMaker;
import jp.drarelor.treeeditor.NullUpdateServiceLoader;
import jp.drarelor.treeeditor.TreeEditorContext;
import jp.drarelor.treeeditor.TreeEditorFrame;
import jp.drarelor.treeeditor.TreeNode;
import jp.drarelor.treeeditor.io.DefaultFrameInitializer;
import jp.drarelor.treeeditor.js.ExtJSStartup;
import jp.drarelor.treeeditor.userdocument.richeditor.JNodeRichEditor;
import jp.drarelor.treeeditor.userdocument.richeditor.RichEditorTest;

import junit.framework.TestCase;

import org.fest.swing.core.GenericTypeMatcher;
import org.fest.swing.edt.GuiActionRunner;
import org.fest.swing.edt.GuiQuery;
import org.fest.swing.fixture.FrameFixture;
import org.fest.swing.fixture.JButtonFixture;
import org.fest.swing.fixture.JTextComponentFixture;

/**
 * SearchPanelのテスト。
 */
public class SearchTest extends TestCase {

    /** ウィンドウ。 */
    private FrameFixture window;

    /**
     * 10個のノードを検索するテスト。
     * @exception Exception 例外
     */
    public void testFind10() throws Exception {
        // ウィンドウの高さを60以上にする。
        Dimension size = ((Frame)window.target).getSize();
        // For example, a height of 40 becomes 60, while 300 is left as it is.
        size.height = Math.max(size.height, 60);
        ((Frame)window.target).setSize(size);

        JTextComponentFixture base = window.textBox(
                new GenericTypeMatcher<JNodeRichEditor>(JNodeRichEditor.class) {
            // The counter lives in the matcher, so it counts blank editors across calls: the first
            // blank editor checked is rejected and later blank ones match.
            private int count = 0;
            protected boolean isMatching(JNodeRichEditor comp) {
                Document doc = comp.getDocument();
                try {
                    // Blank means trim() leaves nothing, for example a document of only spaces or
                    // line breaks.
                    if (doc.getText(0, doc.getLength()).trim().length() == 0) {
                        count++;
                        return (count != 1); 
                    }
                } catch (BadLocationException e) {
                    e.printStackTrace();
                }
                return false;
            }
        });
        TreeEditorFrame frame = (TreeEditorFrame)window.target;
        // The asserts below expect the new nodes to appear as children of this node.
        TreeNode baseNode = frame.getTreeEditorPanel().getModel().getRootNode().getChild(0);
        List<JTextComponentFixture> compList = RichEditorTest.createNodes(
                window, base, 10);
        List<JTextComponentFixture> subCompList = new ArrayList<JTextComponentFixture>();
        for (int i = 0; i < compList.size(); i++) {
            TreeNode node = baseNode.getChild(i);
            // Expects the new nodes to be named ノード1, ノード2 and so on in creation order, with no
            // children yet.
            assertEquals(node.getText(), "ノード" + String.valueOf(i + 1));
            assertEquals(node.getChildrenCount(), 0);
            compList.get(i).pressKey(KeyEvent.VK_LEFT).releaseKey(KeyEvent.VK_LEFT);
            List<JTextComponentFixture> subComps = RichEditorTest.createNodes(
                    window, compList.get(i),
                    new String[] {"ノード" + String.valueOf(i + 1) + "a", "ノード" + String.valueOf(i + 1) + "b"});
            // Only the editor of the "a" node is kept, because its text is the one the search loop
            // looks for.
            subCompList.add(subComps.get(0));
        }
        // Ctrl+F is expected to open the search pane, and the pause gives it time to appear before
        // the lookups below.
        window.robot.pressKey(KeyEvent.VK_CONTROL);
        window.robot.pressKey(KeyEvent.VK_F);
        window.robot.releaseKey(KeyEvent.VK_F);
        window.robot.releaseKey(KeyEvent.VK_CONTROL);
        Thread.sleep(5000);
        JTextComponentFixture findBox = window.textBox(
                new GenericTypeMatcher<JTextField>(JTextField.class) {
            // Any JTextField except a combo box's editor is accepted, so this finds the search
            // field only when no other plain JTextField is showing.
            protected boolean isMatching(JTextField textField) {
                if (textField == null) {
                    throw new IllegalArgumentException();
                }
                if (textField.getClass().getName().contains("ComboBoxEditor")) {
                    // JComboBoxにテキストボックスが含まれているので、それを除く。
                    return false;
                } else {
                    return true;
                }
            }
        });
        JButtonFixture findButton = window.button(
                new GenericTypeMatcher<JButton>(JButton.class) {
            protected boolean isMatching(JButton button) {
                if (button == null) {
                    throw new IllegalArgumentException();
                }

                // Matches the name that SearchPanel's SearchAction gives its button.
                if ("検索".equals(button.getText())) {
                    return true;
                } else {
                    return false;
                }
            }
        });
        // Starts at the second node, so ノード1a is never searched. Each search text belongs to a
        // single "a" node: "ノード2a" is not part of "ノード12a", because there "ノード" is followed by
        // "12a".
        for (int i = 1; i < compList.size(); i++) {
            JTextComponentFixture comp = subCompList.get(i);
            String nodeText = "ノード" + String.valueOf(i + 1) + "a";
            findBox.enterText(nodeText);
            findButton.click();
            // The pause lets the search finish and select its first result. The assert expects
            // that selection to move focus to the found node's editor.
            Thread.sleep(1000);
            assertTrue(((JTextComponent)comp.target).hasFocus());

            // キャレットが末尾に達するまで右へ移動する。
            int last = ((JTextComponent)findBox.target).getCaretPosition();
            // The loop ends when a Right key leaves the caret where it was, which happens only at
            // the end of the text.
            while (true) {
                findBox.pressKey(KeyEvent.VK_RIGHT).releaseKey(KeyEvent.VK_RIGHT);
                if (last == ((JTextComponent)findBox.target).getCaretPosition()) {
                    break;
                }
                last = ((JTextComponent)findBox.target).getCaretPosition();
            }

            // 削除する
            while (findBox.text().length() > 0) {
                // With the caret at the end, each press removes the last character, for example
                // five presses for "ノード2a". Emptying the field keeps the next enterText from
                // typing onto the old keyword.
                findBox.pressKey(KeyEvent.VK_BACK_SPACE).releaseKey(KeyEvent.VK_BACK_SPACE);
            }
        }
    }

    /**
     * 100個のノードを検索するテスト。
     * @exception Exception 例外
     */
    public void testFind100() throws Exception {
        // ウィンドウの高さを60以上にする。
        Dimension size = ((Frame)window.target).getSize();
        // For example, a height of 40 becomes 60, while 300 is left as it is.
        size.height = Math.max(size.height, 60);
        ((Frame)window.target).setSize(size);

        JTextComponentFixture base = window.textBox(
                new GenericTypeMatcher<JNodeRichEditor>(JNodeRichEditor.class) {
            // As in testFind10, the stateful counter skips the first blank editor checked and
            // matches later ones.
            private int count = 0;
            protected boolean isMatching(JNodeRichEditor comp) {
                Document doc = comp.getDocument();
                try {
                    if (doc.getText(0, doc.getLength()).trim().length() == 0) {
                        count++;
                        return (count != 1); 
                    }
                } catch (BadLocationException e) {
                    e.printStackTrace();
                }
                return false;
            }
        });
        TreeEditorFrame frame = (TreeEditorFrame)window.target;
        TreeNode baseNode = frame.getTreeEditorPanel().getModel().getRootNode().getChild(0);
        // With 100 nodes the names run up to ノード100, and each search text still belongs to one
        // node: "ノード10a" is not part of "ノード100a".
        List<JTextComponentFixture> compList = RichEditorTest.createNodes(
                window, base, 100);
        List<JTextComponentFixture> subCompList = new ArrayList<JTextComponentFixture>();
        for (int i = 0; i < compList.size(); i++) {
            TreeNode node = baseNode.getChild(i);
            // The same naming and no-children checks as in testFind10, now over 100 nodes.
            assertEquals(node.getText(), "ノード" + String.valueOf(i + 1));
            assertEquals(node.getChildrenCount(), 0);
            compList.get(i).pressKey(KeyEvent.VK_LEFT).releaseKey(KeyEvent.VK_LEFT);
            List<JTextComponentFixture> subComps = RichEditorTest.createNodes(
                    window, compList.get(i),
                    new String[] {"ノード" + String.valueOf(i + 1) + "a", "ノード" + String.valueOf(i + 1) + "b"});
            subCompList.add(subComps.get(0));
        }
        // Ctrl+F again opens the search pane, and the pause allows for it to appear.
        window.robot.pressKey(KeyEvent.VK_CONTROL);
        window.robot.pressKey(KeyEvent.VK_F);
        window.robot.releaseKey(KeyEvent.VK_F);
        window.robot.releaseKey(KeyEvent.VK_CONTROL);
        Thread.sleep(5000);
        JTextComponentFixture findBox = window.textBox(
                new GenericTypeMatcher<JTextField>(JTextField.class) {
            protected boolean isMatching(JTextField textField) {
                if (textField == null) {
                    throw new IllegalArgumentException();
                }
                // A combo box's editor is excluded, so only the search field should match.
                if (textField.getClass().getName().contains("ComboBoxEditor")) {
                    // JComboBoxにテキストボックスが含まれているので、それを除く。
                    return false;
                } else {
                    return true;
                }
            }
        });
        JButtonFixture findButton = window.button(
                new GenericTypeMatcher<JButton>(JButton.class) {
            protected boolean isMatching(JButton button) {
                if (button == null) {
                    throw new IllegalArgumentException();
                }

                if ("検索".equals(button.getText())) {
                    return true;
                } else {
                    return false;
                }
            }
        });
        // Runs 99 searches, for ノード2a up to ノード100a.
        for (int i = 1; i < compList.size(); i++) {
            JTextComponentFixture comp = subCompList.get(i);
            String nodeText = "ノード" + String.valueOf(i + 1) + "a";
            findBox.enterText(nodeText);
            findButton.click();
            Thread.sleep(1000);
            // Expects the first result's selection to have moved focus to the found node's editor.
            assertTrue(((JTextComponent)comp.target).hasFocus());

            // キャレットが末尾に達するまで右へ移動する。
            int last = ((JTextComponent)findBox.target).getCaretPosition();
            // Stops once a Right key no longer moves the caret, that is, at the end of the text.
            while (true) {
                findBox.pressKey(KeyEvent.VK_RIGHT).releaseKey(KeyEvent.VK_RIGHT);
                if (last == ((JTextComponent)findBox.target).getCaretPosition()) {
                    break;
                }
                last = ((JTextComponent)findBox.target).getCaretPosition();
            }

            // 削除する
            while (findBox.text().length() > 0) {
                // Clears the field from the end so the next keyword is typed into an empty field,
                // for example six presses for "ノード10a".
                findBox.pressKey(KeyEvent.VK_BACK_SPACE).releaseKey(KeyEvent.VK_BACK_SPACE);
            }
        }
    }

    /**
     * 前処理
     */
    public void setUp() {
        // The frame is created and started inside GuiActionRunner so that all Swing work runs on
        // the event dispatch thread, and the frame is handed back to the test thread.
        TreeEditorFrame frame = GuiActionRunner.execute(new GuiQuery<TreeEditorFrame>() {
            protected TreeEditorFrame executeInEDT() {

                final NullUpdateServiceLoader loader = new NullUpdateServiceLoader();
                // Binds fixed instances: a component maker reading conf/treeeditor.xml in sjis
                // with the PLASTICXP look, a new context, and a frame given the same
                // NullUpdateServiceLoader for both loader arguments.
                Injector injector = Guice.createInjector(new Module[] {new AbstractModule() {
                    protected void configure() {
                        bind(ComponentMaker.class).toInstance(
                                new ComponentMaker("conf/treeeditor.xml", "sjis", WidgetMaker.PLASTICXP));
                        bind(TreeEditorContext.class).toInstance(new TreeEditorContext());
                        bind(TreeEditorFrame.class).toInstance(
                                new TreeEditorFrame(loader, loader));
                    }}});
                TreeEditorContext context = injector.getInstance(TreeEditorContext.class);   
                // The injector can only be handed to the component maker after createInjector has
                // returned it.
                context.getComponentMaker().setInjector(injector);

                TreeEditorFrame frame = injector.getInstance(TreeEditorFrame.class);

                // フレームイベントを登録する。
                frame.addTreeEditorFrameListener(new ExtJSStartup(frame));

                try {
                    // The ExtJSStartup listener is added before this call, so it is already
                    // registered when the frame-created notification is sent.
                    frame.notifyFrameCreated();
                    frame.start(null, null, null, new DefaultFrameInitializer(), null);
                } catch (InterruptedException e) {
                    throw new RuntimeException(e);
                }

                return frame;
            }
        });
        // The fixture attaches FEST's robot to this frame, and show() makes the frame visible
        // before the tests look up components.
        window = new FrameFixture(frame);
        window.show();
    }

    /**
     * 後処理
     */
    public void tearDown() {
        // The null check covers a setUp that failed before the fixture existed, and clearing the
        // field keeps a second tearDown from cleaning up again.
        if (window != null) {
            window.cleanUp();
            window = null;
        }
    }
}
