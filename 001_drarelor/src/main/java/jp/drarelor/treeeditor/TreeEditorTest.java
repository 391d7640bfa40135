package jp.drarelor.treeeditor;

import java.awt.event.KeyEvent;

import jp.drarelor.treeeditor.userdocument.richeditor.JNodeRichEditor;

import junit.framework.TestCase;

import org.fest.swing.core.GenericTypeMatcher;
import org.fest.swing.core.Robot;
import org.fest.swing.edt.GuiActionRunner;
import org.fest.swing.fixture.FrameFixture;
import org.fest.swing.fixture.JTextComponentFixture;

public class TreeEditorTest extends TestCase {

    /**
     * Base matcher for FEST lookups of JNodeRichEditor components; it decides by the TreeNode each
     * editor shows rather than by the component itself.
     */
    public static abstract class AbstractNodeMatcher
            extends GenericTypeMatcher<JNodeRichEditor> {

        /**
         * Set once a component has matched; after that every other candidate is rejected, so one
         * lookup yields at most one editor even if two editors show equal nodes. Only reset clears
         * it.
         */
        private boolean matched = false;

        public AbstractNodeMatcher() {
            super(JNodeRichEditor.class);
        }

        public AbstractNodeMatcher(boolean requireShowing) {
            super(JNodeRichEditor.class, requireShowing);
        }

        @Override
        public void reset(boolean matchFound) {
            // Clearing the flag after the parent reset lets a later search with this matcher
            // accept a component again; without it every candidate would be rejected.
            super.reset(matchFound);
            matched = false;
        }

        /**
         * Final so subclasses supply only the node test; this wrapper reads the editor's node,
         * applies that test and enforces the single-match rule, so of two editors showing the same
         * node the first returns true and the second false.
         */
        @Override
        protected final boolean isMatching(final JNodeRichEditor comp) {
            if (matched) {
                return false;
            }

            final TreeNode targetNode = comp.getNode();

            if (isMatching(targetNode)) {
                matched = true;
                return true;
            } else {
                return false;
            }
        }

        /**
         * Subclasses decide whether the node shown by a candidate editor is the one being sought.
         */
        protected abstract boolean isMatching(TreeNode node);
    }

    public static void pressAndReleaseHoistKey(final Robot robot) {
        robot.pressKey(KeyEvent.VK_SHIFT);
        robot.pressKey(KeyEvent.VK_CONTROL);
        robot.pressKey(KeyEvent.VK_I);
        robot.releaseKey(KeyEvent.VK_I);
        robot.releaseKey(KeyEvent.VK_CONTROL);
        robot.releaseKey(KeyEvent.VK_SHIFT);
    }

    /**
     * Returns a text fixture for each of num children of parentNode, starting at index topIndex,
     * in index order. For every child but the last it clicks the editor and presses Enter, so the
     * next child must exist by the time it is looked up; with topIndex 0 and num 3 it finds child
     * 0, presses Enter, finds child 1, presses Enter, then finds child 2 with no Enter. num 0
     * gives an empty array and a negative num fails at array creation.
     */
    public static JTextComponentFixture[] createEmptyNodes(final FrameFixture window,
            final TreeNode parentNode, final int topIndex, final int num)
            throws InterruptedException {
        // Only the two references are checked here; topIndex and num are not range-checked.
        if (window == null || parentNode == null) {
            throw new IllegalArgumentException();
        }

        final JTextComponentFixture[] childTexts = new JTextComponentFixture[num];
        for(int i = 0; i < childTexts.length; i++) {
            // The child index is topIndex + i, so each node must already sit at the position this
            // loop expects.
            final TreeNode childNode = parentNode.getChild(topIndex + i);
            childTexts[i] = window.textBox(new TreeEditorTest.NodeMatcher(childNode));
            // No Enter follows the last fixture, so the loop presses Enter num - 1 times in all.
            if (i < childTexts.length - 1) {
                childTexts[i].click();
                window.robot.pressKey(KeyEvent.VK_ENTER);
                window.robot.releaseKey(KeyEvent.VK_ENTER);
                // Pauses 100 ms after each Enter before the next child is looked up.
                Thread.sleep(100);
            }
        }
        return childTexts;
    }

    /**
     * テキストエディタが一定の大きさを持ち、ウィンドウマネージャが配置した
     * 現実のウィンドウであるか判定します。
     * ただし、判別は常に不完全であり、補助的な判別以外には使えません。
     * @param comp 判別対象のコンポーネント
     * @return 現実のウィンドウであればtrue
     */
    public static boolean isPlaced(final java.awt.Component comp) {
        if (comp == null) {
            throw new IllegalArgumentException();
        }

        // An invisible component is never counted as placed.
        if (!comp.isVisible()) {
            return false;
        }

        // Equal width and height counts as not placed; this rejects an unlaid-out 0×0 component,
        // but also any genuinely square one, such as 100×100.
        final java.awt.Dimension size = comp.getSize();
        if (size.width == size.height) { // サイズが不自然なものも
            return false;
        }

        // One parent is climbed per call: the result is true only when the component and every
        // ancestor below the first Window are visible and non-square, and false if the chain ends
        // at null without reaching a Window. For example, a 200×20 editor inside a 300×300 panel
        // gives false because of the panel.
        final java.awt.Component parent = comp.getParent();
        if (parent == null) {
            return false;
        } else if (parent instanceof java.awt.Window) {
            // ウィンドウマネージャに認識された
            return true;
        } else {
            return isPlaced(parent);
        }
    }

    /**
     * Collects node and all its descendants in depth-first pre-order into a new list; a root with
     * children A (which has child A1) and B yields root, A, A1, B.
     */
    public static Iterable<TreeNode> getAllNodes(TreeNode node) {
        if (node == null) {
            throw new IllegalArgumentException();
        }
        final java.util.List<TreeNode> allNodes = new java.util.ArrayList<TreeNode>();
        enumAllNodes(node, allNodes);
        return allNodes;
    }

    /**
     * Matches the editor whose node TreeNodeUtil.isRoot reports as the root of the frame's model;
     * the model is read at each match, not at construction.
     */
    public static class RootMatcher
            extends AbstractNodeMatcher {

        /**
         * Never null; both constructors throw IllegalArgumentException otherwise.
         */
        private TreeEditorFrame frame;

        public RootMatcher(final TreeEditorFrame frame) {
            super();
            if (frame == null) {
                throw new IllegalArgumentException();
            }
            this.frame = frame;
        }

        public RootMatcher(final TreeEditorFrame frame, final boolean requireShowing) {
            super(requireShowing);
            if (frame == null) {
                throw new IllegalArgumentException();
            }
            this.frame = frame;
        }

        @Override
        protected boolean isMatching(final TreeNode node) {
            return TreeNodeUtil.isRoot(frame.getModel(), node);
        }
    }

    /**
     * Matches the editor showing a node equal to the one given, using TreeNode.equals; with the
     * base class's single-match rule, the first such editor in a search wins.
     */
    public static class NodeMatcher
            extends AbstractNodeMatcher {

        /**
         * Never null, because both constructors reject null, so isMatching can call equals on it
         * without a check.
         */
        private TreeNode node;

        public NodeMatcher(final TreeNode node) {
            super();
            if (node == null) {
                throw new IllegalArgumentException();
            }
            this.node = node;
        }

        public NodeMatcher(final TreeNode node, final boolean requireShowing) {
            super(requireShowing);
            if (node == null) {
                throw new IllegalArgumentException();
            }
            this.node = node;
        }

        @Override
        protected boolean isMatching(final TreeNode node) {
            if (this.node.equals(node)) {
                return true;
            } else {
                return false;
            }
        }
    }

    /**
     * Recursive helper for getAllNodes: appends node before its children and visits the children
     * by index from 0 to getChildrenCount() - 1, so the recursion depth grows with the tree depth.
     */
    private static void enumAllNodes(TreeNode node,
            java.util.List<TreeNode> allNodes) {
        if (node == null || allNodes == null) {
            throw new IllegalArgumentException();
        }
        allNodes.add(node);
        for(int i = 0; i < node.getChildrenCount(); i++) {
            enumAllNodes(node.getChild(i), allNodes);
        }
    }

    /**
     * Fixture for the frame under test; created in setUp, cleaned up and set to null in tearDown,
     * and read by every test for its target frame and its robot.
     */
    private FrameFixture window;

    /**
     * Checks creating nodes with Enter and deleting them with Backspace, watching the child count,
     * the node texts and which editor holds focus at each step.
     */
    public void testCreateAndDelete1() throws Exception {
        final TreeEditorFrame frame = (TreeEditorFrame) window.target;
        // フレームのサイズを一定以上必ずにするように修正する
        final java.awt.Dimension size = ((java.awt.Frame) window.target).getSize();
        // Height is raised to at least 400 while width is kept; for example 300 becomes 400 and
        // 500 stays 500.
        size.height = Math.max(size.height, 400);
        ((java.awt.Frame) window.target).setSize(size);
        TreeNode rootNode = frame.getRootNode();
        TreeNode childNode1 = rootNode.getChild(0);
        JTextComponentFixture rootText = window.textBox(new RootMatcher(frame));
        JTextComponentFixture childText1 = window.textBox(new NodeMatcher(childNode1));

        // 子ノードがない状態で作成テスト
        // 開始
        assertTrue(rootText.target.hasFocus());
        assertFalse(childText1.target.hasFocus());
        // The frame starts with one child under the root and focus on the root.
        assertEquals(rootNode.getChildrenCount(), 1);

        // ルートノードのテキストを取得
        rootText.enterText("ルートノード");
        // Enter on the root here leaves the child count at 1 and focus on the root, unlike Enter
        // on a child below.
        window.robot.pressKey(KeyEvent.VK_ENTER);
        window.robot.releaseKey(KeyEvent.VK_ENTER);
        // 入力後
        assertEquals(rootNode.getChildrenCount(), 1);

        assertTrue(rootText.target.hasFocus());
        assertFalse(childText1.target.hasFocus());
        assertEquals(rootNode.getText().trim(), "ルートノード");

        // 子ノード１へフォーカス移動
        window.robot.pressKey(KeyEvent.VK_DOWN);
        window.robot.releaseKey(KeyEvent.VK_DOWN);
        assertFalse(rootText.target.hasFocus());
        assertTrue(childText1.target.hasFocus());

        final String CHILDTEXT1 = "子ノード１";
        // 子ノード１のテキストを取得
        childText1.enterText(CHILDTEXT1);
        // ノードの新規作成
        window.robot.pressKey(KeyEvent.VK_ENTER);
        window.robot.releaseKey(KeyEvent.VK_ENTER);
        // 新ノード作成後
        assertEquals(rootNode.getChildrenCount(), 2);

        // Enter on child 1 appends a second child and moves focus to it, so neither earlier editor
        // is focused.
        assertFalse(rootText.target.hasFocus());
        assertFalse(childText1.target.hasFocus());
        assertEquals(rootNode.getText().trim(), "ルートノード");
        assertEquals(childNode1.getText().trim(), CHILDTEXT1);

        // 子ノード２へフォーカス移動
        TreeNode childNode2 = rootNode.getChild(1);
        // Both fixtures are looked up again after the count changes, so the later focus checks use
        // the editors found for the current tree.
        childText1 = window.textBox(new NodeMatcher(childNode1));
        JTextComponentFixture childText2 = window.textBox(new NodeMatcher(childNode2));
        assertTrue(childText2.target.hasFocus());

        final String CHILDTEXT2 = "子ノード２";
        // 子ノード２のテキストを取得
        childText2.enterText(CHILDTEXT2);

        // いったん他へフォーカスを移動、移動しないように戻す
        window.robot.pressKey(KeyEvent.VK_UP);
        // UP then DOWN returns focus to child 2; the node texts are checked only after this round
        // trip.
        window.robot.releaseKey(KeyEvent.VK_UP);
        window.robot.pressKey(KeyEvent.VK_DOWN);
        window.robot.releaseKey(KeyEvent.VK_DOWN);

        assertEquals(rootNode.getText().trim(), "ルートノード");
        assertEquals(childNode1.getText().trim(), CHILDTEXT1);
        assertEquals(childNode2.getText().trim(), CHILDTEXT2);

        // 子ノード２のテキストを削除
        for(int i = 0; i < CHILDTEXT2.length() + 1; i++) {
            // One press per character plus one: CHILDTEXT2 has five characters, so Backspace is
            // pressed six times, the first five clearing the text and the sixth, on the empty
            // node, deleting it; that is why the count checked here stays 2 before every press.
            assertEquals(rootNode.getChildrenCount(), 2);

            assertFalse(rootText.target.hasFocus());
            assertFalse(childText1.target.hasFocus());
            assertTrue(childText2.target.hasFocus());
            assertEquals(rootNode.getText().trim(), "ルートノード");
            assertEquals(childNode1.getText().trim(), CHILDTEXT1);

            // バックスペース
            window.robot.pressKey(KeyEvent.VK_BACK_SPACE);
            window.robot.releaseKey(KeyEvent.VK_BACK_SPACE);
        }
        // 子ノード２削除後
        assertEquals(rootNode.getChildrenCount(), 1);
        // After child 2 is deleted, focus moves to child 1, the node above it.
        childText1 = window.textBox(new NodeMatcher(childNode1));
        childText2 = null;

        assertFalse(rootText.target.hasFocus());
        assertTrue(childText1.target.hasFocus());

        // 子ノード１のテキストを削除
        for(int i = 0; i < CHILDTEXT1.length() + 1; i++) {
            // Same length-plus-one pattern: the last Backspace removes the only child.
            assertEquals(rootNode.getChildrenCount(), 1);

            assertFalse(rootText.target.hasFocus());
            assertTrue(childText1.target.hasFocus());
            assertEquals(rootNode.getText().trim(), "ルートノード");

            // バックスペース
            window.robot.pressKey(KeyEvent.VK_BACK_SPACE);
            window.robot.releaseKey(KeyEvent.VK_BACK_SPACE);
        }
        // 子ノード１削除後
        assertEquals(rootNode.getChildrenCount(), 0);
        childText1 = null;
        childText2 = null;

        // With no children left, focus returns to the root.
        assertTrue(rootText.target.hasFocus());

        // 新規に子ノード１を作成
        window.robot.pressKey(KeyEvent.VK_ENTER);
        window.robot.releaseKey(KeyEvent.VK_ENTER);
        // 新ノード作成後
        assertEquals(rootNode.getChildrenCount(), 1);
        // Read again by index because the child at index 0 is a new node.
        childNode1 = rootNode.getChild(0);

        // Enter on a childless root creates an empty child at index 0 and moves focus to it.
        assertFalse(rootText.target.hasFocus());
        childText1 = window.textBox(new NodeMatcher(childNode1));
        childText2 = null;
        assertTrue(childText1.target.hasFocus());
        assertEquals(rootNode.getText().trim(), "ルートノード");
        assertEquals(childNode1.getText().trim(), "");

        // 新ノードの削除
        window.robot.pressKey(KeyEvent.VK_UP);
        // UP from the new empty child; afterwards only focus is checked, not the child count.
        window.robot.releaseKey(KeyEvent.VK_UP);
        // 新ノード削除後
        assertTrue(rootText.target.hasFocus());
        assertFalse(childText1.target.hasFocus());

        // 新規に子ノード１を作成
        window.robot.pressKey(KeyEvent.VK_ENTER);
        window.robot.releaseKey(KeyEvent.VK_ENTER);
        // 新ノード作成後
        assertEquals(rootNode.getChildrenCount(), 1);

        // This time Enter leaves focus on the root, and the childNode1 reference from before is
        // still found, with empty text and a count of 1.
        assertTrue(rootText.target.hasFocus());
        childText1 = window.textBox(new NodeMatcher(childNode1));
        childText2 = null;
        assertFalse(childText1.target.hasFocus());
        assertEquals(rootNode.getText().trim(), "ルートノード");
        assertEquals(childNode1.getText().trim(), "");
    }

    /**
     * Checks splitting a node's text at the caret with Enter, joining it back with Backspace at
     * the start of a node, and moving the tail of the root's text into a new first child.
     */
    public void testCreateAndDelete2() throws Exception {
        final TreeEditorFrame frame = (TreeEditorFrame) window.target;
        // フレームのサイズを一定以上必ずにするように修正する
        final java.awt.Dimension size = ((java.awt.Frame) window.target).getSize();
        size.height = Math.max(size.height, 400);
        ((java.awt.Frame) window.target).setSize(size);
        TreeNode rootNode = frame.getRootNode();
        TreeNode childNode1 = rootNode.getChild(0);
        JTextComponentFixture rootText = window.textBox(new RootMatcher(frame));
        JTextComponentFixture childText1 = window.textBox(new NodeMatcher(childNode1));

        // 子ノードがない状態で作成テスト
        // 開始
        assertTrue(rootText.target.hasFocus());
        assertFalse(childText1.target.hasFocus());
        assertEquals(rootNode.getChildrenCount(), 1);

        // ルートノードのテキストを取得
        rootText.enterText("ルートノード");
        window.robot.pressKey(KeyEvent.VK_ENTER);
        window.robot.releaseKey(KeyEvent.VK_ENTER);
        // 入力後
        assertEquals(rootNode.getChildrenCount(), 1);

        assertTrue(rootText.target.hasFocus());
        assertFalse(childText1.target.hasFocus());

        // 子ノード１へフォーカス移動
        window.robot.pressKey(KeyEvent.VK_DOWN);
        window.robot.releaseKey(KeyEvent.VK_DOWN);
        assertFalse(rootText.target.hasFocus());
        assertTrue(childText1.target.hasFocus());

        final String CHILDTEXT1 = "子ノード１";
        final String CHILDTEXT2 = "子ノード２";
        // 子ノード１のテキストを取得
        childText1.enterText(CHILDTEXT1 + CHILDTEXT2);
        // 前半部分に戻す
        for(int i = 0; i < CHILDTEXT2.length(); i++) {
            // Both strings have five characters, so five LEFT presses put the caret between them,
            // at offset 5 of the 10-character text.
            window.robot.pressKey(KeyEvent.VK_LEFT);
            window.robot.releaseKey(KeyEvent.VK_LEFT);
        }
        // ノードの新規作成
        window.robot.pressKey(KeyEvent.VK_ENTER);
        window.robot.releaseKey(KeyEvent.VK_ENTER);
        // 新ノード作成後
        assertEquals(rootNode.getChildrenCount(), 2);

        // Enter at the caret splits the node: child 1 keeps the text before the caret, a new child
        // 2 gets the rest, and focus moves to child 2.
        assertFalse(rootText.target.hasFocus());
        // Both children are read again by index after the split.
        childNode1 = rootNode.getChild(0);
        childText1 = window.textBox(new NodeMatcher(childNode1));
        TreeNode childNode2 = rootNode.getChild(1);
        JTextComponentFixture childText2 = window.textBox(new NodeMatcher(childNode2));
        assertFalse(childText1.target.hasFocus());
        assertTrue(childText2.target.hasFocus());
        assertEquals(rootNode.getText().trim(), "ルートノード");
        assertEquals(childNode1.getText().trim(), CHILDTEXT1);
        assertEquals(childNode2.getText().trim(), CHILDTEXT2);

        // フォーカスの後側のノードを削除
        window.robot.pressKey(KeyEvent.VK_BACK_SPACE);
        window.robot.releaseKey(KeyEvent.VK_BACK_SPACE);
        // ノード削除後
        assertEquals(rootNode.getChildrenCount(), 1);

        // Backspace at the start of child 2 joined its text onto child 1 and removed child 2, with
        // focus back on child 1.
        assertFalse(rootText.target.hasFocus());
        childNode1 = rootNode.getChild(0);
        childText1 = window.textBox(new NodeMatcher(childNode1));
        childNode2 = null;
        childText2 = null;
        assertTrue(childText1.target.hasFocus());
        assertEquals(rootNode.getText().trim(), "ルートノード");
        assertEquals(childNode1.getText().trim(), CHILDTEXT1 + CHILDTEXT2);

        // 後ろ側に移動
        for(int i = 0; i < CHILDTEXT1.length() + 1; i++) {
            // One more LEFT press than CHILDTEXT1 has characters; the test only requires that
            // focus stays in child 1 and the child count does not change.
            window.robot.pressKey(KeyEvent.VK_LEFT);
            window.robot.releaseKey(KeyEvent.VK_LEFT);
        }
        // 子ノード１の間に移動、その状態で削除
        assertEquals(rootNode.getChildrenCount(), 1);

        childText1 = window.textBox(new NodeMatcher(childNode1));
        childText2 = null;
        assertFalse(rootText.target.hasFocus());
        assertTrue(childText1.target.hasFocus());

        // 右側へ移動
        for(int i = 0; i < CHILDTEXT1.length() + CHILDTEXT2.length(); i++) {
            // Ten RIGHT presses, the length of the joined text.
            window.robot.pressKey(KeyEvent.VK_RIGHT);
            window.robot.releaseKey(KeyEvent.VK_RIGHT);
        }
        // 左側ノード削除
        for(int i = 0; i < CHILDTEXT1.length() + CHILDTEXT2.length(); i++) {
            // Ten Backspaces, one per character of the joined text.
            window.robot.pressKey(KeyEvent.VK_BACK_SPACE);
            window.robot.releaseKey(KeyEvent.VK_BACK_SPACE);
        }
        // ノード削除後
        window.robot.pressKey(KeyEvent.VK_BACK_SPACE);
        // The extra Backspace acts on the now empty child and deletes it, leaving the root with no
        // children and with focus.
        window.robot.releaseKey(KeyEvent.VK_BACK_SPACE);
        assertEquals(rootNode.getChildrenCount(), 0);
        childText1 = null;
        childText2 = null;

        assertTrue(rootText.target.hasFocus());
        assertEquals(rootNode.getText().trim(), "ルートノード");

        // ルートノードの末尾に子ノードを作成
        rootText.enterText(CHILDTEXT1);
        // Both calls append to the root's text, so it becomes ルートノード followed by both strings.
        rootText.enterText(CHILDTEXT2);
        // 前半部分に戻す
        for(int i = 0; i < CHILDTEXT1.length() + CHILDTEXT2.length(); i++) {
            // Ten LEFT presses from the end put the caret right after ルートノード, at offset 6 of the
            // 16-character text.
            window.robot.pressKey(KeyEvent.VK_LEFT);
            window.robot.releaseKey(KeyEvent.VK_LEFT);
        }
        assertEquals(rootNode.getChildrenCount(), 0);
        childText1 = null;
        childText2 = null;

        assertTrue(rootText.target.hasFocus());
        assertEquals(rootNode.getText().trim(), "ルートノード" + CHILDTEXT1 + CHILDTEXT2);

        // ノードの新規作成
        window.robot.pressKey(KeyEvent.VK_ENTER);
        window.robot.releaseKey(KeyEvent.VK_ENTER);
        // 新ノード作成後
        assertEquals(rootNode.getChildrenCount(), 1);
        // Enter at that caret moved the 10 characters after it into a new first child and left
        // ルートノード on the root.
        childNode1 = rootNode.getChild(0);

        assertEquals(rootNode.getText().trim(), "ルートノード");
        assertEquals(childNode1.getText().trim(), CHILDTEXT1 + CHILDTEXT2);

        assertFalse(rootText.target.hasFocus());
        childText1 = window.textBox(new NodeMatcher(childNode1));
        childText2 = null;
        assertTrue(childText1.target.hasFocus());

        // 新ノードの削除
        window.robot.pressKey(KeyEvent.VK_UP);
        window.robot.releaseKey(KeyEvent.VK_UP);
        // 新ノード削除後
        assertTrue(rootText.target.hasFocus());
        assertFalse(childText1.target.hasFocus());

        // 新規に子ノード１を作成
        window.robot.pressKey(KeyEvent.VK_ENTER);
        // As in the first test, UP and then Enter end with focus on the root and the same child
        // still present, with its text unchanged.
        window.robot.releaseKey(KeyEvent.VK_ENTER);
        // 新ノード作成後
        assertEquals(rootNode.getChildrenCount(), 1);

        assertTrue(rootText.target.hasFocus());
        childText1 = window.textBox(new NodeMatcher(childNode1));
        childText2 = null;
        assertFalse(childText1.target.hasFocus());
        assertEquals(rootNode.getText().trim(), "ルートノード");
        assertEquals(childNode1.getText().trim(), CHILDTEXT1 + CHILDTEXT2);
    }

    public void testHoist() throws Exception {
        final TreeEditorFrame frame = (TreeEditorFrame) window.target;
        // フレームのサイズを一定以上必ずにするように修正する
        final java.awt.Dimension size = ((java.awt.Frame) window.target).getSize();
        size.height = Math.max(size.height, 400);
        ((java.awt.Frame) window.target).setSize(size);
        TreeNode rootNode = frame.getRootNode();

        TreeNode[] childNodes = new TreeNode[] {rootNode.getChild(0)};
        JTextComponentFixture rootText = window.textBox(new RootMatcher(frame));
        JTextComponentFixture[] childTexts = new JTextComponentFixture[childNodes.length];
        for(int i = 0; i < childNodes.length; i++) {
            childTexts[i] = window.textBox(new NodeMatcher(childNodes[i]));
        }

        // 開始
        assertTrue(rootText.target.hasFocus());
        for(JTextComponentFixture childText: childTexts) {
            assertFalse(childText.target.hasFocus());
        }
        assertEquals(rootNode.getChildrenCount(), 1);

        // ルートノードのテキストを取得
        rootText.enterText("ルートノード");

        assertTrue(rootText.target.hasFocus());

        // 子ノード１作成させるため、後ろに移動
        window.robot.pressKey(KeyEvent.VK_DOWN);
        window.robot.releaseKey(KeyEvent.VK_DOWN);

        assertFalse(rootText.target.hasFocus());
        assertTrue(childTexts[0].target.hasFocus());

        // 空の子ノードを消す
        window.robot.pressKey(KeyEvent.VK_BACK_SPACE);
        window.robot.releaseKey(KeyEvent.VK_BACK_SPACE);

        // 空の子ノードを消した結果
        assertTrue(rootText.target.hasFocus());
        // Backspace on the initial empty child deleted it, so the loop below starts from a root
        // with no children.
        assertEquals(rootNode.getChildrenCount(), 0);

        // Number of children to build; the later UP loops press CHILDREN - 1 times to go from the
        // last child back to the first.
        final int CHILDREN = 4;
        final String CHILDTEXT = "子ノード";

        for(int i = 0; i < CHILDREN; i++) {
            // ノードの新規作成
            // 子ノードが出来たらテキストを入力
            window.robot.pressKey(KeyEvent.VK_ENTER);
            window.robot.releaseKey(KeyEvent.VK_ENTER);

            // Polls every 100 ms until child i exists and its editor has focus; an
            // IndexOutOfBoundsException while child i is not yet there is caught and the loop
            // tries again.
            while(true) {
                try {
                    childNodes = new TreeNode[] {
                            rootNode.getChild(i),
                    };
                    childTexts = new JTextComponentFixture[childNodes.length];
                    for(int j = 0; j < childNodes.length; j++) {
                        childTexts[j] = window.textBox(new NodeMatcher(childNodes[j]));
                    }
                    if (childTexts[0].target.hasFocus()) {
                        break;
                    }
                } catch(IndexOutOfBoundsException e) {
                    // 子ノードがまだ作成されていないので待って再試行
                }
                Thread.sleep(100);
            }
            // After typing, the test sleeps 200 ms, then LEFT and RIGHT leave the caret at the end
            // of the text, and the next pass's Enter adds the following child.
            childTexts[0].enterText(CHILDTEXT);
            Thread.sleep(200);

            // フォーカス移動（ついでに標準で中程となるためにも移動）
            window.robot.pressKey(KeyEvent.VK_LEFT);
            window.robot.releaseKey(KeyEvent.VK_LEFT);
            window.robot.pressKey(KeyEvent.VK_RIGHT);
            window.robot.releaseKey(KeyEvent.VK_RIGHT);
        }

        // 生成完了
        assertEquals(rootNode.getChildrenCount(), CHILDREN);

        // All children are read back in order, and each editor must be placed before any chord is
        // pressed.
        childNodes = rootNode.getChildren().
                toArray(new TreeNode[0]);
        childTexts = new JTextComponentFixture[childNodes.length];
        for(int j = 0; j < childNodes.length; j++) {
            childTexts[j] = window.textBox(new NodeMatcher(childNodes[j]));
        }
        for(JTextComponentFixture comp: childTexts) {
            assertTrue(isPlaced(comp.target));
        }

        assertEquals(rootNode.getText().trim(), "ルートノード");
        for(TreeNode childNode: childNodes) {
            assertEquals(childNode.getText().trim(), CHILDTEXT);
        }

        // 最初の子ノードへフォーカス移動
        for (int j = 0; j < CHILDTEXT.length(); j++) {
            // CHILDTEXT has four characters, so four LEFT presses put the caret at the start of
            // the text before moving up.
            window.robot.pressKey(KeyEvent.VK_LEFT);
            window.robot.releaseKey(KeyEvent.VK_LEFT);
        }
        for(int j = 0; j < CHILDREN - 1; j++) {
            window.robot.pressKey(KeyEvent.VK_UP);
            window.robot.releaseKey(KeyEvent.VK_UP);
        }

        // テスト
        for (int i = 0; i < CHILDREN; i++) {
            // For each child i: press the chord, check that only editor i is placed, press the
            // chord again, then DOWN to child i + 1.
            assertTrue(childTexts[i].target.hasFocus());
            pressAndReleaseHoistKey(window.robot);

            // 同じ位置にある子ノードは配置、それ以外は配置ではないことを確認
            for(int j = 0; j < childNodes.length; j++) {
                // The lookup repeats after each chord so that isPlaced tests the editors the
                // matchers find in the current layout.
                childTexts[j] = window.textBox(new NodeMatcher(childNodes[j]));
            }
            for(int j = 0; j < childTexts.length; j++) {
                JTextComponentFixture comp = childTexts[j];
                if (i == j) {
                    assertTrue(isPlaced(comp.target));
                } else {
                    assertFalse(isPlaced(comp.target));
                }
            }

            pressAndReleaseHoistKey(window.robot);
            // 次（前列）に移動
            window.robot.pressKey(KeyEvent.VK_DOWN);
            window.robot.releaseKey(KeyEvent.VK_DOWN);
        }

        // The chord round trips must not add or remove nodes.
        assertEquals(rootNode.getChildrenCount(), CHILDREN);
        for(TreeNode childNode: rootNode.getChildren()) {
            assertEquals(childNode.getChildrenCount(), 0);
        }

        // 最初の子ノードへフォーカス移動
        for(int j = 0; j < CHILDREN - 1; j++) {
            window.robot.pressKey(KeyEvent.VK_UP);
            window.robot.releaseKey(KeyEvent.VK_UP);
        }
        // テスト
        for (int i = 0; i < CHILDREN; i++) {
            assertTrue(childTexts[i].target.hasFocus());
            pressAndReleaseHoistKey(window.robot);

            // 右側へ移動
            for(int j = 0; j < CHILDTEXT.length(); j++) {
                // Four RIGHT presses move the caret to the end of child i's text before Enter.
                window.robot.pressKey(KeyEvent.VK_RIGHT);
                window.robot.releaseKey(KeyEvent.VK_RIGHT);
            }

            /* 既に展開されている子ノードのチェック */
            // 同じ位置にある子ノードは配置、それ以外は配置ではないことを確認
            for(int j = 0; j < childNodes.length; j++) {
                childTexts[j] = window.textBox(new NodeMatcher(childNodes[j]));
            }
            for(int j = 0; j < childTexts.length; j++) {
                JTextComponentFixture comp = childTexts[j];
                if (i == j) {
                    assertTrue(isPlaced(comp.target));
                } else {
                    assertFalse(isPlaced(comp.target));
                }
            }

            // さらに子ノードを作成
            // ノードの新規作成
            window.robot.pressKey(KeyEvent.VK_ENTER);
            // Enter here adds one node below child i, which the final check of one grandchild per
            // child counts.
            window.robot.releaseKey(KeyEvent.VK_ENTER);

            /* 展開時のチェックはルートレベルで */
            pressAndReleaseHoistKey(window.robot);

            // 次（前列）に移動
            window.robot.pressKey(KeyEvent.VK_DOWN);
            window.robot.releaseKey(KeyEvent.VK_DOWN);
        }

        // 生成したノード数チェック
        assertEquals(rootNode.getChildrenCount(), CHILDREN);
        for(TreeNode childNode: rootNode.getChildren()) {
            assertEquals(childNode.getChildrenCount(), 1);
        }
    }

    public void setUp() {
        // GuiActionRunner.execute runs the closure on the event dispatch thread, and its result is
        // cast to the frame.
        TreeEditorFrame frame = (TreeEditorFrame) GuiActionRunner.execute(new TreeEditorTestClosure(this));
        window = new FrameFixture(frame);
        window.show(); // window を表示します
    }

    public void tearDown() {
        // The null check covers a setUp that failed before assigning window; setting it to null
        // keeps a released fixture from being used again.
        if (window != null) {
            window.cleanUp();
            window = null;
        }
    }
}
