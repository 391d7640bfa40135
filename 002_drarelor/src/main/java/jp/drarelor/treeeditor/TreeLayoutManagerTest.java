/*
 * Exercises TreeLayoutManager through a real TreeEditorPanel. Each test builds a TreeNode tree and
 * gives each node UserDocument content with convertTreeNode. It installs the tree with setModel
 * and then checks the line, visible line, level, Y and height of each node's panel. Panel heights
 * come from DummyComponent, which reads a "(WxH)" suffix in the node text or falls back to 16
 * pixels, so every expected coordinate can be worked out by hand. DummyDispatcher runs each worker
 * on the calling thread, and the layout-node counter is reset and reread around each edit to check
 * how many nodes that edit lays out. Later tests run move, create and type-change operations
 * through an OperationList and check the tree, the panels and the undo and redo state after each
 * step.
 */
package jp.drarelor.treeeditor;

import java.awt.Dimension;
import java.awt.Point;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JComponent;

import jp.drarelor.tarp.desktop.op.Operation;
import jp.drarelor.tarp.desktop.op.OperationList;
import jp.drarelor.treeeditor.io.NullDataStore;
import jp.drarelor.treeeditor.op.ChangeTypeOp;
import jp.drarelor.treeeditor.op.CreateNodeOp;
import jp.drarelor.treeeditor.op.MoveLeftNodeOp;
import jp.drarelor.treeeditor.op.MovePreviousSiblingNodeOp;
import jp.drarelor.treeeditor.op.MoveRightNodeOp;
import jp.drarelor.treeeditor.ui.ContentDirtyListener;
import jp.drarelor.treeeditor.ui.ContentDirtySupport;
import jp.drarelor.treeeditor.ui.Dispatcher;
import jp.drarelor.treeeditor.userdocument.UserDocument;
import jp.drarelor.treeeditor.userdocument.UserDocumentResolver;
import jp.drarelor.treeeditor.userdocument.UserDocumentType;
import jp.drarelor.treeeditor.userdocument.richeditor.RichEditorType;

import junit.framework.TestCase;

public class TreeLayoutManagerTest extends TestCase {
    /**
     * Extra pixels the assertions expect on the root panel only: the root's height is its content
     * height plus MARGIN, and every panel below it is shifted down by the same amount. For
     * example, a 100-pixel root is 102 tall and its first child starts at Y 102.
     */
    private static final int MARGIN = 2;

    /**
     * Builds the "(WxH)" suffix that DummyComponent.getContentSize parses back into a preferred
     * size, so the text alone fixes a panel's height. For example, toContentSize(100, 100) gives
     * "(100x100)", which becomes a 100x100 preferred size.
     */
    private static String toContentSize(int width, int height) {
        return new StringBuilder("(").append(width).append("x").append(height).append(")").toString();
    }

    /**
     * Captures two decimal numbers separated by x inside parentheses, with optional whitespace
     * around every token. The pattern is used with find(), so the pair may sit anywhere in the
     * text. For example, "N1(100x100)" yields groups 100 and 100, while "N1" finds no match.
     */
    private static final Pattern CONTENT_SIZE_PATTERN = Pattern.compile("\\s*\\(\\s*([0-9]+)\\s*x\\s*([0-9]+)\\s*\\)\\s*");

    /**
     * Adds a grandchild under n1, then a third child under the root, then removes the grandchild.
     * After each edit it checks the layout-node counter, the component count and the geometry of
     * every panel. Every node here is 100 pixels tall, so each Y is a multiple of 100 plus MARGIN.
     */
    public void test01a() throws Exception {
        TreeEditorContext context = new TreeEditorContext();
        // Registers the stub editor type at position 0 of the type manager, so the panels built in
        // these tests get DummyComponent and its text-driven size.
        context.getUserDocumentTypeManager().add(0, new DummyEditorType());
        // Installs the synchronous dispatcher, so every worker passed to invoke or invokeLater has
        // finished before that call returns and before the next assertion runs.
        context.setDispatcher(new DummyDispatcher());

        // DummyCaller.getFrame throws IllegalStateException, so the test passes only while
        // building and laying out the panel reaches the caller for its context alone.
        TreeEditorPanel editorPanel = new TreeEditorPanel(new DummyCaller(context), new LevelMarker());

        // One timestamp is used for the create and update times of the nodes built below, so all
        // of them carry equal values.
        long now = System.currentTimeMillis();
        TreeNode rootNode = new TreeNode(new StringBuilder("タイトル").append(toContentSize(100, 100)).toString());
        rootNode.setCreate_time(now);
        rootNode.setUpdate_time(now);
        // Copies the node text, size suffix included, into a UserDocument content; the content
        // holds the text as it was at this call.
        convertTreeNode(rootNode);
        TreeNode n1 = new TreeNode(new StringBuilder("N1").append(toContentSize(100, 100)).toString());
        n1.setCreate_time(now);
        n1.setUpdate_time(now);
        convertTreeNode(n1);
        rootNode.add(n1);
        TreeEditorModelContext systemModel = context.getSystemModelContext();
        System.err.println("setModel {");
        // Installing the model lays out both nodes once, so the counter reads 2 just after this
        // call, yet the panel holds no components until a view position is set.
        editorPanel.setModel(new TreeEditorModel(rootNode, new DefaultDataStore(systemModel.getFileManager())), systemModel);
        System.err.println("}");
        // The cast relies on the panel's layout being a TreeLayoutManager; the same instance keeps
        // the counter read throughout this test.
        final TreeLayoutManager layoutManager = (TreeLayoutManager)editorPanel.getLayout();
        assertEquals(layoutManager.getLayoutNodeCount(), 2L);
        assertEquals(editorPanel.getComponentCount(), 0);

        // Layout content
        Dimension viewportSize = new Dimension(100, 500);
        // With a 100x500 viewport at the origin, the test expects both panels to be added here
        // while the counter stays at 2. So this call creates components without laying the nodes
        // out again.
        editorPanel.setViewPosition(new Point(0, 0), viewportSize);
        assertEquals(layoutManager.getLayoutNodeCount(), 2L);
        assertEquals(editorPanel.getComponentCount(), 2);

        editorPanel.setViewPosition(new Point(0, 0), viewportSize);
        editorPanel.setViewSize(new Dimension(100, 100), viewportSize);
        // The counter going from 2 to 4 shows that invalidating all nodes and refreshing lays each
        // of the two nodes out exactly once more.
        refreshLayout(editorPanel);
        assertEquals(layoutManager.getLayoutNodeCount(), 4L);
        // The counter is cleared before each step being measured, so the next assertion counts
        // only that step's layouts.
        layoutManager.resetLayoutNodeCount();
        // Preferred size is 0 wide and 202 tall: root 100 + MARGIN 2 plus child 100. The counter
        // still reading 0 afterwards shows that asking for the size triggers no fresh layout.
        assertEquals(layoutManager.preferredLayoutSize(editorPanel), new Dimension(0, 202));
        assertEquals(layoutManager.getLayoutNodeCount(), 0L);
        ITreeNodePanel nodePanel = null;
        nodePanel = getPanel(editorPanel, rootNode);
        assertEquals(nodePanel.getLine(), 1);
        assertEquals(nodePanel.getVisibleLine(),1);
        assertEquals(nodePanel.getLevel(), 0);
        assertEquals(layoutManager.getPanelByLine(1), nodePanel);
        assertEquals(nodePanel.getY(), 0);
        // Only the root's height includes MARGIN (100 + 2 = 102); the child below keeps its plain
        // 100 and starts right where the root ends.
        assertEquals(nodePanel.getHeight(), 100 + MARGIN);
        assertTrue(nodePanel.isLayouted());
        nodePanel = getPanel(editorPanel, rootNode.getChild(0));
        assertEquals(nodePanel.getLine(), 2);
        assertEquals(nodePanel.getVisibleLine(),2);
        assertEquals(nodePanel.getLevel(), 1);
        assertEquals(layoutManager.getPanelByLine(2), nodePanel);
        assertEquals(nodePanel.getY(), 100 + MARGIN);
        assertEquals(nodePanel.getHeight(), 100);
        assertTrue(nodePanel.isLayouted());

        assertEquals(layoutManager.preferredLayoutSize(editorPanel), new Dimension(0, 202));

        // n2 is built and given content but not attached, so the panel has no entry for it and
        // building it lays nothing out.
        TreeNode n2 = new TreeNode(new StringBuilder("N2").append(toContentSize(100, 100)).toString());
        n2.setCreate_time(now);
        n2.setUpdate_time(now);
        convertTreeNode(n2);
        nodePanel = getPanel(editorPanel, n2);
        assertNull(nodePanel);
        assertEquals(layoutManager.getLayoutNodeCount(), 0L);

        System.err.println("add {");
        // Attaching n2 under the already laid-out n1 lays out exactly one node and adds a third
        // component. No explicit layoutContainer call is needed for this.
        n1.add(n2);
        System.err.println("}");

        assertEquals(layoutManager.getLayoutNodeCount(), 1L);
        layoutManager.resetLayoutNodeCount();

        // Layout content
        assertEquals(editorPanel.getComponentCount(), 3);
        nodePanel = getPanel(editorPanel, n2);
        assertNotNull(nodePanel);
        assertEquals(nodePanel.getLine(), 3);
        assertEquals(nodePanel.getVisibleLine(),3);
        assertEquals(nodePanel.getLevel(), 2);
        assertTrue(nodePanel.isVisible());
        assertEquals(layoutManager.getPanelByLine(3), nodePanel);
        // Y is the sum of the heights above: 102 for the root plus 100 for n1 gives 202, written
        // here as 200 + MARGIN.
        assertEquals(nodePanel.getY(), 200 + MARGIN);
        assertEquals(nodePanel.getHeight(), 100);
        assertTrue(nodePanel.isLayouted());
        // Kept so the test can check, after n2 is removed, that this panel object has been hidden.
        ITreeNodePanel oldPanel = nodePanel;


        assertEquals(layoutManager.getLayoutNodeCount(), 0L);
        // layoutContainer before any bounds are set lays out nothing. Once setBounds gives the
        // panel a height of 200, the same call lays out all three nodes, as the counter of 3
        // shows.
        layoutManager.layoutContainer(editorPanel);
        assertEquals(layoutManager.getLayoutNodeCount(), 0L);
        editorPanel.setBounds(0, 0, 0, 200);
        layoutManager.layoutContainer(editorPanel);
        assertEquals(layoutManager.getLayoutNodeCount(), 3L);
        nodePanel = getPanel(editorPanel, rootNode);
        assertEquals(nodePanel.getLine(), 1);
        assertEquals(nodePanel.getVisibleLine(),1);
        assertEquals(nodePanel.getLevel(), 0);
        assertEquals(layoutManager.getPanelByLine(1).getNode(), nodePanel.getNode());
        assertEquals(nodePanel.getY(), 0);
        assertEquals(nodePanel.getHeight(), 100 + MARGIN);
        nodePanel = getPanel(editorPanel, n1);
        assertEquals(nodePanel.getLine(), 2);
        assertEquals(nodePanel.getVisibleLine(),2);
        assertEquals(nodePanel.getLevel(), 1);
        assertEquals(layoutManager.getPanelByLine(2).getNode(), nodePanel.getNode());
        assertEquals(nodePanel.getY(), 100 + MARGIN);
        assertEquals(nodePanel.getHeight(), 100);
        nodePanel = getPanel(editorPanel, n2);
        assertNotNull(nodePanel);
        assertEquals(nodePanel.getLine(), 3);
        assertEquals(nodePanel.getVisibleLine(),3);
        assertEquals(nodePanel.getLevel(), 2);
        assertTrue(nodePanel.isVisible());
        assertEquals(layoutManager.getPanelByLine(3).getNode(), nodePanel.getNode());
        assertEquals(nodePanel.getY(), 200 + MARGIN);
        assertEquals(nodePanel.getHeight(), 100);

        layoutManager.resetLayoutNodeCount();
        // Three nodes stacked: 102 + 100 + 100 = 302 pixels of preferred height.
        assertEquals(layoutManager.preferredLayoutSize(editorPanel), new Dimension(0, 302));

        TreeNode n3 = new TreeNode(new StringBuilder("N3").append(toContentSize(100, 100)).toString());
        n2.setCreate_time(now);
        n2.setUpdate_time(now);
        convertTreeNode(n3);

        assertEquals(layoutManager.getLayoutNodeCount(), 0L);

        System.err.println("add {");
        rootNode.add(n3);
        System.err.println("}");

        assertEquals(layoutManager.getLayoutNodeCount(), 2L);
        assertEquals(editorPanel.getComponentCount(), 4);
        layoutManager.resetLayoutNodeCount();

        // Layout content
        nodePanel = getPanel(editorPanel, n3);
        assertNotNull(nodePanel);
        assertEquals(nodePanel.getLine(), 4);
        assertEquals(nodePanel.getVisibleLine(), 4);
        assertEquals(nodePanel.getLevel(), 1);
        assertTrue(nodePanel.isVisible());
        assertEquals(layoutManager.getPanelByLine(4), nodePanel);
        assertEquals(nodePanel.getY(), 300 + MARGIN);
        assertEquals(nodePanel.getHeight(), 100);
        assertEquals(layoutManager.preferredLayoutSize(editorPanel), new Dimension(0, 402));

        System.err.println("remove {");
        // After removing n2, its lookup returns null and the remaining panels must renumber. The
        // component count may be 3 or 4, so either is accepted, but the old panel object must be
        // hidden.
        n1.remove(n2);
        System.err.println("}");

        nodePanel = getPanel(editorPanel, n2);
        assertNull(nodePanel);
        assertTrue(editorPanel.getComponentCount() == 3 || editorPanel.getComponentCount() == 4);
        assertFalse(oldPanel.isVisible()); // old panel was not visible
        nodePanel = getPanel(editorPanel, rootNode);
        assertEquals(nodePanel.getLine(), 1);
        assertEquals(nodePanel.getVisibleLine(),1);
        assertEquals(nodePanel.getLevel(), 0);
        assertEquals(layoutManager.getPanelByLine(1).getNode(), nodePanel.getNode());
        assertEquals(nodePanel.getY(), 0);
        assertEquals(nodePanel.getHeight(), 100 + MARGIN);
        nodePanel = getPanel(editorPanel, n1);
        assertEquals(nodePanel.getLine(), 2);
        assertEquals(nodePanel.getVisibleLine(),2);
        assertEquals(nodePanel.getLevel(), 1);
        assertEquals(layoutManager.getPanelByLine(2).getNode(), nodePanel.getNode());
        assertEquals(nodePanel.getY(), 100 + MARGIN);
        assertEquals(nodePanel.getHeight(), 100);
        nodePanel = getPanel(editorPanel, n3);
        assertNotNull(nodePanel);
        assertEquals(nodePanel.getLine(), 3);
        assertEquals(nodePanel.getVisibleLine(),3);
        assertEquals(nodePanel.getLevel(), 1);
        assertTrue(nodePanel.isVisible());
        assertEquals(layoutManager.getPanelByLine(3).getNode(), nodePanel.getNode());
        assertEquals(nodePanel.getY(), 200 + MARGIN);
        assertEquals(nodePanel.getHeight(), 100);
    }

    /**
     * Repeats the add, collapse, expand and remove sequence with texts that carry no size suffix.
     * Every panel therefore falls back to DummyComponent's 16-pixel height, and the root is 16 +
     * MARGIN = 18 tall.
     */
    public void test01b() throws Exception {
        TreeEditorContext context = new TreeEditorContext();
        context.getUserDocumentTypeManager().add(0, new DummyEditorType());
        context.setDispatcher(new DummyDispatcher());

        TreeEditorPanel editorPanel = new TreeEditorPanel(new DummyCaller(context), new LevelMarker());

        long now = System.currentTimeMillis();
        TreeNode rootNode = new TreeNode("タイトル");
        rootNode.setCreate_time(now);
        rootNode.setUpdate_time(now);
        convertTreeNode(rootNode);
        // An empty text still gets the 16-pixel default, since the pattern finds no size in it.
        TreeNode n1 = new TreeNode("");
        n1.setCreate_time(now);
        n1.setUpdate_time(now);
        convertTreeNode(n1);
        rootNode.add(n1);
        TreeEditorModelContext systemModel = context.getSystemModelContext();
        editorPanel.setModel(new TreeEditorModel(rootNode, new DefaultDataStore(systemModel.getFileManager())), systemModel);

        // Layout content
        Dimension viewportSize = new Dimension(100, 500);
        editorPanel.setViewPosition(new Point(0, 0), viewportSize);
        editorPanel.setViewSize(new Dimension(100, 100), viewportSize);
        refreshLayout(editorPanel);
        final TreeLayoutManager layoutManager = (TreeLayoutManager)editorPanel.getLayout();
        ITreeNodePanel nodePanel = null;
        nodePanel = getPanel(editorPanel, rootNode);
        assertEquals(nodePanel.getLine(), 1);
        assertEquals(nodePanel.getVisibleLine(),1);
        assertEquals(nodePanel.getLevel(), 0);
        assertEquals(layoutManager.getPanelByLine(1), nodePanel);
        assertEquals(nodePanel.getY(), 0);
        assertEquals(nodePanel.getHeight(), 16 + MARGIN);
        nodePanel = getPanel(editorPanel, rootNode.getChild(0));
        assertEquals(nodePanel.getLine(), 2);
        assertEquals(nodePanel.getVisibleLine(),2);
        assertEquals(nodePanel.getLevel(), 1);
        assertEquals(layoutManager.getPanelByLine(2), nodePanel);
        // The first child starts right below the 18-pixel root.
        assertEquals(nodePanel.getY(), 16 + MARGIN);
        assertEquals(nodePanel.getHeight(), 16);

        TreeNode n2 = new TreeNode("N2");
        n2.setCreate_time(now);
        n2.setUpdate_time(now);
        convertTreeNode(n2);
        nodePanel = getPanel(editorPanel, n2);
        assertNull(nodePanel);

        // Laying out n2, n1 is already laid out.
        n1.add(n2);
        nodePanel = getPanel(editorPanel, n2);
        assertNotNull(nodePanel);
        assertEquals(nodePanel.getLine(), 3);
        assertEquals(nodePanel.getVisibleLine(),3);
        assertEquals(nodePanel.getLevel(), 2);
        assertTrue(nodePanel.isVisible());
        // Y = 18 for the root + 16 for n1 = 34, written here as 32 + MARGIN.
        assertEquals(nodePanel.getY(), 32 + MARGIN);
        assertEquals(nodePanel.getHeight(), 16);


        rootNode.setExpand(false);
        // Was rootNode already layouted?
        nodePanel = getPanel(editorPanel, rootNode);
        assertNotNull(nodePanel);
        assertEquals(nodePanel.getLine(), 1);
        assertEquals(nodePanel.getVisibleLine(),1);
        assertEquals(nodePanel.getLevel(), 0);
        assertTrue(nodePanel.isVisible());
        assertEquals(nodePanel.getY(), 0);
        assertEquals(nodePanel.getHeight(), 16 + MARGIN);
        // Was n1 already layouted?
        nodePanel = getPanel(editorPanel, n1);
        assertNotNull(nodePanel);
        assertEquals(nodePanel.getLine(), 2);
        assertEquals(nodePanel.getVisibleLine(),1);
        assertEquals(nodePanel.getLevel(), 1);
        assertFalse(nodePanel.isVisible());
        // Was n2 already layouted?
        nodePanel = getPanel(editorPanel, n2);
        assertNotNull(nodePanel);
        assertEquals(nodePanel.getLine(), 3);
        assertEquals(nodePanel.getVisibleLine(),1);
        assertEquals(nodePanel.getLevel(), 2);
        assertFalse(nodePanel.isVisible());

        TreeNode n3 = new TreeNode("N3");
        n2.setCreate_time(now);
        n2.setUpdate_time(now);
        convertTreeNode(n3);
        rootNode.add(n3);
        nodePanel = getPanel(editorPanel, n3);
        assertNotNull(nodePanel);
        assertEquals(nodePanel.getLine(), 4);
        assertEquals(nodePanel.getVisibleLine(),1);
        assertEquals(nodePanel.getLevel(), 1);
        assertFalse(nodePanel.isVisible());


        System.err.println("setExpand(true) {");
        // Expanding again makes visible lines equal lines and shows every panel. n3 lands at Y 18
        // + 16 + 16 = 50, written as 48 + MARGIN.
        rootNode.setExpand(true);
        System.err.println("}");
        // Was n1 already layouted?
        nodePanel = getPanel(editorPanel, n1);
        assertNotNull(nodePanel);
        assertEquals(nodePanel.getLine(), 2);
        assertEquals(nodePanel.getVisibleLine(),2);
        assertEquals(nodePanel.getLevel(), 1);
        assertTrue(nodePanel.isVisible());
        assertEquals(nodePanel.getY(), 16 + MARGIN);
        assertEquals(nodePanel.getHeight(), 16);
        // Was n2 already layouted?
        nodePanel = getPanel(editorPanel, n2);
        ITreeNodePanel oldPanel = nodePanel;
        assertNotNull(nodePanel);
        assertEquals(nodePanel.getLine(), 3);
        assertEquals(nodePanel.getVisibleLine(),3);
        assertEquals(nodePanel.getLevel(), 2);
        assertTrue(nodePanel.isVisible());
        assertEquals(nodePanel.getY(), 32 + MARGIN);
        assertEquals(nodePanel.getHeight(), 16);

        // Was n3 already layouted?
        nodePanel = getPanel(editorPanel, n3);
        assertNotNull(nodePanel);
        assertEquals(nodePanel.getLine(), 4);
        assertEquals(nodePanel.getVisibleLine(),4);
        assertEquals(nodePanel.getLevel(), 1);
        assertTrue(nodePanel.isVisible());
        assertEquals(nodePanel.getY(), 48 + MARGIN);
        assertEquals(nodePanel.getHeight(), 16);

        // Removing n2 from the expanded tree drops it from the lookup and hides the panel object
        // captured before.
        n1.remove(n2);
        nodePanel = getPanel(editorPanel, n2);
        assertNull(nodePanel);
        assertFalse(oldPanel.isVisible()); // Old panel was not visible.
    }

    public void test01c() throws Exception {
        TreeEditorContext context = new TreeEditorContext();
        context.getUserDocumentTypeManager().add(0, new DummyEditorType());
        context.setDispatcher(new DummyDispatcher());

        TreeEditorPanel editorPanel = new TreeEditorPanel(new DummyCaller(context), new LevelMarker());

        long now = System.currentTimeMillis();
        TreeNode rootNode = new TreeNode(new StringBuilder("タイトル").append(toContentSize(100, 100)).toString());
        rootNode.setCreate_time(now);
        rootNode.setUpdate_time(now);
        convertTreeNode(rootNode);
        TreeNode n1 = new TreeNode(new StringBuilder("N1").append(toContentSize(100, 100)).toString());
        n1.setCreate_time(now);
        n1.setUpdate_time(now);
        convertTreeNode(n1);
        rootNode.add(n1);
        TreeEditorModelContext systemModel = context.getSystemModelContext();
        System.err.println("setModel {");
        editorPanel.setModel(new TreeEditorModel(rootNode, new DefaultDataStore(systemModel.getFileManager())), systemModel);
        System.err.println("}");
        // Layout content
        final TreeLayoutManager layoutManager = (TreeLayoutManager)editorPanel.getLayout();
        // setModel alone counts two layouts, one per node; the refresh that follows brings the
        // counter to 4.
        assertEquals(layoutManager.getLayoutNodeCount(), 2L);
        Dimension viewportSize = new Dimension(100, 500);
        editorPanel.setViewPosition(new Point(0, 0), viewportSize);
        editorPanel.setViewSize(new Dimension(100, 100), viewportSize);
        refreshLayout(editorPanel);
        assertEquals(layoutManager.getLayoutNodeCount(), 4L);

        // A second setViewPosition with the same point and viewport lays out nothing further, so
        // the counter stays at 4.
        editorPanel.setViewPosition(new Point(0, 0), viewportSize);
        assertEquals(layoutManager.getLayoutNodeCount(), 4L);
        layoutManager.resetLayoutNodeCount();
        assertEquals(layoutManager.preferredLayoutSize(editorPanel), new Dimension(0, 202));
        assertEquals(layoutManager.getLayoutNodeCount(), 0L); // Caching.
        ITreeNodePanel nodePanel = null;
        nodePanel = getPanel(editorPanel, rootNode);
        assertEquals(nodePanel.getLine(), 1);
        assertEquals(nodePanel.getVisibleLine(),1);
        assertEquals(nodePanel.getLevel(), 0);
        assertEquals(layoutManager.getPanelByLine(1), nodePanel);
        assertEquals(nodePanel.getY(), 0);
        assertEquals(nodePanel.getHeight(), 100 + MARGIN);
        assertTrue(nodePanel.isLayouted());
        nodePanel = getPanel(editorPanel, rootNode.getChild(0));
        assertEquals(nodePanel.getLine(), 2);
        assertEquals(nodePanel.getVisibleLine(),2);
        assertEquals(nodePanel.getLevel(), 1);
        assertEquals(layoutManager.getPanelByLine(2), nodePanel);
        assertEquals(nodePanel.getY(), 100 + MARGIN);
        assertEquals(nodePanel.getHeight(), 100);
        assertTrue(nodePanel.isLayouted());
        assertEquals(layoutManager.preferredLayoutSize(editorPanel), new Dimension(0, 202));

        TreeNode n2 = new TreeNode(new StringBuilder("N2").append(toContentSize(100, 100)).toString());
        n2.setCreate_time(now);
        n2.setUpdate_time(now);
        convertTreeNode(n2);
        nodePanel = getPanel(editorPanel, n2);
        assertNull(nodePanel);
        assertEquals(layoutManager.getLayoutNodeCount(), 0L);

        System.err.println("add {");
        // add(0, n2) places n2 first among the root's children. Two layouts are counted for this
        // insert, one more than for appending under n1 in test01a.
        rootNode.add(0, n2);
        System.err.println("}");

        assertEquals(layoutManager.getLayoutNodeCount(), 2L);
        layoutManager.resetLayoutNodeCount();

        // Layout content
        nodePanel = getPanel(editorPanel, n2);
        assertNotNull(nodePanel);
        assertEquals(nodePanel.getLine(), 2);
        assertEquals(nodePanel.getVisibleLine(), 2);
        assertEquals(nodePanel.getLevel(), 1);
        assertTrue(nodePanel.isVisible());
        assertEquals(layoutManager.getPanelByLine(2), nodePanel);
        assertEquals(nodePanel.getY(), 100 + MARGIN);
        assertEquals(nodePanel.getHeight(), 100);
        assertTrue(nodePanel.isLayouted());
        nodePanel = getPanel(editorPanel, rootNode);
        assertEquals(nodePanel.getLine(), 1);
        assertEquals(nodePanel.getVisibleLine(),1);
        assertEquals(nodePanel.getLevel(), 0);
        assertEquals(layoutManager.getPanelByLine(1), nodePanel);
        assertEquals(nodePanel.getY(), 0);
        assertEquals(nodePanel.getHeight(), 100 + MARGIN);
        assertTrue(nodePanel.isLayouted());
        nodePanel = getPanel(editorPanel, n1);
        assertEquals(nodePanel.getLine(), 3);
        assertEquals(nodePanel.getVisibleLine(),3);
        assertEquals(nodePanel.getLevel(), 1);
        assertEquals(layoutManager.getPanelByLine(3), nodePanel);
        assertEquals(nodePanel.getY(), 200 + MARGIN);
        assertEquals(nodePanel.getHeight(), 100);
        assertTrue(nodePanel.isLayouted());
    }

    /**
     * Inserts a node that already has four children, removes it again, then changes the root's
     * text to see when a text change leads to new layout. A change that keeps the same height lays
     * out nothing, while a taller or shorter height lays out both remaining nodes.
     */
    public void test01d() throws Exception {
        TreeEditorContext context = new TreeEditorContext();
        context.getUserDocumentTypeManager().add(0, new DummyEditorType());
        context.setDispatcher(new DummyDispatcher());

        TreeEditorPanel editorPanel = new TreeEditorPanel(new DummyCaller(context), new LevelMarker());

        long now = System.currentTimeMillis();
        TreeNode rootNode = new TreeNode(new StringBuilder("タイトル").append(toContentSize(100, 100)).toString());
        rootNode.setCreate_time(now);
        rootNode.setUpdate_time(now);
        convertTreeNode(rootNode);
        TreeNode n1 = new TreeNode(new StringBuilder("N1").append(toContentSize(100, 100)).toString());
        n1.setCreate_time(now);
        n1.setUpdate_time(now);
        convertTreeNode(n1);
        rootNode.add(n1);
        TreeEditorModelContext systemModel = context.getSystemModelContext();
        System.err.println("setModel {");
        editorPanel.setModel(new TreeEditorModel(rootNode, new DefaultDataStore(systemModel.getFileManager())), systemModel);
        System.err.println("}");
        // Layout content
        final TreeLayoutManager layoutManager = (TreeLayoutManager)editorPanel.getLayout();
        assertEquals(layoutManager.getLayoutNodeCount(), 2L);
        Dimension viewportSize = new Dimension(100, 500);
        editorPanel.setViewPosition(new Point(0, 0), viewportSize);
        editorPanel.setViewSize(new Dimension(100, 100), viewportSize);
        refreshLayout(editorPanel);
        assertEquals(layoutManager.getLayoutNodeCount(), 4L);

        editorPanel.setViewPosition(new Point(0, 0), viewportSize);
        assertEquals(layoutManager.getLayoutNodeCount(), 4L);
        layoutManager.resetLayoutNodeCount();
        assertEquals(layoutManager.preferredLayoutSize(editorPanel), new Dimension(0, 202));
        assertEquals(layoutManager.getLayoutNodeCount(), 0L); // Caching.
        ITreeNodePanel nodePanel = null;
        nodePanel = getPanel(editorPanel, rootNode);
        assertEquals(nodePanel.getLine(), 1);
        assertEquals(nodePanel.getVisibleLine(),1);
        assertEquals(nodePanel.getLevel(), 0);
        assertEquals(layoutManager.getPanelByLine(1), nodePanel);
        assertEquals(nodePanel.getY(), 0);
        assertEquals(nodePanel.getHeight(), 100 + MARGIN);
        assertTrue(nodePanel.isLayouted());
        nodePanel = getPanel(editorPanel, rootNode.getChild(0));
        assertEquals(nodePanel.getLine(), 2);
        assertEquals(nodePanel.getVisibleLine(),2);
        assertEquals(nodePanel.getLevel(), 1);
        assertEquals(layoutManager.getPanelByLine(2), nodePanel);
        assertEquals(nodePanel.getY(), 100 + MARGIN);
        assertEquals(nodePanel.getHeight(), 100);
        assertTrue(nodePanel.isLayouted());
        assertEquals(layoutManager.preferredLayoutSize(editorPanel), new Dimension(0, 202));

        TreeNode n2 = new TreeNode(new StringBuilder("N2").append(toContentSize(100, 100)).toString());
        n2.setCreate_time(now);
        n2.setUpdate_time(now);
        convertTreeNode(n2);
        // The four children are attached to n2 while n2 is outside the shown tree, so building
        // them lays nothing out, as the counter of 0 confirms.
        TreeNode[] n2Children = new TreeNode[4];
        for (int i = 0; i < n2Children.length; i++) {
            TreeNode n2Child = new TreeNode(new StringBuilder("N2_").append(String.valueOf(i + 1)).append(toContentSize(100, 100)).toString());
            n2.setCreate_time(now);
            n2.setUpdate_time(now);
            convertTreeNode(n2Child);
            n2Children[i] = n2Child;
            n2.add(n2Child);
        }
        nodePanel = getPanel(editorPanel, n2);
        assertNull(nodePanel);
        assertEquals(layoutManager.getLayoutNodeCount(), 0L);

        System.err.println("add {");
        // Inserting the whole subtree at index 0 counts 2 + n2Children.length = 6 layouts, so the
        // four children are laid out together with the insert itself.
        rootNode.add(0, n2);
        System.err.println("}");

        assertEquals(layoutManager.getLayoutNodeCount(), 2 + n2Children.length);
        layoutManager.resetLayoutNodeCount();

        // Layout content
        List<ITreeNodePanel> dynamicallyCreated = new ArrayList<ITreeNodePanel>();
        nodePanel = getPanel(editorPanel, n2);
        assertNotNull(nodePanel);
        assertEquals(nodePanel.getLine(), 2);
        assertEquals(nodePanel.getVisibleLine(), 2);
        assertEquals(nodePanel.getLevel(), 1);
        assertTrue(nodePanel.isVisible());
        assertEquals(layoutManager.getPanelByLine(2), nodePanel);
        assertEquals(nodePanel.getY(), 100 + MARGIN);
        assertEquals(nodePanel.getHeight(), 100);
        assertTrue(nodePanel.isLayouted());
        dynamicallyCreated.add(nodePanel);
        for (int i = 0; i < n2Children.length; i++) {
            TreeNode n2Child = n2Children[i];
            nodePanel = getPanel(editorPanel, n2Child);
            assertNotNull(nodePanel); // dynamically created panels
            assertEquals(nodePanel.getLine(), 3 + i);
            assertEquals(nodePanel.getVisibleLine(), 3 + i);
            assertEquals(nodePanel.getLevel(), 2);
            assertTrue(nodePanel.isVisible());
            assertEquals(layoutManager.getPanelByLine(3 + i), nodePanel);
            assertEquals(nodePanel.getY(), 200 + i * 100 + MARGIN);
            assertEquals(nodePanel.getHeight(), 100);
            assertTrue(nodePanel.isLayouted());
            dynamicallyCreated.add(nodePanel);
        }
        nodePanel = getPanel(editorPanel, rootNode);
        assertEquals(nodePanel.getLine(), 1);
        assertEquals(nodePanel.getVisibleLine(),1);
        assertEquals(nodePanel.getLevel(), 0);
        assertEquals(layoutManager.getPanelByLine(1), nodePanel);
        assertEquals(nodePanel.getY(), 0);
        assertEquals(nodePanel.getHeight(), 100 + MARGIN);
        assertTrue(nodePanel.isLayouted());
        nodePanel = getPanel(editorPanel, n1);
        assertEquals(nodePanel.getLine(), 3 + n2Children.length);
        assertEquals(nodePanel.getVisibleLine(),3 + n2Children.length);
        assertEquals(nodePanel.getLevel(), 1);
        assertEquals(layoutManager.getPanelByLine(3 + n2Children.length), nodePanel);
        assertEquals(nodePanel.getY(), 200 + n2Children.length * 100 + MARGIN);
        assertEquals(nodePanel.getHeight(), 100);
        assertTrue(nodePanel.isLayouted());

        rootNode.remove(n2);
        nodePanel = getPanel(editorPanel, rootNode);
        assertEquals(nodePanel.getLine(), 1);
        assertEquals(nodePanel.getVisibleLine(),1);
        assertEquals(nodePanel.getLevel(), 0);
        assertEquals(layoutManager.getPanelByLine(1), nodePanel);
        assertEquals(nodePanel.getY(), 0);
        assertEquals(nodePanel.getHeight(), 100 + MARGIN);
        assertTrue(nodePanel.isLayouted());
        nodePanel = getPanel(editorPanel, n1);
        assertEquals(nodePanel.getLine(), 2);
        assertEquals(nodePanel.getVisibleLine(),2);
        assertEquals(nodePanel.getLevel(), 1);
        assertEquals(layoutManager.getPanelByLine(2), nodePanel);
        assertEquals(nodePanel.getY(), 100 + MARGIN);
        assertEquals(nodePanel.getHeight(), 100);
        assertTrue(nodePanel.isLayouted());
        nodePanel = getPanel(editorPanel, n2);
        assertNull(nodePanel);
        for (int i = 0; i < n2Children.length; i++) {
            TreeNode n2Child = n2Children[i];
            nodePanel = getPanel(editorPanel, n2Child);
            assertNull(nodePanel); // Objects deallocated.
        }
        // Each panel collected above must be hidden now, including those of the four children that
        // were never removed one by one.
        for (ITreeNodePanel removed: dynamicallyCreated) {
            assertFalse(removed.isVisible()); // deallocated.
        }

        // Keeping the layout size.
        layoutManager.resetLayoutNodeCount();
        // The new root text keeps the same (100x100) size. After re-converting the content the
        // counter stays at 0, so a text change that keeps the height triggers no layout.
        rootNode.setText(new StringBuilder("Root").append(toContentSize(100, 100)).toString());
        convertTreeNode(rootNode);
        assertEquals(layoutManager.getLayoutNodeCount(), 0L);

        nodePanel = getPanel(editorPanel, rootNode);
        assertEquals(nodePanel.getLine(), 1);
        assertEquals(nodePanel.getVisibleLine(),1);
        assertEquals(nodePanel.getLevel(), 0);
        assertEquals(layoutManager.getPanelByLine(1), nodePanel);
        assertEquals(nodePanel.getY(), 0);
        assertEquals(nodePanel.getHeight(), 100 + MARGIN);
        assertTrue(nodePanel.isLayouted());
        nodePanel = getPanel(editorPanel, n1);
        assertEquals(nodePanel.getLine(), 2);
        assertEquals(nodePanel.getVisibleLine(),2);
        assertEquals(nodePanel.getLevel(), 1);
        assertEquals(layoutManager.getPanelByLine(2), nodePanel);
        assertEquals(nodePanel.getY(), 100 + MARGIN);
        assertEquals(nodePanel.getHeight(), 100);
        assertTrue(nodePanel.isLayouted());

        // Increasing the layout.
        layoutManager.resetLayoutNodeCount();
        // The height grows to 300, which lays out two nodes; the root becomes 302 tall and n1
        // moves down to Y 302.
        rootNode.setText(new StringBuilder("Root").append(toContentSize(100, 300)).toString());
        convertTreeNode(rootNode);
        assertEquals(layoutManager.getLayoutNodeCount(), 2L);

        nodePanel = getPanel(editorPanel, rootNode);
        assertEquals(nodePanel.getLine(), 1);
        assertEquals(nodePanel.getVisibleLine(),1);
        assertEquals(nodePanel.getLevel(), 0);
        assertEquals(layoutManager.getPanelByLine(1), nodePanel);
        assertEquals(nodePanel.getY(), 0);
        assertEquals(nodePanel.getHeight(), 300 + MARGIN);
        assertTrue(nodePanel.isLayouted());
        nodePanel = getPanel(editorPanel, n1);
        assertEquals(nodePanel.getLine(), 2);
        assertEquals(nodePanel.getVisibleLine(),2);
        assertEquals(nodePanel.getLevel(), 1);
        assertEquals(layoutManager.getPanelByLine(2), nodePanel);
        assertEquals(nodePanel.getY(), 300 + MARGIN);
        assertEquals(nodePanel.getHeight(), 100);
        assertTrue(nodePanel.isLayouted());

        // Decreasing the layout.
        layoutManager.resetLayoutNodeCount();
        // Shrinking back to 100 also lays out two nodes and restores n1 to Y 102.
        rootNode.setText(new StringBuilder("Root").append(toContentSize(100, 100)).toString());
        convertTreeNode(rootNode);
        assertEquals(layoutManager.getLayoutNodeCount(), 2L);

        nodePanel = getPanel(editorPanel, rootNode);
        assertEquals(nodePanel.getLine(), 1);
        assertEquals(nodePanel.getVisibleLine(),1);
        assertEquals(nodePanel.getLevel(), 0);
        assertEquals(layoutManager.getPanelByLine(1), nodePanel);
        assertEquals(nodePanel.getY(), 0);
        assertEquals(nodePanel.getHeight(), 100 + MARGIN);
        assertTrue(nodePanel.isLayouted());
        nodePanel = getPanel(editorPanel, n1);
        assertEquals(nodePanel.getLine(), 2);
        assertEquals(nodePanel.getVisibleLine(),2);
        assertEquals(nodePanel.getLevel(), 1);
        assertEquals(layoutManager.getPanelByLine(2), nodePanel);
        assertEquals(nodePanel.getY(), 100 + MARGIN);
        assertEquals(nodePanel.getHeight(), 100);
        assertTrue(nodePanel.isLayouted());
    }

    /**
     * Builds a seven-node tree and lays it out with a second TreeLayoutManager created on the same
     * panel. It then collapses and expands subNode1, rechecking line, visible line, Y and height
     * of every node each time.
     */
    public void test02() throws Exception {
        TreeEditorContext context = new TreeEditorContext();
        context.getUserDocumentTypeManager().add(0, new DummyEditorType());
        context.setDispatcher(new DummyDispatcher());

        TreeEditorPanel editorPanel = new TreeEditorPanel(new DummyCaller(context), new LevelMarker());

        long now = System.currentTimeMillis();
        TreeNode rootNode = new TreeNode(new StringBuilder("タイトル").append(toContentSize(100, 100)).toString());
        rootNode.setCreate_time(now);
        rootNode.setUpdate_time(now);
        convertTreeNode(rootNode);
        // Empty text with a size suffix: the height still comes from the suffix, 100.
        TreeNode n1 = new TreeNode(new StringBuilder("").append(toContentSize(100, 100)).toString());
        n1.setCreate_time(now);
        n1.setUpdate_time(now);
        convertTreeNode(n1);
        rootNode.add(n1);
        TreeNode subNode1 = new TreeNode(new StringBuilder("subNode1").append(toContentSize(100, 100)).toString());
        // Here each node is attached before convertTreeNode gives it content, the reverse of the
        // order used for n1, so both orders are exercised.
        rootNode.add(subNode1);
        convertTreeNode(subNode1);
        TreeNode subNode1_1 = new TreeNode(new StringBuilder("subNode1_1").append(toContentSize(100, 100)).toString());
        subNode1.add(subNode1_1);
        convertTreeNode(subNode1_1);
        TreeNode subNode1_2 = new TreeNode(new StringBuilder("subNode1_2").append(toContentSize(100, 100)).toString());
        subNode1.add(subNode1_2);
        convertTreeNode(subNode1_2);
        TreeNode subNode2 = new TreeNode(new StringBuilder("subNode2").append(toContentSize(100, 100)).toString());
        rootNode.add(subNode2);
        convertTreeNode(subNode2);
        TreeNode subNode3 = new TreeNode(new StringBuilder("subNode3").append(toContentSize(100, 100)).toString());
        rootNode.add(subNode3);
        convertTreeNode(subNode3);
        TreeEditorModelContext systemModel = context.getSystemModelContext();
        editorPanel.setModel(new TreeEditorModel(rootNode, new DefaultDataStore(systemModel.getFileManager())), systemModel);

        // Layout content
        Dimension viewportSize = new Dimension(100, 500);
        editorPanel.setViewPosition(new Point(0, 0), viewportSize);
        editorPanel.setViewSize(new Dimension(100, 100), viewportSize);
        refreshLayout(editorPanel);

        // The separately built manager is given the model and root through setRootNode before
        // layoutContainer. The positions it assigns are then read back through
        // editorPanel.getPanel.
        TreeLayoutManager layoutManager = new TreeLayoutManager(editorPanel);
        layoutManager.setRootNode(editorPanel.getModel(), rootNode);
        layoutManager.layoutContainer(editorPanel);
        ITreeNodePanel nodePanel = null;
        nodePanel = getPanel(editorPanel, rootNode);
        assertEquals(nodePanel.getLine(), 1);
        assertEquals(nodePanel.getVisibleLine(),1);
        assertEquals(nodePanel.getY(), 0);
        assertEquals(nodePanel.getHeight(), 100 + MARGIN);
        nodePanel = getPanel(editorPanel, rootNode.getChild(0));
        assertEquals(nodePanel.getLine(), 2);
        assertEquals(nodePanel.getVisibleLine(),2);
        assertEquals(nodePanel.getY(), 100 + MARGIN);
        assertEquals(nodePanel.getHeight(), 100);
        nodePanel = getPanel(editorPanel, subNode1);
        assertEquals(nodePanel.getLine(), 3);
        assertEquals(nodePanel.getVisibleLine(),3);
        assertEquals(nodePanel.getY(), 200 + MARGIN);
        assertEquals(nodePanel.getHeight(), 100);
        nodePanel = getPanel(editorPanel, subNode1_1);
        assertEquals(nodePanel.getLine(), 4);
        assertEquals(nodePanel.getVisibleLine(),4);
        assertEquals(nodePanel.getY(), 300 + MARGIN);
        assertEquals(nodePanel.getHeight(), 100);
        nodePanel = getPanel(editorPanel, subNode1_2);
        assertEquals(nodePanel.getLine(), 5);
        assertEquals(nodePanel.getVisibleLine(),5);
        assertEquals(nodePanel.getY(), 400 + MARGIN);
        assertEquals(nodePanel.getHeight(), 100);
        nodePanel = getPanel(editorPanel, subNode2);
        assertEquals(nodePanel.getLine(), 6);
        assertEquals(nodePanel.getVisibleLine(),6);
        assertEquals(nodePanel.getY(), 500 + MARGIN);
        assertEquals(nodePanel.getHeight(), 100);
        nodePanel = getPanel(editorPanel, subNode3);
        assertEquals(nodePanel.getLine(), 7);
        assertEquals(nodePanel.getVisibleLine(),7);
        assertEquals(nodePanel.getY(), 600 + MARGIN);
        assertEquals(nodePanel.getHeight(), 100);

        subNode1.setExpand(false);
        layoutManager.layoutContainer(editorPanel);
        nodePanel = getPanel(editorPanel, rootNode);
        assertEquals(nodePanel.getLine(), 1);
        assertEquals(nodePanel.getVisibleLine(),1);
        assertEquals(nodePanel.getY(), 0);
        assertEquals(nodePanel.getHeight(), 100 + MARGIN);
        nodePanel = getPanel(editorPanel, rootNode.getChild(0));
        assertEquals(nodePanel.getLine(), 2);
        assertEquals(nodePanel.getVisibleLine(),2);
        assertEquals(nodePanel.getY(), 100 + MARGIN);
        assertEquals(nodePanel.getHeight(), 100);
        nodePanel = getPanel(editorPanel, subNode1);
        assertEquals(nodePanel.getLine(), 3);
        assertEquals(nodePanel.getVisibleLine(),3);
        assertEquals(nodePanel.getY(), 200 + MARGIN);
        assertEquals(nodePanel.getHeight(), 100);
        nodePanel = getPanel(editorPanel, subNode1_1);
        assertEquals(nodePanel.getLine(), 4);
        assertEquals(nodePanel.getVisibleLine(), 3);
        assertFalse(nodePanel.isVisible());
        nodePanel = getPanel(editorPanel, subNode1_2);
        assertEquals(nodePanel.getLine(), 5);
        assertEquals(nodePanel.getVisibleLine(), 3);
        assertFalse(nodePanel.isVisible());
        nodePanel = getPanel(editorPanel, subNode2);
        assertEquals(nodePanel.getLine(), 6);
        assertEquals(nodePanel.getVisibleLine(),4);
        assertEquals(nodePanel.getY(), 300 + MARGIN);
        assertEquals(nodePanel.getHeight(), 100);
        nodePanel = getPanel(editorPanel, subNode3);
        assertEquals(nodePanel.getLine(), 7);
        assertEquals(nodePanel.getVisibleLine(),5);
        assertEquals(nodePanel.getY(), 400 + MARGIN);
        assertEquals(nodePanel.getHeight(), 100);

        // Expanding restores every visible line to its line and every Y to the value from the
        // first layout.
        subNode1.setExpand(true);
        layoutManager.layoutContainer(editorPanel);
        nodePanel = getPanel(editorPanel, rootNode);
        assertEquals(nodePanel.getLine(), 1);
        assertEquals(nodePanel.getVisibleLine(),1);
        assertEquals(nodePanel.getY(), 0);
        assertEquals(nodePanel.getHeight(), 100 + MARGIN);
        nodePanel = getPanel(editorPanel, rootNode.getChild(0));
        assertEquals(nodePanel.getLine(), 2);
        assertEquals(nodePanel.getVisibleLine(),2);
        assertEquals(nodePanel.getY(), 100 + MARGIN);
        assertEquals(nodePanel.getHeight(), 100);
        nodePanel = getPanel(editorPanel, subNode1);
        assertEquals(nodePanel.getLine(), 3);
        assertEquals(nodePanel.getVisibleLine(),3);
        assertEquals(nodePanel.getY(), 200 + MARGIN);
        assertEquals(nodePanel.getHeight(), 100);
        nodePanel = getPanel(editorPanel, subNode1_1);
        assertEquals(nodePanel.getLine(), 4);
        assertEquals(nodePanel.getVisibleLine(),4);
        assertEquals(nodePanel.getY(), 300 + MARGIN);
        assertEquals(nodePanel.getHeight(), 100);
        nodePanel = getPanel(editorPanel, subNode1_2);
        assertEquals(nodePanel.getLine(), 5);
        assertEquals(nodePanel.getVisibleLine(),5);
        assertEquals(nodePanel.getY(), 400 + MARGIN);
        assertEquals(nodePanel.getHeight(), 100);
        nodePanel = getPanel(editorPanel, subNode2);
        assertEquals(nodePanel.getLine(), 6);
        assertEquals(nodePanel.getVisibleLine(),6);
        assertEquals(nodePanel.getY(), 500 + MARGIN);
        assertEquals(nodePanel.getHeight(), 100);
        nodePanel = getPanel(editorPanel, subNode3);
        assertEquals(nodePanel.getLine(), 7);
        assertEquals(nodePanel.getVisibleLine(),7);
        assertEquals(nodePanel.getY(), 600 + MARGIN);
        assertEquals(nodePanel.getHeight(), 100);
    }

    /**
     * Checks line and visible-line numbering with a three-level branch under a node that is
     * collapsed. It also checks that changing the context scale and laying out again leaves the
     * numbering unchanged. The nodes have no size suffix and no positions are asserted, only
     * numbering.
     */
    public void test03() throws Exception {
        TreeEditorContext context = new TreeEditorContext();
        context.getUserDocumentTypeManager().add(0, new DummyEditorType());
        context.setDispatcher(new DummyDispatcher());

        TreeEditorPanel editorPanel = new TreeEditorPanel(new DummyCaller(context), new LevelMarker());

        long now = System.currentTimeMillis();
        TreeNode rootNode = new TreeNode("タイトル");
        rootNode.setCreate_time(now);
        rootNode.setUpdate_time(now);
        convertTreeNode(rootNode);
        TreeNode n1 = new TreeNode("");
        n1.setCreate_time(now);
        n1.setUpdate_time(now);
        convertTreeNode(n1);
        rootNode.add(n1);
        // These nodes are attached first and all given content together further down, after the
        // whole tree is built.
        TreeNode subNode1 = new TreeNode("subNode1");
        rootNode.add(subNode1);
        TreeNode subNode1_1 = new TreeNode("subNode1_1");
        subNode1.add(subNode1_1);
        TreeNode subNode1_1_1 = new TreeNode("subNode1_1_1");
        subNode1_1.add(subNode1_1_1);
        TreeNode subNode1_2 = new TreeNode("subNode1_2");
        subNode1.add(subNode1_2);
        TreeNode subNode2 = new TreeNode("subNode2");
        rootNode.add(subNode2);
        TreeNode subNode3 = new TreeNode("subNode3");
        rootNode.add(subNode3);

        convertTreeNode(subNode1);
        convertTreeNode(subNode1_1);
        convertTreeNode(subNode1_1_1);
        convertTreeNode(subNode1_2);
        convertTreeNode(subNode2);
        convertTreeNode(subNode3);

        TreeEditorModelContext systemModel = context.getSystemModelContext();
        editorPanel.setModel(new TreeEditorModel(rootNode, new DefaultDataStore(systemModel.getFileManager())), systemModel);

        TreeLayoutManager layoutManager = new TreeLayoutManager(editorPanel);
        layoutManager.setRootNode(editorPanel.getModel(), rootNode);
        layoutManager.layoutContainer(editorPanel);

        ITreeNodePanel nodePanel = null;
        nodePanel = getPanel(editorPanel, rootNode);
        assertEquals(nodePanel.getLine(), 1);
        assertEquals(nodePanel.getVisibleLine(),1);
        nodePanel = getPanel(editorPanel, rootNode.getChild(0));
        assertEquals(nodePanel.getLine(), 2);
        assertEquals(nodePanel.getVisibleLine(),2);
        nodePanel = getPanel(editorPanel, subNode1);
        assertEquals(nodePanel.getLine(), 3);
        assertEquals(nodePanel.getVisibleLine(),3);
        nodePanel = getPanel(editorPanel, subNode1_1);
        assertEquals(nodePanel.getLine(), 4);
        assertEquals(nodePanel.getVisibleLine(),4);
        nodePanel = getPanel(editorPanel, subNode1_1_1);
        assertEquals(nodePanel.getLine(), 5);
        assertEquals(nodePanel.getVisibleLine(),5);
        nodePanel = getPanel(editorPanel, subNode1_2);
        assertEquals(nodePanel.getLine(), 6);
        assertEquals(nodePanel.getVisibleLine(),6);
        nodePanel = getPanel(editorPanel, subNode2);
        assertEquals(nodePanel.getLine(), 7);
        assertEquals(nodePanel.getVisibleLine(),7);
        nodePanel = getPanel(editorPanel, subNode3);
        assertEquals(nodePanel.getLine(), 8);
        assertEquals(nodePanel.getVisibleLine(),8);

        subNode1.setExpand(false);
        layoutManager.layoutContainer(editorPanel);
        nodePanel = getPanel(editorPanel, rootNode);
        assertEquals(nodePanel.getLine(), 1);
        assertEquals(nodePanel.getVisibleLine(),1);
        nodePanel = getPanel(editorPanel, rootNode.getChild(0));
        assertEquals(nodePanel.getLine(), 2);
        assertEquals(nodePanel.getVisibleLine(),2);
        nodePanel = getPanel(editorPanel, subNode1);
        assertEquals(nodePanel.getLine(), 3);
        assertEquals(nodePanel.getVisibleLine(),3);
        nodePanel = getPanel(editorPanel, subNode1_1);
        assertEquals(nodePanel.getLine(), 4);
        assertEquals(nodePanel.getVisibleLine(),3);
        nodePanel = getPanel(editorPanel, subNode1_1_1);
        assertEquals(nodePanel.getLine(), 5);
        assertEquals(nodePanel.getVisibleLine(),3);
        nodePanel = getPanel(editorPanel, subNode1_2);
        assertEquals(nodePanel.getLine(), 6);
        assertEquals(nodePanel.getVisibleLine(),3);
        nodePanel = getPanel(editorPanel, subNode2);
        assertEquals(nodePanel.getLine(), 7);
        assertEquals(nodePanel.getVisibleLine(),4);
        nodePanel = getPanel(editorPanel, subNode3);
        assertEquals(nodePanel.getLine(), 8);
        assertEquals(nodePanel.getVisibleLine(),5);

        // Doubling the scale and laying out again must keep every line and visible line, including
        // the folded ones.
        context.setScale(2.0);
        layoutManager.layoutContainer(editorPanel); // scale rate changing.
        nodePanel = getPanel(editorPanel, rootNode);
        assertEquals(nodePanel.getLine(), 1);
        assertEquals(nodePanel.getVisibleLine(),1);
        nodePanel = getPanel(editorPanel, rootNode.getChild(0));
        assertEquals(nodePanel.getLine(), 2);
        assertEquals(nodePanel.getVisibleLine(),2);
        nodePanel = getPanel(editorPanel, subNode1);
        assertEquals(nodePanel.getLine(), 3);
        assertEquals(nodePanel.getVisibleLine(),3);
        nodePanel = getPanel(editorPanel, subNode1_1);
        assertEquals(nodePanel.getLine(), 4);
        assertEquals(nodePanel.getVisibleLine(),3);
        nodePanel = getPanel(editorPanel, subNode1_1_1);
        assertEquals(nodePanel.getLine(), 5);
        assertEquals(nodePanel.getVisibleLine(),3);
        nodePanel = getPanel(editorPanel, subNode1_2);
        assertEquals(nodePanel.getLine(), 6);
        assertEquals(nodePanel.getVisibleLine(), 3);
        nodePanel = getPanel(editorPanel, subNode2);
        assertEquals(nodePanel.getLine(), 7);
        assertEquals(nodePanel.getVisibleLine(),4);
        nodePanel = getPanel(editorPanel, subNode3);
        assertEquals(nodePanel.getLine(), 8);
        assertEquals(nodePanel.getVisibleLine(),5);

        // Expanding and halving the scale happen together before a single layout. Afterwards every
        // visible line again equals its line, 1 to 8.
        subNode1.setExpand(true);
        context.setScale(0.5);
        layoutManager.layoutContainer(editorPanel); // scale rate changing.
        nodePanel = getPanel(editorPanel, rootNode);
        assertEquals(nodePanel.getLine(), 1);
        assertEquals(nodePanel.getVisibleLine(),1);
        nodePanel = getPanel(editorPanel, rootNode.getChild(0));
        assertEquals(nodePanel.getLine(), 2);
        assertEquals(nodePanel.getVisibleLine(),2);
        nodePanel = getPanel(editorPanel, subNode1);
        assertEquals(nodePanel.getLine(), 3);
        assertEquals(nodePanel.getVisibleLine(),3);
        nodePanel = getPanel(editorPanel, subNode1_1);
        assertEquals(nodePanel.getLine(), 4);
        assertEquals(nodePanel.getVisibleLine(),4);
        nodePanel = getPanel(editorPanel, subNode1_1_1);
        assertEquals(nodePanel.getLine(), 5);
        assertEquals(nodePanel.getVisibleLine(), 5);
        nodePanel = getPanel(editorPanel, subNode1_2);
        assertEquals(nodePanel.getLine(), 6);
        assertEquals(nodePanel.getVisibleLine(), 6);
        nodePanel = getPanel(editorPanel, subNode2);
        assertEquals(nodePanel.getLine(), 7);
        assertEquals(nodePanel.getVisibleLine(),7);
        nodePanel = getPanel(editorPanel, subNode3);
        assertEquals(nodePanel.getLine(), 8);
        assertEquals(nodePanel.getVisibleLine(),8);
    }

    /**
     * Adds 5000 children to the root in five phases of 1000 and checks that each append lays out
     * exactly one node. It then checks that every line has a panel and that scrolling keeps at
     * most 201 components in the panel. Timings are printed only, never asserted.
     */
    public void testManyNodes() throws Exception {
        TreeEditorContext context = new TreeEditorContext();
        context.getUserDocumentTypeManager().add(0, new DummyEditorType());
        context.setDispatcher(new DummyDispatcher());

        TreeEditorPanel editorPanel = new TreeEditorPanel(new DummyCaller(context), new LevelMarker());

        TreeNode rootNode = new TreeNode("タイトル");
        convertTreeNode(rootNode);
        // The loop runs once, so the root starts with the single child N0.
        for (int i = 0; i < 1; i++) {
            TreeNode n1 = new TreeNode("N0");
            rootNode.add(n1);
            convertTreeNode(n1);
        }
        TreeEditorModelContext systemModel = context.getSystemModelContext();
        editorPanel.setModel(new TreeEditorModel(rootNode, new DefaultDataStore(systemModel.getFileManager())), systemModel);
        // A height of 200 is set before the first layoutContainer, so that layout has bounds to
        // work with.
        editorPanel.setBounds(0, 0, 0, 200);
        // Layout content
        Dimension viewportSize = new Dimension(100, 500);
        editorPanel.setViewPosition(new Point(0, 0), viewportSize);
        final TreeLayoutManager layoutManager = (TreeLayoutManager)editorPanel.getLayout();
        layoutManager.layoutContainer(editorPanel);
        // Two components are expected, one for the root and one for N0.
        assertEquals(editorPanel.getComponentCount(), 2);

        layoutManager.resetLayoutNodeCount();

        int count = 0;
        for (int phase = 0; phase < 5; phase++) {
            long beginTime = System.currentTimeMillis();
            for (int i = 0; i < 1000; i++) {
                TreeNode n1 = new TreeNode(new StringBuilder("N").append(String.valueOf(count + 1)).toString());
                convertTreeNode(n1);

                // Each append must lay out exactly one node, however many siblings exist already.
                // The counter is reset after each append so the check stays per node.
                assertEquals(layoutManager.getLayoutNodeCount(), 0L);
                rootNode.add(n1);
                assertEquals(layoutManager.getLayoutNodeCount(), 1L);
                layoutManager.resetLayoutNodeCount();

                count++;
            }
            long dur = System.currentTimeMillis() - beginTime;
            System.err.println(new StringBuilder("Time: ").append(dur).append("msec. (Adding 1000 nodes, Phase ").append(phase).append(")").toString());

            beginTime = System.currentTimeMillis();
            // A full layoutContainer after the appends lays out nothing new, as the counter of 0
            // shows; only its duration is recorded.
            layoutManager.layoutContainer(editorPanel);

            dur = System.currentTimeMillis() - beginTime;

            assertEquals(layoutManager.getLayoutNodeCount(), 0L);
            layoutManager.resetLayoutNodeCount();

            // Layout content
            int nodeCount = 1 + rootNode.getChildrenCount();
            // The node count is 1 for the root plus all children so far, and every line from 1 to
            // that count must resolve to a panel.
            for (int i = 0; i < nodeCount; i++) {
                ITreeNodePanel panel = editorPanel.getPanelByLine(i + 1);
                String treeText = null;
                if (panel != null) { // Debug
                    treeText = panel.getNode().getText();
                }
                // Only the first and last ten lines, and any line lacking a panel, are printed, to
                // keep the output short.
                if (i < 10 || i >= nodeCount - 10 || treeText == null) {
                    System.err.println(new StringBuilder("[").append(String.valueOf(i + 1)).append("]: ").append(treeText).toString());
                }
                assertNotNull(panel);
            }

            for (int i = 0; i < 50; i++) {
                // Offsets step by 1600 / 50 = 32 pixels across a 1600-pixel band starting at phase
                // * 16000, the height of 1000 earlier 16-pixel lines. For example, phase 2 with i
                // = 10 gives Y 32320. After each move the component count must not exceed 200 + 1.
                Point offset = new Point(0, phase * 1000 * 16 + i * 1600 / 50);
                editorPanel.setViewPosition(offset, viewportSize);
                // Don't check layouted height. because it's impossibe.
                assertTrue(editorPanel.getComponentCount() <= 200 + 1);
            }

            System.err.println(new StringBuilder("Time: ").append(dur).append("msec. (Layouting all nodes, Phase ").append(phase).append(")").toString());
        }

        ITreeNodePanel nodePanel = null;
        nodePanel = getPanel(editorPanel, rootNode);
        assertEquals(nodePanel.getLine(), 1);
        assertEquals(nodePanel.getVisibleLine(),1);
        for (int i = 0; i < rootNode.getChildrenCount(); i++) {
            nodePanel = getPanel(editorPanel, rootNode.getChild(i));
            assertEquals(nodePanel.getLine(), 2 + i);
            assertEquals(nodePanel.getVisibleLine(),2 + i);
        }

        // Adding nodes under the top child.
        TreeNode topOfChildren = rootNode.getChild(0);
        // Adding under N0, the first child, pushes all 5000 later siblings down ten lines. Only
        // the time is printed; layout counts are not checked here.
        long beginTime = System.currentTimeMillis();
        for (int i = 0; i < 10; i++) {
            TreeNode n1 = new TreeNode(new StringBuilder("NN").append(String.valueOf(i + 1)).toString());
            convertTreeNode(n1);
            topOfChildren.add(n1);
        }
        long dur = System.currentTimeMillis() - beginTime;
        System.err.println(new StringBuilder("Time: ").append(dur).append("msec. (Adding 10 nodes)").toString());

        // Layout content
        int nodeCount = 1 + rootNode.getChildrenCount() + topOfChildren.getChildrenCount();
        // The node count now adds N0's ten children, and every line up to it must still resolve to
        // a panel.
        for (int i = 0; i < nodeCount; i++) {
            ITreeNodePanel panel = editorPanel.getPanelByLine(i + 1);
            String treeText = null;
            if (panel != null) { // Debug
                treeText = panel.getNode().getText();
            }
            if (i < 20) {
                System.err.println(new StringBuilder("[").append(String.valueOf(i + 1)).append("]: ").append(treeText).toString());
            }
            assertNotNull(panel);
        }
        nodePanel = getPanel(editorPanel, rootNode);
        assertEquals(nodePanel.getLine(), 1);
        assertEquals(nodePanel.getVisibleLine(),1);
        for (int i = 0; i < topOfChildren.getChildrenCount(); i++) {
            nodePanel = getPanel(editorPanel, topOfChildren.getChild(i));
            assertEquals(nodePanel.getLine(), 3 + i);
            assertEquals(nodePanel.getVisibleLine(),3 + i);
        }
    }

    /**
     * Builds a chain 1000 levels deep under the root and lays it out with a separately created
     * manager. It then walks down the chain checking that each node's line and visible line equal
     * its depth + 1.
     */
    public void testDeepNodes() throws Exception {
        TreeEditorContext context = new TreeEditorContext();
        context.getUserDocumentTypeManager().add(0, new DummyEditorType());
        context.setDispatcher(new DummyDispatcher());

        TreeEditorPanel editorPanel = new TreeEditorPanel(new DummyCaller(context), new LevelMarker());

        TreeNode rootNode = new TreeNode("タイトル");
        convertTreeNode(rootNode);
        TreeNode targetNode = rootNode;
        for (int i = 0; i < 1000; i++) {
            TreeNode n1 = new TreeNode("");
            targetNode.add(n1);
            targetNode = n1;
            convertTreeNode(n1);
        }

        TreeEditorModelContext systemModel = context.getSystemModelContext();
        editorPanel.setModel(new TreeEditorModel(rootNode, new DefaultDataStore(systemModel.getFileManager())), systemModel);

        // Layout content
        TreeLayoutManager layoutManager = new TreeLayoutManager(editorPanel);
        layoutManager.setRootNode(editorPanel.getModel(), rootNode);
        layoutManager.layoutContainer(editorPanel);
        ITreeNodePanel nodePanel = null;
        nodePanel = getPanel(editorPanel, rootNode);
        assertEquals(nodePanel.getLine(), 1);
        assertEquals(nodePanel.getVisibleLine(),1);

        targetNode = rootNode.getChild(0);
        int count = 2;
        while (targetNode != null) {
            nodePanel = getPanel(editorPanel, targetNode);
            assertEquals(nodePanel.getLine(), count);
            assertEquals(nodePanel.getVisibleLine(),count);
            if (targetNode.getChildrenCount() > 0) {
                TreeNode childNode = targetNode.getChild(0);
                targetNode = childNode;
            } else {
                targetNode = null;
            }
            count++;
        }
    }

    /**
     * Moves the second child before the first with MovePreviousSiblingNodeOp run through an
     * OperationList. It checks that the child's subtree moves with it and that undo, redo and
     * reset restore the tree and clear the history.
     */
    public void testSwap() throws Exception {
        OperationList opList = new OperationList();
        TreeNode parent  = new TreeNode("root");
        convertTreeNode(parent);
        TreeNode target1 = new TreeNode("1");
        parent.add(target1);
        convertTreeNode(target1);
        TreeNode target2 = new TreeNode("2");
        parent.add(target2);
        convertTreeNode(target2);
        TreeNode target2_1 = new TreeNode("2-1");
        target2.add(target2_1);
        convertTreeNode(target2_1);


        TreeEditorContext context = new TreeEditorContext();
        context.getUserDocumentTypeManager().add(0, new DummyEditorType());
        context.setDispatcher(new DummyDispatcher());

        TreeEditorPanel editorPanel = new TreeEditorPanel(new DummyCaller(context), new LevelMarker());

        // Layout content
        Dimension viewportSize = new Dimension(100, 500);
        TreeEditorModelContext systemModel = context.getSystemModelContext();
        System.err.println("setModel {");
        editorPanel.setModel(new TreeEditorModel(parent, new DefaultDataStore(systemModel.getFileManager())), systemModel);
        System.err.println("}");

        editorPanel.setViewPosition(new Point(0, 0), viewportSize);
        final TreeLayoutManager layoutManager = (TreeLayoutManager)editorPanel.getLayout();
        // Four layouts are counted after setModel and setViewPosition, one per node of this
        // four-node tree.
        assertEquals(layoutManager.getLayoutNodeCount(), 4L);

        assertEquals(parent.getChildrenCount(), 2);
        assertEquals(parent.getText(), "root");
        assertEquals(parent.getChild(0).getChildrenCount(), 0);
        assertEquals(parent.getChild(0).getText(), "1");
        assertEquals(parent.getChild(1).getChildrenCount(), 1);
        assertEquals(parent.getChild(1).getText(), "2");
        assertEquals(parent.getChild(1).getChild(0).getChildrenCount(), 0);
        assertEquals(parent.getChild(1).getChild(0).getText(), "2-1");

        // isMovable is false for the root, the first child and the only child of node 2. It is
        // true only for node 2, the one node with a sibling before it.
        assertFalse(MovePreviousSiblingNodeOp.isMovable(editorPanel.getModel(), parent));
        assertFalse(MovePreviousSiblingNodeOp.isMovable(editorPanel.getModel(), parent.getChild(0)));
        assertTrue(MovePreviousSiblingNodeOp.isMovable(editorPanel.getModel(), parent.getChild(1)));
        assertFalse(MovePreviousSiblingNodeOp.isMovable(editorPanel.getModel(), parent.getChild(1).getChild(0)));

        // The op is created with null as its first argument, and it still reorders the nodes when
        // executed, as the asserts below show.
        MovePreviousSiblingNodeOp op1 = new MovePreviousSiblingNodeOp(null, parent.getChild(1));
        assertEquals(op1.canRepeat(), false);
        // After execute, node 2 and its child 2-1 come first and node 1 second. The list can now
        // undo but not redo, and the op cannot be repeated.
        opList.execute(op1);

        assertEquals(parent.getChildrenCount(), 2);
        assertEquals(parent.getText(), "root");
        assertEquals(parent.getChild(0).getChildrenCount(), 1);
        assertEquals(parent.getChild(0).getText(), "2");
        assertEquals(parent.getChild(0).getChild(0).getChildrenCount(), 0);
        assertEquals(parent.getChild(0).getChild(0).getText(), "2-1");
        assertEquals(parent.getChild(1).getChildrenCount(), 0);
        assertEquals(parent.getChild(1).getText(), "1");
        assertEquals(opList.canUndo(), true);
        assertEquals(opList.canRedo(), false);
        assertEquals(opList.canRepeat(), false);

        // Undo restores the original order and leaves the op on the redo side.
        opList.undo();

        assertEquals(parent.getChildrenCount(), 2);
        assertEquals(parent.getText(), "root");
        assertEquals(parent.getChild(0).getChildrenCount(), 0);
        assertEquals(parent.getChild(0).getText(), "1");
        assertEquals(parent.getChild(1).getChildrenCount(), 1);
        assertEquals(parent.getChild(1).getText(), "2");
        assertEquals(parent.getChild(1).getChild(0).getChildrenCount(), 0);
        assertEquals(parent.getChild(1).getChild(0).getText(), "2-1");
        assertEquals(opList.canUndo(), false);
        assertEquals(opList.canRedo(), true);
        assertEquals(opList.canRepeat(), false);

        // Redo applies the same move again and clears the redo side.
        opList.redo();

        assertEquals(parent.getChildrenCount(), 2);
        assertEquals(parent.getText(), "root");
        assertEquals(parent.getChild(0).getChildrenCount(), 1);
        assertEquals(parent.getChild(0).getText(), "2");
        assertEquals(parent.getChild(0).getChild(0).getChildrenCount(), 0);
        assertEquals(parent.getChild(0).getChild(0).getText(), "2-1");
        assertEquals(parent.getChild(1).getChildrenCount(), 0);
        assertEquals(parent.getChild(1).getText(), "1");
        assertEquals(opList.canUndo(), true);
        assertEquals(opList.canRedo(), false);
        assertEquals(opList.canRepeat(), false);

        // reset(true) empties both the undo and the redo history.
        opList.reset(true);
        assertEquals(opList.canUndo(), false);
        assertEquals(opList.canRedo(), false);
        assertEquals(opList.canRepeat(), false);
    }

    /**
     * Indents the last of three children under its previous sibling with MoveRightNodeOp. It
     * checks the tree shape, the panel levels and positions, and the undo and redo state.
     */
    public void testTab() throws Exception {
        OperationList opList = new OperationList();
        TreeNode parent = new TreeNode();
        TreeNode target = new TreeNode();
        parent.add(target);
        assertEquals(parent.getChildrenCount(), 1);
        assertEquals(target.getChildrenCount(), 0);

        // First child.
        opList.execute(new CreateNodeOp(null, parent.getChild(0), 0, parent.getNodeType()));
        // CreateNodeOp with argument 0 adds a sibling after the given node, as the child counts
        // show, so two calls leave the root with three leaf children of type 0. testShiftTab1
        // passes 2 instead to add children.
        opList.execute(new CreateNodeOp(null, parent.getChild(1), 0, parent.getNodeType()));
        assertEquals(parent.getChildrenCount(), 3);
        assertEquals(parent.getChild(0).getChildrenCount(), 0);
        assertEquals(parent.getChild(1).getChildrenCount(), 0);
        assertEquals(parent.getChild(2).getChildrenCount(), 0);
        assertEquals(parent.getChild(0).getType(), 0);
        assertEquals(parent.getChild(1).getType(), 0);
        assertEquals(parent.getChild(2).getType(), 0);

        List<TreeNode> nodes = new ArrayList<TreeNode>();
        nodes.add(parent);
        nodes.add(parent.getChild(0));
        nodes.add(parent.getChild(1));
        nodes.add(parent.getChild(2));
        // Each node gets its 100-pixel size suffix only after creation, and is converted again so
        // its content holds the new text.
        for (TreeNode node: nodes) {
            node.setText(new StringBuilder(String.valueOf(node.getText())).append(toContentSize(100, 100)).toString());
            convertTreeNode(node);
        }

        TreeEditorContext context = new TreeEditorContext();
        context.getUserDocumentTypeManager().add(0, new DummyEditorType());
        context.setDispatcher(new DummyDispatcher());

        TreeEditorPanel editorPanel = new TreeEditorPanel(new DummyCaller(context), new LevelMarker());

        // Layout content
        Dimension viewportSize = new Dimension(100, 500);
        TreeEditorModelContext systemModel = context.getSystemModelContext();
        System.err.println("setModel {");
        editorPanel.setModel(new TreeEditorModel(parent, new DefaultDataStore(systemModel.getFileManager())), systemModel);
        System.err.println("}");
        editorPanel.setViewPosition(new Point(0, 0), viewportSize);
        editorPanel.setViewSize(new Dimension(100, 100), viewportSize);
        refreshLayout(editorPanel);
        final TreeLayoutManager layoutManager = (TreeLayoutManager)editorPanel.getLayout();
        // Eight layouts for four nodes: one per node from setModel and one more per node from
        // refreshLayout, the same ratio as in test01a.
        assertEquals(layoutManager.getLayoutNodeCount(), 8L);
        // Are parent and children correctly displayed?
        ITreeNodePanel nodePanel = null;
        int lineCount = 1;
        for (TreeNode node: nodes) {
            nodePanel = getPanel(editorPanel, node);
            assertEquals(nodePanel.getLine(), lineCount);
            assertEquals(nodePanel.getVisibleLine(),lineCount);
            if (lineCount == 1) {
                assertEquals(nodePanel.getLevel(), 0);
                assertEquals(nodePanel.getY(), 0);
                assertEquals(nodePanel.getHeight(), 100 + MARGIN);
            } else {
                assertEquals(nodePanel.getLevel(), 1);
                assertEquals(nodePanel.getY(), 100 + MARGIN + (lineCount - 2) * 100);
                assertEquals(nodePanel.getHeight(), 100);
            }
            assertEquals(layoutManager.getPanelByLine(lineCount), nodePanel);
            assertTrue(nodePanel.isLayouted());
            lineCount++;
        }

        // Press TAB
        assertFalse(MoveRightNodeOp.isMovable(editorPanel.getModel(), parent)); // First node. illegal
        assertFalse(MoveRightNodeOp.isMovable(editorPanel.getModel(), parent.getChild(0))); // First child. illegal
        assertTrue(MoveRightNodeOp.isMovable(editorPanel.getModel(), parent.getChild(1)));
        assertTrue(MoveRightNodeOp.isMovable(editorPanel.getModel(), parent.getChild(2)));

        // Indenting child 2 makes it the only child of child 1, so the root keeps two children.
        MoveRightNodeOp op1 = new MoveRightNodeOp(editorPanel, parent.getChild(2));
        assertEquals(op1.canRepeat(), false);
        opList.execute(op1);

        assertEquals(parent.getChildrenCount(), 2);
        assertEquals(parent.getChild(0).getChildrenCount(), 0);
        assertEquals(parent.getChild(0).getType(), 0);
        assertEquals(parent.getChild(1).getChildrenCount(), 1);
        assertEquals(parent.getChild(1).getType(), 0);
        assertEquals(parent.getChild(1).getChild(0).getChildrenCount(), 0);
        assertEquals(parent.getChild(1).getChild(0).getType(), 0);
        assertEquals(opList.canUndo(), true);
        assertEquals(opList.canRedo(), false);
        assertEquals(opList.canRepeat(), false);


        assertFalse(MoveRightNodeOp.isMovable(editorPanel.getModel(), parent)); // First node. illegal
        assertFalse(MoveRightNodeOp.isMovable(editorPanel.getModel(), parent.getChild(0))); // First child. illegal
        assertTrue(MoveRightNodeOp.isMovable(editorPanel.getModel(), parent.getChild(1)));
        assertFalse(MoveRightNodeOp.isMovable(editorPanel.getModel(), parent.getChild(1).getChild(0))); // First child. illegal

        // Are parent and children correctly displayed?
        lineCount = 1;
        for (TreeNode node: nodes) {
            nodePanel = getPanel(editorPanel, node);
            assertEquals(nodePanel.getLine(), lineCount);
            assertEquals(nodePanel.getVisibleLine(),lineCount);
            if (lineCount == 1) {
                assertEquals(nodePanel.getLevel(), 0);
                assertEquals(nodePanel.getY(), 0);
                assertEquals(nodePanel.getHeight(), 100 + MARGIN);
            } else if (lineCount == 4) {
                assertEquals(nodePanel.getLevel(), 2);
                assertEquals(nodePanel.getY(), 100 + MARGIN + (lineCount - 2) * 100);
                assertEquals(nodePanel.getHeight(), 100);
            } else {
                assertEquals(nodePanel.getLevel(), 1);
                assertEquals(nodePanel.getY(), 100 + MARGIN + (lineCount - 2) * 100);
                assertEquals(nodePanel.getHeight(), 100);
            }
            assertEquals(layoutManager.getPanelByLine(lineCount), nodePanel);
            assertTrue(nodePanel.isLayouted());
            lineCount++;
        }

        // Undoing
        opList.undo();
        // Are parent and children correctly displayed?
        assertEquals(parent.getChildrenCount(), 3);
        // After undo, both canUndo and canRedo are true, since the two CreateNodeOp entries run
        // earlier on this list can still be undone.
        assertEquals(parent.getChild(0).getChildrenCount(), 0);
        assertEquals(parent.getChild(0).getType(), 0);
        assertEquals(parent.getChild(1).getChildrenCount(), 0);
        assertEquals(parent.getChild(1).getType(), 0);
        assertEquals(parent.getChild(2).getChildrenCount(), 0);
        assertEquals(parent.getChild(2).getType(), 0);
        assertEquals(opList.canUndo(), true);
        assertEquals(opList.canRedo(), true);
        assertEquals(opList.canRepeat(), false);

        // Redoing
        opList.redo();
        // Are parent and children correctly displayed?
        assertEquals(parent.getChildrenCount(), 2);
        // Redo repeats the indent: the root is back to two children, and the redo side is empty
        // again.
        assertEquals(parent.getChild(0).getChildrenCount(), 0);
        assertEquals(parent.getChild(0).getType(), 0);
        assertEquals(parent.getChild(1).getChildrenCount(), 1);
        assertEquals(parent.getChild(1).getType(), 0);
        assertEquals(parent.getChild(1).getChild(0).getChildrenCount(), 0);
        assertEquals(parent.getChild(1).getChild(0).getType(), 0);
        assertEquals(opList.canUndo(), true);
        assertEquals(opList.canRedo(), false);
        assertEquals(opList.canRepeat(), false);

        // reset(true) also clears the CreateNodeOp entries left in the history.
        opList.reset(true);
        assertEquals(opList.canUndo(), false);
        assertEquals(opList.canRedo(), false);
        assertEquals(opList.canRepeat(), false);
    }

    /**
     * Outdents the second child of the root's second child, a node that has two children of its
     * own. It checks that the node becomes a root child placed right after its old parent and
     * keeps its children.
     */
    public void testShiftTab1() throws Exception {
        OperationList opList = new OperationList();

        TreeNode parent = new TreeNode();
        TreeNode target = new TreeNode();
        parent.add(target);
        assertEquals(parent.getChildrenCount(), 1);
        assertEquals(target.getChildrenCount(), 0);

        // First child.
        opList.execute(new CreateNodeOp(null, parent.getChild(0), 0, parent.getNodeType()));
        opList.execute(new CreateNodeOp(null, parent.getChild(1), 0, parent.getNodeType()));
        // 2 children of 2nd node.
        opList.execute(new CreateNodeOp(null, parent.getChild(1), 2, parent.getNodeType()));
        opList.execute(new CreateNodeOp(null, parent.getChild(1), 2, parent.getNodeType()));
        // Argument 2 adds children: first two under the root's second child, then two under that
        // node's second child, giving eight nodes in all.
        opList.execute(new CreateNodeOp(null, parent.getChild(1).getChild(1), 2, parent.getNodeType()));
        opList.execute(new CreateNodeOp(null, parent.getChild(1).getChild(1), 2, parent.getNodeType()));
        assertEquals(parent.getChildrenCount(), 3);
        assertEquals(parent.getChild(0).getChildrenCount(), 0);
        assertEquals(parent.getChild(1).getChildrenCount(), 2);
        assertEquals(parent.getChild(1).getChild(0).getChildrenCount(), 0);
        assertEquals(parent.getChild(1).getChild(1).getChildrenCount(), 2);
        assertEquals(parent.getChild(1).getChild(1).getChild(0).getChildrenCount(), 0);
        assertEquals(parent.getChild(1).getChild(1).getChild(1).getChildrenCount(), 0);
        assertEquals(parent.getChild(2).getChildrenCount(), 0);
        assertEquals(parent.getChild(0).getType(), 0);
        assertEquals(parent.getChild(1).getType(), 0);
        assertEquals(parent.getChild(2).getType(), 0);

        List<TreeNode> nodes = new ArrayList<TreeNode>();
        nodes.add(parent);
        nodes.add(parent.getChild(0));
        nodes.add(parent.getChild(1));
        nodes.add(parent.getChild(1).getChild(0));
        nodes.add(parent.getChild(1).getChild(1));
        nodes.add(parent.getChild(1).getChild(1).getChild(0));
        nodes.add(parent.getChild(1).getChild(1).getChild(1));
        nodes.add(parent.getChild(2));

        // The target is captured by reference before any move, so it still names the same node
        // once the tree is rearranged.
        TreeNode moveLeftTarget = parent.getChild(1).getChild(1);

        for (TreeNode node: nodes) {
            node.setText(new StringBuilder(String.valueOf(node.getText())).append(toContentSize(100, 100)).toString());
            convertTreeNode(node);
        }

        TreeEditorContext context = new TreeEditorContext();
        context.getUserDocumentTypeManager().add(0, new DummyEditorType());
        context.setDispatcher(new DummyDispatcher());

        TreeEditorPanel editorPanel = new TreeEditorPanel(new DummyCaller(context), new LevelMarker());

        // Layout content
        Dimension viewportSize = new Dimension(100, 500);
        TreeEditorModelContext systemModel = context.getSystemModelContext();
        System.err.println("setModel {");
        editorPanel.setModel(new TreeEditorModel(parent, new DefaultDataStore(systemModel.getFileManager())), systemModel);
        System.err.println("}");
        editorPanel.setViewPosition(new Point(0, 0), viewportSize);
        editorPanel.setViewSize(new Dimension(100, 100), viewportSize);
        refreshLayout(editorPanel);
        final TreeLayoutManager layoutManager = (TreeLayoutManager)editorPanel.getLayout();
        // Sixteen layouts: two per node for the eight nodes.
        assertEquals(layoutManager.getLayoutNodeCount(), 16L);
        // Are parent and children correctly displayed?
        ITreeNodePanel nodePanel = null;
        int lineCount = 1;
        for (TreeNode node: nodes) {
            nodePanel = getPanel(editorPanel, node);
            assertEquals(nodePanel.getLine(), lineCount);
            assertEquals(nodePanel.getVisibleLine(),lineCount);
            if (lineCount == 1) {
                assertEquals(nodePanel.getLevel(), 0);
                assertEquals(nodePanel.getY(), 0);
                assertEquals(nodePanel.getHeight(), 100 + MARGIN);
            } else if (lineCount == 4 || lineCount == 5) {
                assertEquals(nodePanel.getLevel(), 2);
                assertEquals(nodePanel.getY(), 100 + MARGIN + (lineCount - 2) * 100);
                assertEquals(nodePanel.getHeight(), 100);
            } else if (lineCount == 6 || lineCount == 7) {
                assertEquals(nodePanel.getLevel(), 3);
                assertEquals(nodePanel.getY(), 100 + MARGIN + (lineCount - 2) * 100);
                assertEquals(nodePanel.getHeight(), 100);
            } else {
                assertEquals(nodePanel.getLevel(), 1);
                assertEquals(nodePanel.getY(), 100 + MARGIN + (lineCount - 2) * 100);
                assertEquals(nodePanel.getHeight(), 100);
            }
            assertEquals(layoutManager.getPanelByLine(lineCount), nodePanel);
            assertTrue(nodePanel.isLayouted());
            lineCount++;
        }

        // Press SHIFT-TAB
        assertFalse(MoveRightNodeOp.isMovable(editorPanel.getModel(), parent)); // First node. illegal
        assertFalse(MoveRightNodeOp.isMovable(editorPanel.getModel(), parent.getChild(0))); // First child. illegal
        assertTrue(MoveRightNodeOp.isMovable(editorPanel.getModel(), parent.getChild(1)));
        assertTrue(MoveRightNodeOp.isMovable(editorPanel.getModel(), parent.getChild(2)));


        // Created with the panel and run through the same list that already holds the six create
        // operations.
        MoveLeftNodeOp op1 = new MoveLeftNodeOp(editorPanel, moveLeftTarget);
        assertEquals(op1.canRepeat(), false);
        opList.execute(op1);
        // Are parent and children correctly displayed?
        assertEquals(parent.getChildrenCount(), 4);
        // The root now has four children: the moved node is third, with both of its children, and
        // the old third child is fourth.
        assertEquals(parent.getChild(0).getChildrenCount(), 0);
        assertEquals(parent.getChild(0).getType(), 0);
        assertEquals(parent.getChild(1).getChildrenCount(), 1);
        assertEquals(parent.getChild(1).getType(), 0);
        assertEquals(parent.getChild(1).getChild(0).getChildrenCount(), 0);
        assertEquals(parent.getChild(1).getChild(0).getType(), 0);
        assertEquals(parent.getChild(2).getChildrenCount(), 2);
        assertEquals(parent.getChild(2).getType(), 0);
        assertEquals(parent.getChild(2).getChild(0).getChildrenCount(), 0);
        assertEquals(parent.getChild(2).getChild(0).getType(), 0);
        assertEquals(parent.getChild(2).getChild(1).getChildrenCount(), 0);
        assertEquals(parent.getChild(2).getChild(1).getType(), 0);
        assertEquals(parent.getChild(3).getChildrenCount(), 0);
        assertEquals(parent.getChild(3).getType(), 0);
        assertEquals(opList.canUndo(), true);
        assertEquals(opList.canRedo(), false);
        assertEquals(opList.canRepeat(), false);


        assertFalse(MoveRightNodeOp.isMovable(editorPanel.getModel(), parent)); // First node. illegal
        assertFalse(MoveRightNodeOp.isMovable(editorPanel.getModel(), parent.getChild(0))); // First child. illegal
        assertTrue(MoveRightNodeOp.isMovable(editorPanel.getModel(), parent.getChild(1)));
        assertFalse(MoveRightNodeOp.isMovable(editorPanel.getModel(), parent.getChild(1).getChild(0))); // First child. illegal

        // Are parent and children correctly displayed?
        lineCount = 1;
        for (TreeNode node: nodes) {
            nodePanel = getPanel(editorPanel, node);
            assertEquals(nodePanel.getLine(), lineCount);
            assertEquals(nodePanel.getVisibleLine(),lineCount);
            if (lineCount == 1) {
                assertEquals(nodePanel.getLevel(), 0);
                assertEquals(nodePanel.getY(), 0);
                assertEquals(nodePanel.getHeight(), 100 + MARGIN);
            } else if (lineCount == 4 || lineCount == 6 || lineCount == 7) {
                assertEquals(nodePanel.getLevel(), 2);
                assertEquals(nodePanel.getY(), 100 + MARGIN + (lineCount - 2) * 100);
                assertEquals(nodePanel.getHeight(), 100);
            } else {
                assertEquals(nodePanel.getLevel(), 1);
                assertEquals(nodePanel.getY(), 100 + MARGIN + (lineCount - 2) * 100);
                assertEquals(nodePanel.getHeight(), 100);
            }
            assertEquals(layoutManager.getPanelByLine(lineCount), nodePanel);
            assertTrue(nodePanel.isLayouted());
            lineCount++;
        }

        // Undoing
        opList.undo();
        // Are parent and children correctly displayed?
        assertEquals(parent.getChildrenCount(), 3);
        // Undo puts the node back under the root's second child with both of its children, and
        // redo stays available.
        assertEquals(parent.getChild(0).getChildrenCount(), 0);
        assertEquals(parent.getChild(0).getType(), 0);
        assertEquals(parent.getChild(1).getChildrenCount(), 2);
        assertEquals(parent.getChild(1).getType(), 0);
        assertEquals(parent.getChild(1).getChild(0).getChildrenCount(), 0);
        assertEquals(parent.getChild(1).getChild(0).getType(), 0);
        assertEquals(parent.getChild(1).getChild(1).getChildrenCount(), 2);
        assertEquals(parent.getChild(1).getChild(1).getType(), 0);
        assertEquals(parent.getChild(1).getChild(1).getChild(0).getChildrenCount(), 0);
        assertEquals(parent.getChild(1).getChild(1).getChild(0).getType(), 0);
        assertEquals(parent.getChild(1).getChild(1).getChild(1).getChildrenCount(), 0);
        assertEquals(parent.getChild(1).getChild(1).getChild(1).getType(), 0);
        assertEquals(parent.getChild(2).getChildrenCount(), 0);
        assertEquals(parent.getChild(2).getType(), 0);
        assertEquals(opList.canUndo(), true);
        assertEquals(opList.canRedo(), true);
        assertEquals(opList.canRepeat(), false);
    }

    /**
     * Outdents the third node of a six-level chain under the first root child. It checks that the
     * node becomes a sibling right after its old parent and takes its two descendants along. The
     * second root child's branch must stay untouched.
     */
    public void testShiftTab2() throws Exception {
        OperationList opList = new OperationList();
        TreeNode parent = new TreeNode();
        TreeNode target = new TreeNode();
        parent.add(target);
        assertEquals(parent.getChildrenCount(), 1);
        assertEquals(target.getChildrenCount(), 0);

        // First child.
        opList.execute(new CreateNodeOp(null, parent.getChild(0), 0, parent.getNodeType()));
        // Argument 2 builds a chain: each create adds a child under the previous node, six levels
        // deep under the first root child, plus one child under the second root child.
        opList.execute(new CreateNodeOp(null, parent.getChild(0), 2, parent.getNodeType()));
        opList.execute(new CreateNodeOp(null, parent.getChild(0).getChild(0), 2, parent.getNodeType()));
        opList.execute(new CreateNodeOp(null, parent.getChild(0).getChild(0).getChild(0), 2, parent.getNodeType()));
        opList.execute(new CreateNodeOp(null, parent.getChild(0).getChild(0).getChild(0).getChild(0), 2, parent.getNodeType()));
        opList.execute(new CreateNodeOp(null, parent.getChild(0).getChild(0).getChild(0).getChild(0).getChild(0), 2, parent.getNodeType()));
        opList.execute(new CreateNodeOp(null, parent.getChild(1), 2, parent.getNodeType()));
        assertEquals(parent.getChildrenCount(), 2);
        assertEquals(parent.getChild(0).getChildrenCount(), 1);
        assertEquals(parent.getChild(0).getType(), 0);
        assertEquals(parent.getChild(0).getChild(0).getChildrenCount(), 1);
        assertEquals(parent.getChild(0).getChild(0).getType(), 0);
        assertEquals(parent.getChild(0).getChild(0).getChild(0).getChildrenCount(), 1);
        assertEquals(parent.getChild(0).getChild(0).getChild(0).getType(), 0);
        assertEquals(parent.getChild(0).getChild(0).getChild(0).getChild(0).getChildrenCount(), 1);
        assertEquals(parent.getChild(0).getChild(0).getChild(0).getChild(0).getType(), 0);
        assertEquals(parent.getChild(0).getChild(0).getChild(0).getChild(0).getChild(0).getChildrenCount(), 1);
        assertEquals(parent.getChild(0).getChild(0).getChild(0).getChild(0).getChild(0).getType(), 0);
        assertEquals(parent.getChild(0).getChild(0).getChild(0).getChild(0).getChild(0).getChild(0).getChildrenCount(), 0);
        assertEquals(parent.getChild(0).getChild(0).getChild(0).getChild(0).getChild(0).getChild(0).getType(), 0);
        assertEquals(parent.getChild(1).getChildrenCount(), 1);
        assertEquals(parent.getChild(1).getType(), 0);
        assertEquals(parent.getChild(1).getChild(0).getChildrenCount(), 0);
        assertEquals(parent.getChild(1).getChild(0).getType(), 0);

        List<TreeNode> nodes = new ArrayList<TreeNode>();
        nodes.add(parent);
        nodes.add(parent.getChild(0));
        nodes.add(parent.getChild(0).getChild(0));
        nodes.add(parent.getChild(0).getChild(0).getChild(0));
        nodes.add(parent.getChild(0).getChild(0).getChild(0).getChild(0));
        nodes.add(parent.getChild(0).getChild(0).getChild(0).getChild(0).getChild(0));
        nodes.add(parent.getChild(0).getChild(0).getChild(0).getChild(0).getChild(0).getChild(0));
        nodes.add(parent.getChild(1));
        nodes.add(parent.getChild(1).getChild(0));

        // moveLeftTarget is the level-3 node of the chain; tailNode is the second root child,
        // which must come 8th in display order.
        TreeNode moveLeftTarget = parent.getChild(0).getChild(0).getChild(0);
        TreeNode tailNode = parent.getChild(1);

        int count = 1;
        for (TreeNode node: nodes) {
            // Texts are prefixed 1 to 9 in display order before the size suffix is added, so the
            // startsWith check below confirms tailNode is the 8th node.
            node.setText(new StringBuilder(String.valueOf(String.valueOf(count))).append(": ").append(node.getText()).append(toContentSize(100, 100)).toString());
            convertTreeNode(node);
            count++;
        }
        assertTrue(tailNode.getText().startsWith("8:"));

        TreeEditorContext context = new TreeEditorContext();
        context.getUserDocumentTypeManager().add(0, new DummyEditorType());
        context.setDispatcher(new DummyDispatcher());

        TreeEditorPanel editorPanel = new TreeEditorPanel(new DummyCaller(context), new LevelMarker());

        // Layout content
        Dimension viewportSize = new Dimension(100, 500);
        TreeEditorModelContext systemModel = context.getSystemModelContext();
        System.err.println("setModel {");
        editorPanel.setModel(new TreeEditorModel(parent, new DefaultDataStore(systemModel.getFileManager())), systemModel);
        System.err.println("}");
        editorPanel.setViewPosition(new Point(0, 0), viewportSize);
        editorPanel.setViewSize(new Dimension(100, 100), viewportSize);
        refreshLayout(editorPanel);

        final TreeLayoutManager layoutManager = (TreeLayoutManager)editorPanel.getLayout();
        assertEquals(layoutManager.getLayoutNodeCount(), 18L);

        // Are parent and children correctly displayed?
        ITreeNodePanel nodePanel = null;
        int lineCount = 1;
        for (TreeNode node: nodes) {
            nodePanel = getPanel(editorPanel, node);
            assertEquals(nodePanel.getLine(), lineCount);
            assertEquals(nodePanel.getVisibleLine(),lineCount);
            if (lineCount == 1) {
                assertEquals(nodePanel.getLevel(), 0);
                assertEquals(nodePanel.getY(), 0);
                assertEquals(nodePanel.getHeight(), 100 + MARGIN);
            } else if (lineCount <= 7) {
                assertEquals(nodePanel.getLevel(), lineCount - 1);
                assertEquals(nodePanel.getY(), 100 + MARGIN + (lineCount - 2) * 100);
                assertEquals(nodePanel.getHeight(), 100);
            } else {
                assertEquals(nodePanel.getLevel(), lineCount - 7);
                assertEquals(nodePanel.getY(), 100 + MARGIN + (lineCount - 2) * 100);
                assertEquals(nodePanel.getHeight(), 100);
            }

            assertEquals(layoutManager.getPanelByLine(lineCount), nodePanel);
            assertTrue(nodePanel.isLayouted());
            lineCount++;

            // Prints an indented outline of each panel to stderr, for reading the layout by eye;
            // nothing asserts on it.
            StringBuffer buf = new StringBuffer();
            for (int level = 0; level < nodePanel.getLevel(); level++) {
                buf.append("  ");
            }
            buf.append("+ ");
            buf.append(nodePanel.getNode().getText()).append(" Line=").append(nodePanel.getLine());
            buf.append(", Y=").append(nodePanel.getY());
            buf.append(", Height=").append(nodePanel.getHeight());
            System.err.println(buf);
        }

        assertFalse(MoveRightNodeOp.isMovable(editorPanel.getModel(), parent)); // First node. illegal
        assertFalse(MoveRightNodeOp.isMovable(editorPanel.getModel(), parent.getChild(0))); // First child. illegal
        assertTrue(MoveRightNodeOp.isMovable(editorPanel.getModel(), parent.getChild(1)));

        tailNode.setText(new StringBuilder("8': ").append(tailNode.getText()).toString());



        MoveLeftNodeOp op1 = new MoveLeftNodeOp(editorPanel, moveLeftTarget);
        assertEquals(op1.canRepeat(), false);
        opList.execute(op1);

        // The moved node becomes the second child of the first root child, right after its old
        // parent, which is left with no children. Its two descendants stay beneath it.
        assertEquals(parent.getChildrenCount(), 2);
        assertEquals(parent.getChild(0).getChildrenCount(), 2);
        assertEquals(parent.getChild(0).getType(), 0);
        assertEquals(parent.getChild(0).getChild(0).getChildrenCount(), 0);
        assertEquals(parent.getChild(0).getChild(0).getType(), 0);

        assertEquals(parent.getChild(0).getChild(1).getChildrenCount(), 1);
        assertEquals(parent.getChild(0).getChild(1).getType(), 0);

        assertEquals(parent.getChild(0).getChild(1).getChild(0).getChildrenCount(), 1);
        assertEquals(parent.getChild(0).getChild(1).getChild(0).getType(), 0);

        assertEquals(parent.getChild(0).getChild(1).getChild(0).getChild(0).getChildrenCount(), 1);
        assertEquals(parent.getChild(0).getChild(1).getChild(0).getChild(0).getType(), 0);

        assertEquals(parent.getChild(0).getChild(1).getChild(0).getChild(0).getChild(0).getChildrenCount(), 0);
        assertEquals(parent.getChild(0).getChild(1).getChild(0).getChild(0).getChild(0).getType(), 0);

        assertEquals(parent.getChild(1).getChildrenCount(), 1);
        assertEquals(parent.getChild(1).getType(), 0);
        assertEquals(parent.getChild(1).getChild(0).getChildrenCount(), 0);
        assertEquals(parent.getChild(1).getChild(0).getType(), 0);

        assertEquals(opList.canUndo(), true);
        assertEquals(opList.canRedo(), false);
        assertEquals(opList.canRepeat(), false);

        assertFalse(MoveRightNodeOp.isMovable(editorPanel.getModel(), parent)); // First node. illegal
        assertFalse(MoveRightNodeOp.isMovable(editorPanel.getModel(), parent.getChild(0))); // First child. illegal
        assertTrue(MoveRightNodeOp.isMovable(editorPanel.getModel(), parent.getChild(1)));

        // Are parent and children correctly displayed?
        lineCount = 1;
        for (TreeNode node: nodes) {
            nodePanel = getPanel(editorPanel, node);
            assertEquals(nodePanel.getLine(), lineCount);
            assertEquals(nodePanel.getVisibleLine(),lineCount);
            if (lineCount == 1) {
                assertEquals(nodePanel.getLevel(), 0);
                assertEquals(nodePanel.getY(), 0);
                assertEquals(nodePanel.getHeight(), 100 + MARGIN);
            } else if (lineCount == 2) {
                assertEquals(nodePanel.getLevel(), 1);
                assertEquals(nodePanel.getY(), 100 + MARGIN + (lineCount - 2) * 100);
                assertEquals(nodePanel.getHeight(), 100);
            } else if (lineCount == 3 || lineCount == 4) {
                assertEquals(nodePanel.getLevel(), 2);
                assertEquals(nodePanel.getY(), 100 + MARGIN + (lineCount - 2) * 100);
                assertEquals(nodePanel.getHeight(), 100);
            } else if (lineCount <= 7) {
                assertEquals(nodePanel.getLevel(), lineCount - 2);
                assertEquals(nodePanel.getY(), 100 + MARGIN + (lineCount - 2) * 100);
                assertEquals(nodePanel.getHeight(), 100);
            } else {
                assertEquals(nodePanel.getLevel(), lineCount - 7);
                assertEquals(nodePanel.getY(), 100 + MARGIN + (lineCount - 2) * 100);
                assertEquals(nodePanel.getHeight(), 100);
            }

            assertEquals(layoutManager.getPanelByLine(lineCount), nodePanel);
            assertTrue(nodePanel.isLayouted());
            lineCount++;

            StringBuffer buf = new StringBuffer();
            for (int level = 0; level < nodePanel.getLevel(); level++) {
                buf.append("  ");
            }
            buf.append("+ ");
            buf.append(nodePanel.getNode().getText()).append(" Y=").append(nodePanel.getY());
            buf.append(", Height=").append(nodePanel.getHeight());
            System.err.println(buf);
        }
    }

    /**
     * Changes a node and all of its siblings to type 9 with ChangeTypeOp.createOpForAllChildren.
     * It checks each panel's mark text through execute, undo, redo and a second undo.
     */
    public void testMarkChildren() throws Exception {
        OperationList opList = new OperationList();
        TreeNode target = new TreeNode();
        assertEquals(target.getType(), 0);
        TreeNode child1 = new TreeNode();
        assertEquals(child1.getType(), 0);
        TreeNode child2 = new TreeNode();
        assertEquals(child2.getType(), 0);
        target.add(child1);
        target.add(child2);
        convertTreeNode(target);
        convertTreeNode(child1);
        convertTreeNode(child2);

        TreeEditorContext context = new TreeEditorContext();
        context.getUserDocumentTypeManager().add(0, new DummyEditorType());
        context.setDispatcher(new DummyDispatcher());

        TreeEditorPanel editorPanel = new TreeEditorPanel(new DummyCaller(context), new LevelMarker());

        // Layout content
        Dimension viewportSize = new Dimension(100, 500);
        TreeEditorModelContext systemModel = context.getSystemModelContext();
        System.err.println("setModel {");
        editorPanel.setModel(new TreeEditorModel(target, new DefaultDataStore(systemModel.getFileManager())), systemModel);
        System.err.println("}");
        editorPanel.setViewPosition(new Point(0, 0), viewportSize);

        final TreeLayoutManager layoutManager = (TreeLayoutManager)editorPanel.getLayout();
        // Three nodes give three layouts, and every panel starts with an empty mark.
        assertEquals(layoutManager.getLayoutNodeCount(), 3L);
        assertEquals(editorPanel.getPanel(target).getMark(), "");
        assertEquals(editorPanel.getPanel(child1).getMark(), "");
        assertEquals(editorPanel.getPanel(child2).getMark(), "");

        // Only child1 is passed, yet child2 changes too, so the op covers every child of child1's
        // parent while the parent itself keeps type 0.
        Operation op1 = ChangeTypeOp.createOpForAllChildren(editorPanel, new TreeNode[] { child1 }, 9);

        assertEquals(op1.canRepeat(), false);
        layoutManager.resetRefreshNodeCount();
        opList.execute(op1);

        assertEquals(target.getType(), 0);
        assertEquals(child1.getType(), 9);
        assertEquals(child2.getType(), 9);

        // target is default.
        assertEquals(editorPanel.getPanel(target).getMark(), "");
        // Type 9 shows as the mark " * ", while type 0 keeps an empty mark.
        assertEquals(editorPanel.getPanel(child1).getMark(), " * ");
        assertEquals(editorPanel.getPanel(child2).getMark(), " * ");

        // Undoing the op1.
        opList.undo();

        // Undo returns both children to type 0 and both marks to empty.
        assertEquals(target.getType(), 0);
        assertEquals(child1.getType(), 0);
        assertEquals(child2.getType(), 0);

        assertEquals(editorPanel.getPanel(target).getMark(), "");
        assertEquals(editorPanel.getPanel(child1).getMark(), "");
        assertEquals(editorPanel.getPanel(child2).getMark(), "");

        // Redoing the op1.
        opList.redo();

        assertEquals(target.getType(), 0);
        assertEquals(child1.getType(), 9);
        assertEquals(child2.getType(), 9);

        assertEquals(editorPanel.getPanel(target).getMark(), "");
        assertEquals(editorPanel.getPanel(child1).getMark(), " * ");
        assertEquals(editorPanel.getPanel(child2).getMark(), " * ");

        // Undoing the op1.
        opList.undo();

        // A second undo after redo must clear the types and marks again, so the op can be undone
        // more than once.
        assertEquals(target.getType(), 0);
        assertEquals(child1.getType(), 0);
        assertEquals(child2.getType(), 0);

        assertEquals(editorPanel.getPanel(target).getMark(), "");
        assertEquals(editorPanel.getPanel(child1).getMark(), "");
        assertEquals(editorPanel.getPanel(child2).getMark(), "");

    }

    /**
     * Thin wrapper over TreeEditorPanel.getPanel; the tests rely on it returning null for nodes
     * that are detached or were removed.
     */
    private ITreeNodePanel getPanel(TreeEditorPanel panel, TreeNode node) {
        ITreeNodePanel nodePanel = panel.getPanel(node);
        return nodePanel;
    }

    /**
     * Runs every worker at once on the calling thread and ignores the async flag, so all a worker
     * does is done before the next assertion. A null worker is rejected with
     * IllegalArgumentException.
     */
    private class DummyDispatcher implements Dispatcher {
        @Override
        public void invoke(Runnable worker, boolean async) {
            if (worker == null) {
                throw new IllegalArgumentException();
            }
            // Runs inline even when async is true.
            worker.run();
        }

        @Override
        public void invokeLater(Runnable worker) {
            if (worker == null) {
                throw new IllegalArgumentException();
            }
            // invokeLater runs immediately too, rather than queueing the worker.
            worker.run();
        }
    }

    /**
     * Editor type whose text form is the node's raw text and whose component is a DummyComponent
     * sized from that text.
     */
    private class DummyEditorType extends RichEditorType {

        @Override
        public String asText(TreeEditorContext context, UserDocumentType.Cell sourceNode) throws IOException {
            // A missing cell is an error, while a missing text is treated as empty.
            if (sourceNode == null) {
                throw new IllegalArgumentException();
            }
            String text = sourceNode.getText();
            if (text == null) {
                return "";
            }
            return text;
        }

        @Override
        public JComponent createComponent(TreeEditorContext context, ITreeEditorFrame frame, TreeEditorPanel editorPanel, TreeNodePanel nodePanel, Integer metadataIndex, UserDocumentResolver document, boolean editable, boolean textEditable) {
            // The metadata index, document and editable flags are ignored: the node alone decides
            // the component.
            return new DummyComponent(nodePanel.getNode());
        }

        /**
         * Takes its preferred size from the node text and listens to the node. It reports itself
         * dirty to its listeners when property 1 changes, and ignores every other node event.
         */
        private class DummyComponent extends JComponent implements DisposableLabel, ContentDirtySupport, TreeNodeListener {
            private static final long serialVersionUID = 1L;

            private TreeNode node;

            /**
             * Guarded by this component's monitor in the add, remove and notifyDirty methods.
             */
            private List<ContentDirtyListener> contentDirtyListeners;

            public DummyComponent(TreeNode node) {
                if (node == null) {
                    throw new IllegalArgumentException();
                }
                this.node = node;
                contentDirtyListeners = new ArrayList<ContentDirtyListener>();
                // Registers as a node listener at construction; dispose removes it, so a disposed
                // component stops getting events from the node.
                node.addTreeNodeListener(this);
            }

            @Override
            public void dispose() {
                this.node.removeTreeNodeListener(this);
            }

            @Override
            public synchronized void addContentDirtyListener(ContentDirtyListener l) {
                if (l == null) {
                    throw new IllegalArgumentException();
                }
                contentDirtyListeners.add(l);
            }

            @Override
            public synchronized void removeContentDirtyListener(ContentDirtyListener l) {
                if (l == null) {
                    throw new IllegalArgumentException();
                }
                // Removing a listener that was never added leaves the list as it was.
                contentDirtyListeners.remove(l);
            }

            @Override
            public Dimension getPreferredSize() {
                // A size in the text wins, so "(100x300)" yields 100x300. Otherwise the height is
                // fixed at 16 with the superclass's width, or 0 wide if the superclass returns
                // null.
                Dimension contentSize = getContentSize();
                if (contentSize != null) {
                    return contentSize;
                }
                Dimension prefSize = super.getPreferredSize();
                if (prefSize == null) {
                    prefSize = new Dimension(0, 0);
                }
                return new Dimension(prefSize.width, 16);
            }

            @Override
            public void childChanged(TreeNode source, int action, TreeNode child) {
            }

            @Override
            public void parentChanged(TreeNode source, TreeNode parent) {
            }

            @Override
            public void propertyChanged(TreeNode source, int prop, Object value) {
                // Only property 1 marks the content dirty; other property values, like the child,
                // parent and metadata events, are ignored.
                if (prop == 1) {
                    notifyDirty();
                }
            }

            @Override
            public void metadataAdded(TreeNode source, Metadata metadata) {
            }

            @Override
            public void metadataRemoved(TreeNode source, Metadata metadata) {
            }

            @Override
            public void metadataChanged(TreeNode source, Metadata metadata) {
            }

            @Override
            public void metadatasUpdated(TreeNode source) {
            }

            private Dimension getContentSize() {
                // Reads the node's current text on every call, so setText changes the preferred
                // size even before the content is converted again.
                Matcher matcher = CONTENT_SIZE_PATTERN.matcher(this.node.getText());
                if (!matcher.find()) {
                    return null;
                }
                // More digits than an int holds make parseInt throw NumberFormatException.
                return new Dimension(Integer.parseInt(matcher.group(1)), Integer.parseInt(matcher.group(2)));
            }

            private void notifyDirty() {
                // Copies the listeners under the lock and calls them outside it, so a listener may
                // add or remove listeners during dirty without a ConcurrentModificationException.
                ContentDirtyListener[] ls = null;
                synchronized (this) {
                    ls = this.contentDirtyListeners.toArray(new ContentDirtyListener[0]);
                }
                for (ContentDirtyListener l: ls) {
                    l.dirty(this);
                }
            }
        }
    }

    /**
     * Frame that supplies only the context; asking it for a frame fails the test.
     */
    private class DummyCaller implements ITreeEditorFrame {
        private TreeEditorContext context;

        public DummyCaller(TreeEditorContext context) {
            // A null context is rejected at construction.
            if (context == null) {
                throw new IllegalArgumentException();
            }
            this.context = context;
        }

        @Override
        public TreeEditorContext getContext() {
            return context;
        }

        @Override
        public TreeEditorFrame getFrame() {
            // Throws on every call, so any path that needs a real frame fails the test.
            throw new IllegalStateException();
        }
    }

    /**
     * Creates a UserDocument through the node's rich-content factory with a NullDataStore and a
     * "text/html" argument, then sets it as the node's content. test01d calls it again after each
     * setText so the stored content matches the new text.
     */
    private void convertTreeNode(TreeNode node) throws IOException {
        if (node == null) {
            throw new IllegalArgumentException();
        }
        UserDocument content
            = (UserDocument)node.getRichContentFactory(UserDocument.class).create(new NullDataStore(), new Object[] { "text/html" });
        content.putValue("content", node.getText());
        // The node's text at this moment, size suffix included, is stored under the "content" key
        // before the document becomes the node's content.
        node.setContent(content);
    }

    /**
     * Marks every node for layout again through invalidateAllNodes; in these tests the counter
     * then rises by one per node, for example from 2 to 4 for two nodes.
     */
    private void refreshLayout(TreeEditorPanel editorPanel) {
        if (editorPanel == null) {
            throw new IllegalArgumentException();
        }
        editorPanel.invalidateAllNodes();
    }
}
