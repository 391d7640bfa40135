/*
 * Tests that a WhistTreeEditorModel built over one node of a full TreeEditorModel treats that node
 * as level 0 and reuses the parent model's NodeStyle objects from the node's level onward.
 * createTestModel builds complete binary trees of named nodes, findNode locates a node by its
 * text, and the test compares levels and style lists.
 */
package jp.drarelor.treeeditor.whist;

import java.util.List;

import jp.drarelor.treeeditor.TreeEditorModel;
import jp.drarelor.treeeditor.TreeNode;
import jp.drarelor.treeeditor.TreeNodeUtil;
import jp.drarelor.treeeditor.config.NodeStyle;
import jp.drarelor.treeeditor.io.NullDataStore;

import junit.framework.TestCase;

public class WhistTreeEditorModelTest extends TestCase {

    public void test() {
        // With depth 4 the tree has five levels, and "sample-0-1" is the second child of the
        // root's first child, so its level is 2.
        TreeNode node = createTestModel("sample", 4);
        TreeEditorModel model = new TreeEditorModel(node, new NullDataStore());

        TreeNode n1 = findNode(node, "sample-0");
        assertNotNull(n1);
        assertEquals(TreeNodeUtil.getLevel(model, n1), 1);

        TreeNode n2 = findNode(node, "sample-0-1");
        assertNotNull(n2);
        assertEquals(TreeNodeUtil.getLevel(model, n2), 2);

        assertNull(model.getRootNode().getParent());
        
        WhistTreeEditorModel wmodel = new WhistTreeEditorModel(n2, model);
        assertEquals(TreeNodeUtil.getLevel(wmodel, wmodel.getRootNode()), 0);

        List<NodeStyle> nodeStyles = model.getStyle().getNodeStyles();
        List<NodeStyle> wnodeStyles = wmodel.getStyle().getNodeStyles();

        // The subtree model reuses the styles from the subtree root's level onward
        assertEquals(nodeStyles.size() - 2, wnodeStyles.size());

        for (int i = 0; i < wnodeStyles.size(); i++) {
            // The offset 2 is n2's level, so index i in the subtree list must match index i + 2 in
            // the full list.
            NodeStyle nodeStyle = nodeStyles.get(i + 2);
            NodeStyle wnodeStyle = wnodeStyles.get(i);
            // Using == checks identity, so the subtree model must hold the same NodeStyle
            // instances, not equal copies.
            assertTrue(nodeStyle == wnodeStyle);
        }
        
        // Roots deeper than the style list get only the last style
        for (int depth = 9; depth < 15; depth++) {
            // A tree 16 levels deep guarantees that a node exists at every depth from 9 to 14.
            TreeNode node1 = createTestModel("sample", 16);
            String name = "sample";
            // For depth 9 this appends "-0" nine times, naming the node reached by following first
            // children down nine levels.
            for (int i = 0; i < depth; i++) {
                name = name + "-0";
            }
            TreeNode node1n = findNode(node1, name);
            assertNotNull(node1n);
            TreeEditorModel model1 = new TreeEditorModel(node1, new NullDataStore());
            assertEquals(TreeNodeUtil.getLevel(model1, node1n), depth);
            assertNull(model1.getRootNode().getParent());
            WhistTreeEditorModel wmodel1 = new WhistTreeEditorModel(node1n, model1);
            assertEquals(TreeNodeUtil.getLevel(wmodel1, wmodel1.getRootNode()), 0);
            
            List<NodeStyle> nodeStyles1 = model1.getStyle().getNodeStyles();
            List<NodeStyle> wnodeStyles1 = wmodel1.getStyle().getNodeStyles();
    
            assertEquals(1, wnodeStyles1.size());

            assertTrue(nodeStyles1.get(nodeStyles1.size() - 1) == wnodeStyles1.get(0));
        }
    }

    /**
     * Searches depth-first, checking a node before its children and the "-0" child before the "-1"
     * child, and returns the first match or null.
     */
    private TreeNode findNode(TreeNode node, String text) {
        if (node == null || text == null) {
            throw new IllegalArgumentException();
        }

        if (node.getText().equals(text)) {
            return node;
        }

        for (int i = 0; i < node.getChildrenCount(); i++) {
            TreeNode n = findNode(node.getChild(i), text);
            if (n != null) {
                return n;
            }
        }
        
        return null;
    }

    /**
     * Names each node's two children prefix-0 and prefix-1; a depth of d gives 2^(d+1) - 1 nodes,
     * and depth 0 or less gives a single leaf.
     */
    private TreeNode createTestModel(String prefix, int depth) {
        if (prefix == null) {
            throw new IllegalArgumentException();
        }

        TreeNode parentNode = new TreeNode(prefix);

        if (depth > 0) {
            for (int i = 0; i < 2; i++) {
                parentNode.add(createTestModel(prefix + "-" + i, depth - 1));
            }
            return parentNode;
        } else {
            return parentNode;
        }
    }

}
