/*
 * Tests the tree editor frame through FEST Swing by sending real key presses and checking the node
 * tree and which editor has focus. Each test gets a fresh frame from setUp, which builds it on the
 * event thread and wraps it in a FrameFixture; tearDown releases the fixture again. Node editors
 * are found with matchers that compare the JNodeRichEditor's tree node rather than the component
 * itself. After any key that adds, removes or splits nodes, the tests look up the editors again
 * before checking focus. The tests assert the child count, the trimmed node text and the focus
 * owner after each step.
 */
package jp.drarelor.treeeditor;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.KeyEvent;

import javax.swing.text.JTextComponent;

import jp.drarelor.treeeditor.userdocument.richeditor.JNodeRichEditor;

import junit.framework.TestCase;

import org.fest.swing.core.GenericTypeMatcher;
import org.fest.swing.core.Robot;
import org.fest.swing.edt.GuiActionRunner;
import org.fest.swing.fixture.FrameFixture;
import org.fest.swing.fixture.JTextComponentFixture;

public class TreeEditorTest extends TestCase {

    /**
     * Fixture for the frame under test; setUp sets it before each test method and tearDown clears
     * it.
     */
    private FrameFixture window;
    
    /**
     * Base matcher that makes a FEST lookup select a JNodeRichEditor by the tree node it edits, so
     * subclasses decide only on TreeNode values.
     */
    public static abstract class AbstractNodeMatcher extends GenericTypeMatcher<JNodeRichEditor> {

        public AbstractNodeMatcher() {
            super(JNodeRichEditor.class);
        }
        
        /**
         * Final so that every subclass matches through the editor's node from getNode and never
         * through the component itself.
         */
        @Override
        protected final boolean isMatching(JNodeRichEditor comp) {
            TreeNode targetNode = comp.getNode();
            return isMatching(targetNode);
        }
        
        protected abstract boolean isMatching(TreeNode node);
    }
    
    public static void pressAndReleaseHoistKey(Robot robot) {
        robot.pressKey(KeyEvent.VK_SHIFT);
        robot.pressKey(KeyEvent.VK_CONTROL);
        robot.pressKey(KeyEvent.VK_I);
        robot.releaseKey(KeyEvent.VK_I);
        robot.releaseKey(KeyEvent.VK_CONTROL);
        robot.releaseKey(KeyEvent.VK_SHIFT);
    }
    
    /**
     * Tells whether a component is visible, has a width different from its height, and hangs under
     * a Window. Each ancestor must pass the same checks on the way up, so a hidden or equal-sided
     * container anywhere in the chain gives false.
     */
    public static boolean isPlaced(Component comp) {
        if (comp == null)
            throw new IllegalArgumentException();
        // A null argument is rejected with IllegalArgumentException, not treated as "not placed".
        if (!comp.isVisible())
            return false;
        Dimension size = comp.getSize();
        // A component of any equal-sided size, such as 0×0, counts as not placed.
        if (size.width == size.height)
            return false;
        // A component with no parent and no Window above it is detached, so the result is false.
        Component parent = comp.getParent();
        if (parent == null)
            return false;
        // Reaching a Window ends the recursion with true; the Window itself is not checked for
        // visibility or size.
        if (parent instanceof Window)
            return true;
        return isPlaced(parent);
    }
    
    /** 最上位ノードを取出す {@link GenericTypeMatcher} */
    public static class RootMatcher extends AbstractNodeMatcher {
        
        /**
         * Frame whose model decides which node is the root; the constructor requires it to be
         * non-null.
         */
        private TreeEditorFrame frame;

        public RootMatcher(TreeEditorFrame frame) {
            if (frame == null)
                throw new IllegalArgumentException();
            this.frame = frame;
        }

        @Override
        protected boolean isMatching(TreeNode node) {
            // The root test depends on the frame's current model, so the matcher stays correct if
            // the model's root node changes between lookups.
            return TreeNodeUtil.isRoot(frame.getModel(), node);
        }
    }
    
    /** 指定したノードを取出す {@link GenericTypeMatcher} */
    public static class NodeMatcher extends AbstractNodeMatcher {
        
        private TreeNode node;

        /**
         * Matches editors whose node equals the given one; null is rejected at construction, so
         * the equals call in isMatching always has a receiver.
         */
        public NodeMatcher(TreeNode node) {
            if (node == null)
                throw new IllegalArgumentException();
            this.node = node;
        }

        @Override
        protected boolean isMatching(TreeNode node) {
            // The stored node is the receiver and the candidate node is the argument, so a null
            // candidate simply gives false.
            if (this.node.equals(node))
                return true;
            return false;
        }
    }
    
    /** エディターを構築→削除を繰り返す */
    public void testCreateAndDelete1() throws Exception {

        // 内部変数
        // ルートノード
        TreeEditorFrame frame = (TreeEditorFrame)window.target;
        // Keeps the width and raises the height to at least 400 pixels. For example, 300 becomes
        // 400 and 500 stays 500.
        Dimension size = ((Frame)window.target).getSize();
        size.height = Math.max(size.height, 400);
        ((Frame)window.target).setSize(size);
        TreeNode rootNode = frame.getRootNode();
        TreeNode childNode1 = rootNode.getChild(0);
        // The frame starts with a root holding one child; both editors are looked up by node, and
        // the root editor is expected to own focus first.
        JTextComponentFixture rootText = window.textBox(new RootMatcher(frame));
        JTextComponentFixture childText1 = window.textBox(new NodeMatcher(childNode1));

        assertTrue(rootText.target.hasFocus());
        assertFalse(childText1.target.hasFocus());

        // 子ノード追加
        assertEquals(rootNode.getChildrenCount(), 1);
        String ROOTTEXT = "ルートノード";
        rootText.enterText(ROOTTEXT);
        // Enter in the root, while its single child already exists, must neither add a child nor
        // move focus; the assertions below check that.
        window.robot.pressKey(KeyEvent.VK_ENTER);
        window.robot.releaseKey(KeyEvent.VK_ENTER);

        assertEquals(rootNode.getChildrenCount(), 1);
        assertTrue(rootText.target.hasFocus());
        assertFalse(childText1.target.hasFocus());
        assertEquals(rootNode.getText().trim(), ROOTTEXT);

        // Down moves focus from the root to its first child.
        window.robot.pressKey(KeyEvent.VK_DOWN);
        window.robot.releaseKey(KeyEvent.VK_DOWN);

        assertFalse(rootText.target.hasFocus());
        assertTrue(childText1.target.hasFocus());

        String CHILDTEXT1 = "子ノード１";
        childText1.enterText(CHILDTEXT1);
        window.robot.pressKey(KeyEvent.VK_ENTER);
        window.robot.releaseKey(KeyEvent.VK_ENTER);
        
        // Enter at the end of the first child's text adds a second child and moves focus to it,
        // leaving neither earlier editor focused.
        assertEquals(rootNode.getChildrenCount(), 2);
        assertFalse(rootText.target.hasFocus());
        assertFalse(childText1.target.hasFocus());
        assertEquals(rootNode.getText().trim(), ROOTTEXT);
        assertEquals(childNode1.getText().trim(), CHILDTEXT1);

        // 子ノード追加2
        TreeNode childNode2 = rootNode.getChild(1);
        // The editors are found again after the tree changes, so each fixture wraps whichever
        // component now shows its node.
        childText1 = window.textBox(new NodeMatcher(childNode1));
        JTextComponentFixture childText2 = window.textBox(new NodeMatcher(childNode2));
        assertTrue(childText2.target.hasFocus());

        String CHILDTEXT2 = "子ノード２";
        childText2.enterText(CHILDTEXT2);
        // Up then Down is a round trip that must land back on the second child without changing
        // any text.
        window.robot.pressKey(KeyEvent.VK_UP);
        window.robot.releaseKey(KeyEvent.VK_UP);
        window.robot.pressKey(KeyEvent.VK_DOWN);
        window.robot.releaseKey(KeyEvent.VK_DOWN);
        assertEquals(rootNode.getText().trim(), ROOTTEXT);
        assertEquals(childNode1.getText().trim(), CHILDTEXT1);
        assertEquals(childNode2.getText().trim(), CHILDTEXT2);

        // Runs one more time than the text is long. The first presses erase the text, and the last
        // one, made in the now empty node, removes that node. The assertions run before each
        // press, so they still see two children on the final pass.
        for (int i = 0; i < CHILDTEXT2.length() + 1; i++) {
            assertEquals(rootNode.getChildrenCount(), 2);
            assertFalse(rootText.target.hasFocus());
            assertFalse(childText1.target.hasFocus());
            assertTrue(childText2.target.hasFocus());

            assertEquals(rootNode.getText().trim(), ROOTTEXT);
            assertEquals(childNode1.getText().trim(), CHILDTEXT1);

            window.robot.pressKey(KeyEvent.VK_BACK_SPACE);
            window.robot.releaseKey(KeyEvent.VK_BACK_SPACE);
        }
        // After the empty second child is removed, focus falls back to the first child.
        assertEquals(rootNode.getChildrenCount(), 1);
        childText1 = window.textBox(new NodeMatcher(childNode1));
        childText2 = null;
        assertFalse(rootText.target.hasFocus());
        assertTrue(childText1.target.hasFocus());

        // Same pattern as for the second child: erase the text, then one extra Backspace deletes
        // the empty node, and focus returns to the root.
        for (int i = 0; i < CHILDTEXT1.length() + 1; i++) {
            assertEquals(rootNode.getChildrenCount(), 1);
            assertFalse(rootText.target.hasFocus());
            assertTrue(childText1.target.hasFocus());

            assertEquals(rootNode.getText().trim(), ROOTTEXT);

            window.robot.pressKey(KeyEvent.VK_BACK_SPACE);
            window.robot.releaseKey(KeyEvent.VK_BACK_SPACE);
        }
        assertEquals(rootNode.getChildrenCount(), 0);
        childText1 = null;
        childText2 = null;
        assertTrue(rootText.target.hasFocus());

        // 再び子ノード追加
        window.robot.pressKey(KeyEvent.VK_ENTER);
        window.robot.releaseKey(KeyEvent.VK_ENTER);
        assertEquals(rootNode.getChildrenCount(), 1);
        // With no children, Enter in the root creates a new empty child and gives it focus, so the
        // node and its editor are fetched anew.
        childNode1 = rootNode.getChild(0);
        assertFalse(rootText.target.hasFocus());
        childText1 = window.textBox(new NodeMatcher(childNode1));
        childText2 = null;
        assertTrue(childText1.target.hasFocus());
        assertEquals(rootNode.getText().trim(), ROOTTEXT);
        assertEquals(childNode1.getText().trim(), "");

        // 再び最上位へ
        window.robot.pressKey(KeyEvent.VK_UP);
        // Up from the only child returns focus to the root.
        window.robot.releaseKey(KeyEvent.VK_UP);
        assertTrue(rootText.target.hasFocus());
        assertFalse(childText1.target.hasFocus());
        
        // 削除したノード(フォーカス)は再び新規ノード追加されて残る
        window.robot.pressKey(KeyEvent.VK_ENTER);
        window.robot.releaseKey(KeyEvent.VK_ENTER);
        // The root already has an empty child, so this Enter again adds nothing and focus stays on
        // the root.
        assertEquals(rootNode.getChildrenCount(), 1);
        assertTrue(rootText.target.hasFocus());
        childText1 = window.textBox(new NodeMatcher(childNode1));
        childText2 = null;
        assertFalse(childText1.target.hasFocus());
        assertEquals(rootNode.getText().trim(), ROOTTEXT);
        assertEquals(childNode1.getText().trim(), "");
    }

    /** カーソル移動を正しく行う */
    public void testCreateAndDelete2() throws Exception {

        // 内部変数
        // ルートノード
        TreeEditorFrame frame = (TreeEditorFrame)window.target;
        Dimension size = ((Frame)window.target).getSize();
        size.height = Math.max(size.height, 400);
        ((Frame)window.target).setSize(size);
        TreeNode rootNode = frame.getRootNode();
        TreeNode childNode1 = rootNode.getChild(0);
        JTextComponentFixture rootText = window.textBox(new RootMatcher(frame));
        JTextComponentFixture childText1 = window.textBox(new NodeMatcher(childNode1));

        assertTrue(rootText.target.hasFocus());
        assertFalse(childText1.target.hasFocus());

        // 子ノード追加
        assertEquals(rootNode.getChildrenCount(), 1);
        String ROOTTEXT = "ルートノード";
        rootText.enterText(ROOTTEXT);
        window.robot.pressKey(KeyEvent.VK_ENTER);
        window.robot.releaseKey(KeyEvent.VK_ENTER);

        assertEquals(rootNode.getChildrenCount(), 1);
        assertTrue(rootText.target.hasFocus());
        assertFalse(childText1.target.hasFocus());

        window.robot.pressKey(KeyEvent.VK_DOWN);
        window.robot.releaseKey(KeyEvent.VK_DOWN);

        assertFalse(rootText.target.hasFocus());
        assertTrue(childText1.target.hasFocus());

        String CHILDTEXT1 = "子ノード１";
        String CHILDTEXT2 = "子ノード２";
        // Both texts are typed into one node, then Left is pressed once per character of the
        // second text. With five characters each, this leaves the caret at index 5 of 10, just
        // before the second text.
        childText1.enterText(CHILDTEXT1 + CHILDTEXT2);
        for (int i = 0; i < CHILDTEXT2.length(); i++) {
            window.robot.pressKey(KeyEvent.VK_LEFT);
            window.robot.releaseKey(KeyEvent.VK_LEFT);
        }
        // Enter with the caret inside the text splits the node: the first child keeps the text
        // before the caret, and a new second child gets the rest and receives focus.
        window.robot.pressKey(KeyEvent.VK_ENTER);
        window.robot.releaseKey(KeyEvent.VK_ENTER);
        
        assertEquals(rootNode.getChildrenCount(), 2);
        assertFalse(rootText.target.hasFocus());
        // The split may change which child holds which node, so both children and their editors
        // are read again from the root.
        childNode1 = rootNode.getChild(0);
        childText1 = window.textBox(new NodeMatcher(childNode1));
        TreeNode childNode2 = rootNode.getChild(1);
        JTextComponentFixture childText2 = window.textBox(new NodeMatcher(childNode2));
        assertFalse(childText1.target.hasFocus());
        assertTrue(childText2.target.hasFocus());

        assertEquals(rootNode.getText().trim(), ROOTTEXT);
        assertEquals(childNode1.getText().trim(), CHILDTEXT1);
        assertEquals(childNode2.getText().trim(), CHILDTEXT2);

        // Backspace in the second child, with its caret still at the start, joins it back into the
        // first child, restoring the full ten-character text.
        window.robot.pressKey(KeyEvent.VK_BACK_SPACE);
        window.robot.releaseKey(KeyEvent.VK_BACK_SPACE);
        
        assertEquals(rootNode.getChildrenCount(), 1);
        assertFalse(rootText.target.hasFocus());
        childNode1 = rootNode.getChild(0);
        childText1 = window.textBox(new NodeMatcher(childNode1));
        childNode2 = null;
        childText2 = null;
        assertTrue(childText1.target.hasFocus());

        assertEquals(rootNode.getText().trim(), ROOTTEXT);
        assertEquals(childNode1.getText().trim(), CHILDTEXT1 + CHILDTEXT2);

        // Pressing Left one more time than the first text is long must keep focus inside the
        // merged child, never reaching the root.
        for (int i = 0; i < CHILDTEXT1.length() + 1; i++) {
            window.robot.pressKey(KeyEvent.VK_LEFT);
            window.robot.releaseKey(KeyEvent.VK_LEFT);
        }
        assertEquals(rootNode.getChildrenCount(), 1);
        childText1 = window.textBox(new NodeMatcher(childNode1));
        childText2 = null;
        assertFalse(rootText.target.hasFocus());
        assertTrue(childText1.target.hasFocus());

        // Right once per character puts the caret at the end, so the following Backspaces erase
        // the whole merged text.
        for (int i = 0; i < CHILDTEXT1.length() + CHILDTEXT2.length(); i++) {
            window.robot.pressKey(KeyEvent.VK_RIGHT);
            window.robot.releaseKey(KeyEvent.VK_RIGHT);
        }
        for (int i = 0; i < CHILDTEXT1.length() + CHILDTEXT2.length(); i++) {
            window.robot.pressKey(KeyEvent.VK_BACK_SPACE);
            window.robot.releaseKey(KeyEvent.VK_BACK_SPACE);
        }
        // This extra Backspace, in the now empty child, deletes it and returns focus to the root.
        window.robot.pressKey(KeyEvent.VK_BACK_SPACE);
        window.robot.releaseKey(KeyEvent.VK_BACK_SPACE);
        assertEquals(rootNode.getChildrenCount(), 0);
        childText1 = null;
        childText2 = null;
        assertTrue(rootText.target.hasFocus());

        // ここまでテスト：カーソルキーによる移動は実装されていることが確かめられた

        assertEquals(rootNode.getText().trim(), ROOTTEXT);
        // Typing into the root appends to its text, giving the root text followed by both child
        // texts.
        rootText.enterText(CHILDTEXT1);
        rootText.enterText(CHILDTEXT2);

        // Moving Left by the appended length puts the caret right after the original root text,
        // without creating or removing nodes.
        for (int i = 0; i < CHILDTEXT1.length() + CHILDTEXT2.length(); i++) {
            window.robot.pressKey(KeyEvent.VK_LEFT);
            window.robot.releaseKey(KeyEvent.VK_LEFT);
        }
        assertEquals(rootNode.getChildrenCount(), 0);
        childText1 = null;
        childText2 = null;
        assertTrue(rootText.target.hasFocus());
        assertEquals(rootNode.getText().trim(), ROOTTEXT + CHILDTEXT1 + CHILDTEXT2);

        // Enter here splits the root: the root keeps its original text, and a new child gets the
        // appended part and receives focus.
        window.robot.pressKey(KeyEvent.VK_ENTER);
        window.robot.releaseKey(KeyEvent.VK_ENTER);
        assertEquals(rootNode.getChildrenCount(), 1);
        childNode1 = rootNode.getChild(0);
        assertEquals(rootNode.getText().trim(), ROOTTEXT);
        assertEquals(childNode1.getText().trim(), CHILDTEXT1 + CHILDTEXT2);
        assertFalse(rootText.target.hasFocus());
        childText1 = window.textBox(new NodeMatcher(childNode1));
        childText2 = null;
        assertTrue(childText1.target.hasFocus());
        
        window.robot.pressKey(KeyEvent.VK_UP);
        window.robot.releaseKey(KeyEvent.VK_UP);
        assertTrue(rootText.target.hasFocus());
        assertFalse(childText1.target.hasFocus());

        // Enter at the end of the root text, while its child is not empty, keeps the child count
        // at one and leaves both texts unchanged.
        window.robot.pressKey(KeyEvent.VK_ENTER);
        window.robot.releaseKey(KeyEvent.VK_ENTER);
        assertEquals(rootNode.getChildrenCount(), 1);
        assertTrue(rootText.target.hasFocus());
        childText1 = window.textBox(new NodeMatcher(childNode1));
        childText2 = null;
        assertFalse(childText1.target.hasFocus());
        assertEquals(rootNode.getText().trim(), ROOTTEXT);
        assertEquals(childNode1.getText().trim(), CHILDTEXT1 + CHILDTEXT2);
    }
    
    /**
     * Builds four empty-titled children under the root, then checks that hoisting one shows only
     * its editor. It then checks that hoisting is undone cleanly and that a child added while
     * hoisted ends up under the hoisted node.
     */
    public void testHoist() throws Exception {
        
        // 内部変数
        // ルートノード
        TreeEditorFrame frame = (TreeEditorFrame)window.target;
        Dimension size = ((Frame)window.target).getSize();
        size.height = Math.max(size.height, 400);
        ((Frame)window.target).setSize(size);
        TreeNode rootNode = frame.getRootNode();
        // Arrays hold the child nodes and their editor fixtures, so the same checks can later run
        // over every child.
        TreeNode[] childNodes = new TreeNode[] { rootNode.getChild(0) };
        JTextComponentFixture rootText = window.textBox(new RootMatcher(frame));
        JTextComponentFixture[] childTexts = new JTextComponentFixture[childNodes.length];
        for (int i = 0; i < childNodes.length; i++) {
            childTexts[i] = window.textBox(new NodeMatcher(childNodes[i]));
        }

        assertTrue(rootText.target.hasFocus());
        for (JTextComponentFixture childText : childTexts) {
            assertFalse(childText.target.hasFocus());
        }

        // 子ノードを追加(1つ)
        assertEquals(rootNode.getChildrenCount(), 1);
        String ROOTTEXT = "ルートノード";
        rootText.enterText(ROOTTEXT);
        assertTrue(rootText.target.hasFocus());
        window.robot.pressKey(KeyEvent.VK_DOWN);
        window.robot.releaseKey(KeyEvent.VK_DOWN);
        assertFalse(rootText.target.hasFocus());
        assertTrue(childTexts[0].target.hasFocus());
        
        // すぐに削除して最上位へ戻す
        window.robot.pressKey(KeyEvent.VK_BACK_SPACE);
        window.robot.releaseKey(KeyEvent.VK_BACK_SPACE);
        // Backspace in the fresh empty child removes it at once and moves focus back to the root,
        // leaving no children.
        assertTrue(rootText.target.hasFocus());
        assertEquals(rootNode.getChildrenCount(), 0);

        // 子ノードを追加(4つ)
        final int CHILDREN = 4;
        final String CHILDTEXT = "子ノード";
        // Each pass adds one child with Enter from the currently focused node: first from the
        // root, then from the previous child with its caret at the end.
        for (int i = 0; i < CHILDREN; i++) {
            // フォーカスを与えると改行するだけで反映されない
            window.robot.pressKey(KeyEvent.VK_ENTER);
            window.robot.releaseKey(KeyEvent.VK_ENTER);
            // 新しいノードが作られてフォーカスを得るまで待つ
            while (true) {
                // Polls every 100 milliseconds. Until the new child exists, getChild(i) throws
                // IndexOutOfBoundsException, which is caught; once it exists, the loop ends only
                // when its editor owns focus.
                try {
                    childNodes = new TreeNode[] { rootNode.getChild(i) };
                    childTexts = new JTextComponentFixture[childNodes.length];
                    for (int j = 0; j < childNodes.length; j++) {
                        childTexts[j] = window.textBox(new NodeMatcher(childNodes[j]));
                    }
                    if (childTexts[0].target.hasFocus())
                        break;
                } catch (IndexOutOfBoundsException ex) {
                    // まだノードが作られていないので待って再試行
                }
                Thread.sleep(100);
            }
            // The text is typed only after the new editor is known to have focus, and the short
            // pause lets the editor settle before the next keys.
            childTexts[0].enterText(CHILDTEXT);
            Thread.sleep(200);
            // Left followed by Right leaves the caret back at the end of the text, where the next
            // Enter adds a sibling rather than splitting.
            window.robot.pressKey(KeyEvent.VK_LEFT);
            window.robot.releaseKey(KeyEvent.VK_LEFT);
            window.robot.pressKey(KeyEvent.VK_RIGHT);
            window.robot.releaseKey(KeyEvent.VK_RIGHT);
        }
        assertEquals(rootNode.getChildrenCount(), CHILDREN);

        // すべてのノードのテキストフィールドを取得して位置を確認
        childNodes = rootNode.getChildren().toArray(new TreeNode[0]);
        // Every child editor is collected from the current child list, and each must be placed
        // inside the window before any hoisting.
        childTexts = new JTextComponentFixture[childNodes.length];
        for (int i = 0; i < childNodes.length; i++) {
            childTexts[i] = window.textBox(new NodeMatcher(childNodes[i]));
        }
        for (JTextComponentFixture comp : childTexts) {
            assertTrue(isPlaced(comp.target));
        }

        // テキストの確認
        assertEquals(rootNode.getText().trim(), ROOTTEXT);
        for (TreeNode childNode : childNodes) {
            assertEquals(childNode.getText().trim(), CHILDTEXT);
        }

        // 1つのノードに乱暴にカレットを移動
        for (int i = 0; i < CHILDTEXT.length(); i++) {
            window.robot.pressKey(KeyEvent.VK_LEFT);
            window.robot.releaseKey(KeyEvent.VK_LEFT);
        }
        // Four Lefts reach the start of the last child's four-character text, and three Ups then
        // walk back over the siblings to the first child, which the hoist loop expects to own
        // focus.
        for (int i = 0; i < 3; i++) {
            window.robot.pressKey(KeyEvent.VK_UP);
            window.robot.releaseKey(KeyEvent.VK_UP);
        }

        // すべてのノードをホイストしてみる
        for (int i = 0; i < 4; i++) {
            assertTrue(childTexts[i].target.hasFocus());
            pressAndReleaseHoistKey(window.robot);

            // 配置確認
            for (int j = 0; j < childNodes.length; j++) {
                // Editors are looked up again after hoisting, so placement is judged on the
                // components shown now.
                childTexts[j] = window.textBox(new NodeMatcher(childNodes[j]));
            }
            for (int j = 0; j < childTexts.length; j++) {
                JTextComponentFixture comp = childTexts[j];
                // While child i is hoisted, only its own editor may pass isPlaced; every other
                // child's editor must fail it.
                if (i == j)
                    assertTrue(isPlaced(comp.target));
                else
                    assertFalse(isPlaced(comp.target));
            }
            // The second hoist key press undoes the hoist, and Down moves on to the next sibling
            // for the next pass.
            pressAndReleaseHoistKey(window.robot);
            window.robot.pressKey(KeyEvent.VK_DOWN);
            window.robot.releaseKey(KeyEvent.VK_DOWN);
        }

        // ホイストは元に戻る
        assertEquals(rootNode.getChildrenCount(), 4);
        // Hoisting and un-hoisting must leave the structure as it was: four children, none with
        // children of its own.
        for (TreeNode childNode : rootNode.getChildren()) {
            assertEquals(childNode.getChildrenCount(), 0);
        }

        // 1つのノードに乱暴にカレットを移動
        for (int i = 0; i < 3; i++) {
            // Three Ups from the last child bring focus back to the first child, the starting
            // point of the next loop.
            window.robot.pressKey(KeyEvent.VK_UP);
            window.robot.releaseKey(KeyEvent.VK_UP);
        }
        // すべてのノードに子ノードを追加できるかテスト
        for (int i = 0; i < 4; i++) {
            assertTrue(childTexts[i].target.hasFocus());
            pressAndReleaseHoistKey(window.robot);

            // 子ノードを追加
            for (int j = 0; j < CHILDTEXT.length(); j++) {
                // Four Rights put the caret at the end of the four-character text, so the Enter
                // below adds a node instead of splitting the text.
                window.robot.pressKey(KeyEvent.VK_RIGHT);
                window.robot.releaseKey(KeyEvent.VK_RIGHT);
            }
            for (int j = 0; j < childNodes.length; j++) {
                childTexts[j] = window.textBox(new NodeMatcher(childNodes[j]));
            }
            // 配置確認
            for (int j = 0; j < childTexts.length; j++) {
                JTextComponentFixture comp = childTexts[j];
                if (i == j)
                    assertTrue(isPlaced(comp.target));
                else
                    assertFalse(isPlaced(comp.target));
            }
            // Enter inside the hoisted node adds one node, which the final assertions expect to
            // find as that child's only child.
            window.robot.pressKey(KeyEvent.VK_ENTER);
            window.robot.releaseKey(KeyEvent.VK_ENTER);
            
            // ホイストを解除
            pressAndReleaseHoistKey(window.robot);
            window.robot.pressKey(KeyEvent.VK_DOWN);
            window.robot.releaseKey(KeyEvent.VK_DOWN);
        }

        // 全ノードに一つずつ増えている
        assertEquals(rootNode.getChildrenCount(), 4);
        // Each of the four children must now hold exactly one child, one for each hoisted pass.
        for (TreeNode childNode : rootNode.getChildren()) {
            assertEquals(childNode.getChildrenCount(), 1);
        }
    }
    
    @Override
    public void setUp() {
        // The frame is built through GuiActionRunner on the event thread, then wrapped in a
        // fixture and shown before each test.
        TreeEditorFrame frame = (TreeEditorFrame) GuiActionRunner.execute(new TreeEditorTestClosure(this));
        window = new FrameFixture(frame);
        window.show();
    }
    
    @Override
    public void tearDown() {
        // The null check keeps tearDown from failing when setUp stopped before the fixture was
        // set; clearing the field lets the next test start fresh.
        if (window != null) {
            window.cleanUp();
            window = null;
        }
    }

}
