/*
 * JUnit 3 tests for TreeNode, built from public static helpers that take the node or context to
 * exercise, so any TreeNode instance can be run through the same checks. The run* helpers drive
 * one behavior each and assert every intermediate state. createTestNodes builds a small fixed
 * tree, optionally with image content written to a DataStore. The overloaded equals methods
 * compare trees, styles and content field by field; they treat two nulls as equal and one null as
 * unequal, and stop at the first difference. Each test method makes a fresh TreeNode and passes it
 * to one helper.
 */
package jp.drarelor.treeeditor;

import java.awt.Dimension;
import java.awt.Rectangle;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.List;

import jp.drarelor.tarp.desktop.ui.NullTaskStatus;
import jp.drarelor.treeeditor.config.DocumentStyle;
import jp.drarelor.treeeditor.config.HandleColor;
import jp.drarelor.treeeditor.config.NodeColorStyle;
import jp.drarelor.treeeditor.config.NodeStyle;
import jp.drarelor.treeeditor.image.ImageContent;

import junit.framework.TestCase;

public class TreeNodeTest extends TestCase {

    /**
     * Requires a fresh node whose type reads as "topic". Setting "section" must read back as
     * "topic", so a value other than "text" is expected to land on "topic" rather than be stored
     * as given; the sequence then checks that "text" and "topic" still switch both ways
     * afterwards.
     */
    public static void runTestNodeType(TreeNode _node) {
        if (_node == null) {
            throw new IllegalArgumentException();
        }
        assertEquals(_node.getNodeType(), "topic");
        _node.setNodeType("text");
        assertEquals(_node.getNodeType(), "text");
        _node.setNodeType("section");
        assertEquals(_node.getNodeType(), "topic");
        _node.setNodeType("text");
        assertEquals(_node.getNodeType(), "text");
        _node.setNodeType("topic");
        assertEquals(_node.getNodeType(), "topic");
    }

    /**
     * Both colors must start at -1, which these assertions treat as unset. Each setter is checked
     * on its own: changing one color must leave the other at -1. Both ends of the accepted range
     * are tried, 0 and 0x00ffffff, and each is reset with -1.
     */
    public static void runTestColor(TreeNode _node) {
        if (_node == null) {
            throw new IllegalArgumentException();
        }
        assertEquals(_node.getForeground(), -1);
        assertEquals(_node.getBackground(), -1);
        _node.setForeground(0x00ffffff);
        assertEquals(_node.getForeground(), 0x00ffffff);
        assertEquals(_node.getBackground(), -1);
        _node.setForeground(-1);
        assertEquals(_node.getForeground(), -1);
        assertEquals(_node.getBackground(), -1);
        _node.setBackground(0x00ffffff);
        assertEquals(_node.getForeground(), -1);
        assertEquals(_node.getBackground(), 0x00ffffff);
        _node.setBackground(-1);
        assertEquals(_node.getForeground(), -1);
        assertEquals(_node.getBackground(), -1);
        _node.setForeground(0);
        assertEquals(_node.getForeground(), 0);
        assertEquals(_node.getBackground(), -1);
        _node.setForeground(-1);
        assertEquals(_node.getForeground(), -1);
        assertEquals(_node.getBackground(), -1);
        _node.setBackground(0);
        assertEquals(_node.getForeground(), -1);
        assertEquals(_node.getBackground(), 0);
        _node.setBackground(-1);
        assertEquals(_node.getForeground(), -1);
        assertEquals(_node.getBackground(), -1);
        // 0xffff00ff has bits set above the low 24, unlike 0x00ffffff, and is a negative int other
        // than -1; both setters must reject it with IllegalArgumentException, and fail() runs only
        // if no exception is thrown.
        try {
            _node.setForeground(0xffff00ff);
            fail();
        } catch (IllegalArgumentException ex) {
            // expected
        }
        try {
            _node.setBackground(0xffff00ff);
            fail();
        } catch (IllegalArgumentException ex) {
            // expected
        }
    }

    /**
     * Uses a node from _context.createNewNode() rather than _context itself, so the listener sees
     * only this node's events. Each change of the editable flag must fire exactly one event. Its
     * params are the node, Integer 12 and the new flag as a Boolean.
     */
    public static void runTestEditable(TreeNode _context) {
        if (_context == null) {
            throw new IllegalArgumentException();
        }
        TreeNode node = _context.createNewNode();
        TreeNodeObserver observer = new TreeNodeObserver();
        node.addTreeNodeListener(observer);
        assertTrue(node.isTextEditable());
        assertEquals(observer.getEventCount(), 0);
        node.setTextEditable(false);
        assertFalse(node.isTextEditable());
        assertEquals(observer.getEventCount(), 1);
        assertEquals(observer.getEventCode(0), 0);
        assertEquals(observer.getEventParams(0)[0], node);
        assertEquals(observer.getEventParams(0)[1], Integer.valueOf(12));
        assertEquals(observer.getEventParams(0)[2], new Boolean(false));
        // After the second change, event 0 is checked again: the observer must keep earlier events
        // in order and append new ones instead of replacing them.
        node.setTextEditable(true);
        assertTrue(node.isTextEditable());
        assertEquals(observer.getEventCount(), 2);
        assertEquals(observer.getEventCode(0), 0);
        assertEquals(observer.getEventParams(0)[0], node);
        assertEquals(observer.getEventParams(0)[1], Integer.valueOf(12));
        assertEquals(observer.getEventParams(0)[2], new Boolean(false));
        assertEquals(observer.getEventCode(1), 0);
        assertEquals(observer.getEventParams(1)[0], node);
        assertEquals(observer.getEventParams(1)[1], Integer.valueOf(12));
        assertEquals(observer.getEventParams(1)[2], new Boolean(true));
        // Once the listener is removed, a further change must still take effect on the node while
        // the observer's count stays at 2.
        node.removeTreeNodeListener(observer);
        node.setTextEditable(false);
        assertFalse(node.isTextEditable());
        assertEquals(observer.getEventCount(), 2);
    }

    /**
     * Builds root, then child 1 and child 2 under root, then 2-1 and 2-2 under child 2, giving
     * four nodes below the root. Every node is created through root.createNewNode(), even the
     * grandchildren. Two calls with the same arguments build trees that equals(TreeNode...) should
     * accept, except where node fields differ between calls.
     */
    public static TreeNode createTestNodes(TreeNode _context, DataStore _ds, boolean _with_content) throws IOException {
        TreeNode root = _context.createNewNode();
        root.setText("ルートノード");
        // A non-default background on the root lets the tree comparison catch a copy that drops
        // color.
        root.setBackground(0x00ffffff);
        TreeNode node = root.createNewNode();
        node.setText("子ノード1");
        root.add(node);
        node = root.createNewNode();
        node.setText("子ノード2");
        root.add(node);
        // Keeps a reference to child 2 before node is reused for the next node, so 2-1 and 2-2
        // attach under child 2 rather than under root.
        TreeNode parent = node;
        node = root.createNewNode();
        node.setText("子ノード2-1");
        // Only 2-1 gets content. Its two bytes are stored through the ImageContent factory into
        // _ds under "test.png", and the same store must later be used to read or dispose it.
        if (_with_content) {
            String fn = "test.png";
            InputStream in = new ByteArrayInputStream(new byte[]{2, 1});
            node.setContent(node.getRichContentFactory(ImageContent.class).create(_ds, new Object[]{fn, in}));
        }
        parent.add(node);
        node = root.createNewNode();
        node.setText("子ノード2-2");
        // 2-2 is made non-editable so copies and imports are checked for carrying the editable
        // flag, not only the default.
        node.setTextEditable(false);
        parent.add(node);
        return root;
    }

    /**
     * Walks the tree depth-first and disposes each node's content against _ds. A null root returns
     * quietly, so a null child ends its branch, but a null store throws once a real node is
     * reached.
     */
    public static void disposeNodes(TreeNode _root, DataStore _ds) {
        if (_root == null) {
            return;
        }
        if (_ds == null) {
            throw new IllegalArgumentException();
        }
        // Content is detached from the node before dispose, so the node no longer refers to
        // content whose data has been released.
        RichContent content = _root.getContent();
        _root.setContent(null);
        if (content != null) {
            content.dispose(_ds);
            content = null;
        }
        for (int i = 0; i < _root.getChildrenCount(); i++) {
            disposeNodes(_root.getChild(i), _ds);
        }
    }

    /**
     * Copies from ds1 into a separate ds2. Because the comparison reads image bytes from ds1 for
     * the base tree and from ds2 for the copy, it passes with content only if copyNode wrote the
     * data into ds2. It runs once without and once with content.
     */
    public static void runTestCopyNodes(TreeNode _context) throws IOException {
        if (_context == null) {
            throw new IllegalArgumentException();
        }
        DummyDataStore ds1 = new DummyDataStore();
        DummyDataStore ds2 = new DummyDataStore();
        TreeNode baseNode = createTestNodes(_context, ds1, false);
        TreeNode copiedNode = baseNode.copyNode(ds1, ds2, new NullTaskStatus());
        assertTrue(equals(baseNode, ds1, copiedNode, ds2));
        // The second fixture reuses ds1 for its image; the first fixture has no content, so
        // nothing from it is stored in ds1.
        TreeNode baseNodeC = createTestNodes(_context, ds1, true);
        TreeNode copiedNodeC = baseNodeC.copyNode(ds1, ds2, new NullTaskStatus());
        assertTrue(equals(baseNodeC, ds1, copiedNodeC, ds2));
    }

    /**
     * The fixtures are built on a separate plain TreeNode context, and each is imported through
     * _context. Both source and destination use the same store.
     */
    public static void runTestImportNodes(TreeNode _context) throws IOException {
        if (_context == null) {
            throw new IllegalArgumentException();
        }
        DummyDataStore ds = new DummyDataStore();
        TreeNode baseContext = new TreeNode();
        TreeNode baseNode = createTestNodes(baseContext, ds, false);
        TreeNode baseNodeC = createTestNodes(baseContext, ds, true);
        // Confirms the two fixtures differ (only one has image content), so the later equality
        // checks can tell them apart.
        assertFalse(equals(baseNode, ds, baseNodeC, ds));
        TreeNode importedNode = _context.importNode(baseNode, ds, ds, new NullTaskStatus());
        assertTrue(equals(baseNode, ds, importedNode, ds));
        TreeNode importedNodeC = _context.importNode(baseNodeC, ds, ds, new NullTaskStatus());
        assertTrue(equals(baseNodeC, ds, importedNodeC, ds));
    }

    /**
     * Compares scalar settings first, then metadata definitions, node color styles, node styles
     * and the two handle colors. The lists and arrays are compared in order, so the same entries
     * in a different order count as unequal.
     */
    public static boolean equals(DocumentStyle _style1, DocumentStyle _style2) {
        if (_style1 == null) {
            if (_style2 == null) {
                return true;
            } else {
                return false;
            }
        } else if (_style2 == null) {
            return false;
        }
        if (_style1.getNodeContentWidth() != _style2.getNodeContentWidth()) {
            return false;
        }
        if (_style1.isChangeOddColor() != _style2.isChangeOddColor()) {
            return false;
        }
        if (_style1.getVisibleColumns() != _style2.getVisibleColumns()) {
            return false;
        }
        if (!equals(_style1.getMetadataDefs(), _style2.getMetadataDefs())) {
            return false;
        }
        if (!equalsNodeColorStyle(_style1.getNodeColorStyles(), _style2.getNodeColorStyles())) {
            return false;
        }
        if (!equalsNodeStyle(_style1.getNodeStyles(), _style2.getNodeStyles())) {
            return false;
        }
        if (!equals(_style1.getTopicHandleColor(), _style2.getTopicHandleColor())) {
            return false;
        }
        if (!equals(_style1.getTextHandleColor(), _style2.getTextHandleColor())) {
            return false;
        }
        return true;
    }

    /**
     * Element-wise and order-sensitive. Two arrays of different length are unequal even if one is
     * a prefix of the other, and null entries at the same index match.
     */
    public static boolean equals(MetadataDef[] _defs1, MetadataDef[] _defs2) {
        if (_defs1 == null) {
            if (_defs2 == null) {
                return true;
            } else {
                return false;
            }
        } else if (_defs2 == null) {
            return false;
        }
        if (_defs1.length != _defs2.length) {
            return false;
        }
        for (int i = 0; i < _defs1.length; i++) {
            MetadataDef def1 = _defs1[i];
            MetadataDef def2 = _defs2[i];
            if (!equals(def1, def2)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Compares only name, width and visibility; names go through the null-aware String overload.
     */
    public static boolean equals(MetadataDef _def1, MetadataDef _def2) {
        if (_def1 == null) {
            if (_def2 == null) {
                return true;
            } else {
                return false;
            }
        } else if (_def2 == null) {
            return false;
        }
        if (!equals(_def1.getName(), _def2.getName())) {
            return false;
        }
        if (_def1.getWidth() != _def2.getWidth()) {
            return false;
        }
        if (_def1.isVisible() != _def2.isVisible()) {
            return false;
        }
        return true;
    }

    /**
     * Calls equals on each color taken from _def1, so every color getter of _def1 must return
     * non-null here; the null handling above covers only the HandleColor objects themselves.
     */
    public static boolean equals(HandleColor _def1, HandleColor _def2) {
        if (_def1 == null) {
            if (_def2 == null) {
                return true;
            } else {
                return false;
            }
        } else if (_def2 == null) {
            return false;
        }
        if (!_def1.getBackground1().equals(_def2.getBackground1())) {
            return false;
        }
        if (!_def1.getBackground2().equals(_def2.getBackground2())) {
            return false;
        }
        if (!_def1.getBorder().equals(_def2.getBorder())) {
            return false;
        }
        if (!_def1.getFaceHighlight().equals(_def2.getFaceHighlight())) {
            return false;
        }
        if (!_def1.getFaceShadow().equals(_def2.getFaceShadow())) {
            return false;
        }
        return true;
    }

    /**
     * Same shape as the MetadataDef array overload: sizes must match, then entries are compared by
     * index.
     */
    public static boolean equalsNodeStyle(List<NodeStyle> _defs1, List<NodeStyle> _defs2) {
        if (_defs1 == null) {
            if (_defs2 == null) {
                return true;
            } else {
                return false;
            }
        } else if (_defs2 == null) {
            return false;
        }
        if (_defs1.size() != _defs2.size()) {
            return false;
        }
        for (int i = 0; i < _defs1.size(); i++) {
            NodeStyle def1 = _defs1.get(i);
            NodeStyle def2 = _defs2.get(i);
            if (!equals(def1, def2)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Has its own name, like equalsNodeStyle, because overloads on List<NodeStyle> and
     * List<NodeColorStyle> would have the same erasure and could not both exist.
     */
    public static boolean equalsNodeColorStyle(List<NodeColorStyle> _defs1, List<NodeColorStyle> _defs2) {
        if (_defs1 == null) {
            if (_defs2 == null) {
                return true;
            } else {
                return false;
            }
        } else if (_defs2 == null) {
            return false;
        }
        if (_defs1.size() != _defs2.size()) {
            return false;
        }
        for (int i = 0; i < _defs1.size(); i++) {
            NodeColorStyle def1 = _defs1.get(i);
            NodeColorStyle def2 = _defs2.get(i);
            if (!equals(def1, def2)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Names compare by text; the background and foreground getters are compared with != as
     * primitive values.
     */
    public static boolean equals(NodeColorStyle _def1, NodeColorStyle _def2) {
        if (_def1 == null) {
            if (_def2 == null) {
                return true;
            } else {
                return false;
            }
        } else if (_def2 == null) {
            return false;
        }
        if (!equals(_def1.getName(), _def2.getName())) {
            return false;
        }
        if (_def1.getBackground() != _def2.getBackground()) {
            return false;
        }
        if (_def1.getForeground() != _def2.getForeground()) {
            return false;
        }
        return true;
    }

    /**
     * Compares font name, size and style, and indent size. The font name is compared with equals
     * on _def1's value, so it must be non-null.
     */
    public static boolean equals(NodeStyle _def1, NodeStyle _def2) {
        if (_def1 == null) {
            if (_def2 == null) {
                return true;
            } else {
                return false;
            }
        } else if (_def2 == null) {
            return false;
        }
        if (!_def1.getFontName().equals(_def2.getFontName())) {
            return false;
        }
        if (_def1.getFontSize() != _def2.getFontSize()) {
            return false;
        }
        if (_def1.getFontStyle() != _def2.getFontStyle()) {
            return false;
        }
        if (_def1.getIndentSize() != _def2.getIndentSize()) {
            return false;
        }
        return true;
    }

    /**
     * Null-aware String equality used by the other overloads: for example, (null, null) gives
     * true, (null, "a") gives false, and otherwise String.equals decides.
     */
    public static boolean equals(String _text1, String _text2) {
        if (_text1 == null) {
            if (_text2 == null) {
                return true;
            } else {
                return false;
            }
        } else if (_text2 == null) {
            return false;
        }
        return _text1.equals(_text2);
    }

    public static boolean equals(Dimension _size1, Dimension _size2) {
        if (_size1 == null) {
            if (_size2 == null) {
                return true;
            } else {
                return false;
            }
        } else if (_size2 == null) {
            return false;
        }
        return _size1.equals(_size2);
    }

    public static boolean equals(Rectangle _rect1, Rectangle _rect2) {
        if (_rect1 == null) {
            if (_rect2 == null) {
                return true;
            } else {
                return false;
            }
        } else if (_rect2 == null) {
            return false;
        }
        return _rect1.equals(_rect2);
    }

    /**
     * Supports only ImageContent. If both are non-null and either is another type, it throws
     * IllegalArgumentException instead of returning false. The store check is made only after the
     * null cases, so two null contents compare equal even with null stores.
     */
    public static boolean equals(RichContent _content1, DataStore _ds1, RichContent _content2, DataStore _ds2) throws IOException {
        if (_content1 == null) {
            if (_content2 == null) {
                return true;
            } else {
                return false;
            }
        } else if (_content2 == null) {
            return false;
        }
        if (_ds1 == null || _ds2 == null) {
            throw new IllegalArgumentException();
        }
        if (!(_content1 instanceof ImageContent)) {
            throw new IllegalArgumentException();
        }
        if (!(_content2 instanceof ImageContent)) {
            throw new IllegalArgumentException();
        }
        ImageContent ic1 = (ImageContent) _content1;
        ImageContent ic2 = (ImageContent) _content2;
        if (!equals(ic1.getFilename(), ic2.getFilename())) {
            return false;
        }
        if (!equals(ic1.getSize(), ic2.getSize())) {
            return false;
        }
        if (!equals(ic1.getTrim(), ic2.getTrim())) {
            return false;
        }
        // Each side's bytes are read from its own store. Arrays.equals compares length and every
        // byte, and also treats two null arrays as equal.
        byte[] data1 = ic1.getData(_ds1);
        byte[] data2 = ic2.getData(_ds2);
        return Arrays.equals(data1, data2);
    }

    /**
     * Compares only each entry's text, position by position. Both nodes must be non-null, and the
     * entries in the arrays must be non-null, since getText is called on them.
     */
    public static boolean equalsMetadatas(TreeNode _node1, TreeNode _node2) {
        if (_node1 == null || _node2 == null) {
            throw new IllegalArgumentException();
        }
        Metadata[] mt1 = _node1.getMetadatas();
        Metadata[] mt2 = _node2.getMetadatas();
        if (mt1 == null) {
            if (mt2 == null) {
                return true;
            } else {
                return false;
            }
        } else if (mt2 == null) {
            return false;
        }
        if (mt1.length != mt2.length) {
            return false;
        }
        for (int i = 0; i < mt1.length; i++) {
            Metadata elem1 = mt1[i];
            Metadata elem2 = mt2[i];
            if (!elem1.getText().equals(elem2.getText())) {
                return false;
            }
        }
        return true;
    }

    /**
     * Checks this node's own fields before its children: colors, content, both timestamps, expand
     * and selection state, metadata, type fields, number, text, child count and editable flag.
     * Timestamps must match exactly, so a copy or import that sets new times fails.
     */
    public static boolean equals(TreeNode _node1, DataStore _ds1, TreeNode _node2, DataStore _ds2) throws IOException {
        if (_node1 == null) {
            if (_node2 == null) {
                return true;
            } else {
                return false;
            }
        } else if (_node2 == null) {
            return false;
        }
        if (_node1.getBackground() != _node2.getBackground()) {
            return false;
        }
        if (!equals(_node1.getContent(), _ds1, _node2.getContent(), _ds2)) {
            return false;
        }
        if (_node1.getCreate_time() != _node2.getCreate_time()) {
            return false;
        }
        if (_node1.isExpand() != _node2.isExpand()) {
            return false;
        }
        if (_node1.getForeground() != _node2.getForeground()) {
            return false;
        }
        if (!equalsMetadatas(_node1, _node2)) {
            return false;
        }
        if (!equals(_node1.getNodeType(), _node2.getNodeType())) {
            return false;
        }
        if (_node1.getNumber() != _node2.getNumber()) {
            return false;
        }
        if (_node1.isSelected() != _node2.isSelected()) {
            return false;
        }
        if (!equals(_node1.getText(), _node2.getText())) {
            return false;
        }
        if (_node1.getType() != _node2.getType()) {
            return false;
        }
        if (_node1.getUpdate_time() != _node2.getUpdate_time()) {
            return false;
        }
        // The child count is checked before the loop, so getChild(i) on _node2 stays within its
        // children.
        if (_node1.getChildrenCount() != _node2.getChildrenCount()) {
            return false;
        }
        if (_node1.isTextEditable() != _node2.isTextEditable()) {
            return false;
        }
        // Children are compared recursively by index, so the comparison covers the whole subtree
        // and stops at the first unequal pair.
        for (int i = 0; i < _node1.getChildrenCount(); i++) {
            TreeNode childNode1 = _node1.getChild(i);
            TreeNode childNode2 = _node2.getChild(i);
            if (!equals(childNode1, _ds1, childNode2, _ds2)) {
                return false;
            }
        }
        return true;
    }

    /**
     * For every descendant, checks that the child's parent link points back to this node and that
     * indexOf gives the child's position, catching trees where add and the parent links disagree.
     */
    public static void verifyStructure(TreeNode _node) {
        if (_node == null) {
            throw new IllegalArgumentException();
        }
        for (int i = 0; i < _node.getChildrenCount(); i++) {
            TreeNode childNode = _node.getChild(i);
            assertEquals(childNode.getParent(), _node);
            assertEquals(_node.indexOf(childNode), i);
            verifyStructure(childNode);
        }
    }

    /**
     * runTestNodeType adds no children, so verifyStructure here checks only that the node has no
     * inconsistent child links.
     */
    public void testNodeType() {
        TreeNode treeNode = new TreeNode();
        runTestNodeType(treeNode);
        verifyStructure(treeNode);
    }

    public void testColor() {
        TreeNode treeNode = new TreeNode();
        runTestColor(treeNode);
        verifyStructure(treeNode);
    }

    /**
     * runTestEditable works on a node it creates but never adds, so the context passed in still
     * has no children for verifyStructure to walk.
     */
    public void testEditable() {
        TreeNode treeNode = new TreeNode();
        runTestEditable(treeNode);
        verifyStructure(treeNode);
    }

    /**
     * A fresh TreeNode serves only as the context whose createNewNode builds both fixtures.
     */
    public void testCopyNodes() throws IOException {
        TreeNode context = new TreeNode();
        runTestCopyNodes(context);
    }

    /**
     * The context here is the importing node; the fixtures are built on another context inside
     * runTestImportNodes.
     */
    public void testImportNodes() throws IOException {
        TreeNode context = new TreeNode();
        runTestImportNodes(context);
    }

}
