/*
 * Exercises MoveDownNodeOp on small TreeNode trees. Each test builds a tree and checks which nodes
 * isMovable accepts. It then runs one move through an OperationList and checks the exact tree
 * shape after execute, undo and redo. Shapes are checked only through child counts and texts, so
 * each block of asserts pins down the whole tree. The later tests build their trees with
 * CreateNodeOp and MoveRightNodeOp through the same list, which leaves more undo history behind
 * the move under test. Every isMovable check and every operation gets a freshly built model or
 * panel from the CreateNodeOpTest helpers.
 */
package jp.drarelor.treeeditor.op;

import jp.drarelor.tarp.desktop.op.OperationList;
import jp.drarelor.treeeditor.TreeNode;

import junit.framework.TestCase;

public class MoveDownNodeOpTest extends TestCase {

    /**
     * Smallest case: root holds "1" and "2", and "2" holds "2-1". The move under test is the only
     * operation ever put on the list.
     */
    public void testSimple01() {
        OperationList opList = new OperationList();
        
        TreeNode parent = new TreeNode("root");
        TreeNode target1 = new TreeNode("1");
		parent.add(target1);
        TreeNode target2 = new TreeNode("2");
		parent.add(target2);
        TreeNode target2_1 = new TreeNode("2-1");
		target2.add(target2_1);
        
        // Baseline shape before any operation. The same eight asserts are repeated after each
        // step, so a stray change in either subtree is caught.
        assertEquals(parent.getChildrenCount(), 2);
        assertEquals(parent.getText(), "root");
        assertEquals(parent.getChild(0).getChildrenCount(), 0);
        assertEquals(parent.getChild(0).getText(), "1");
        assertEquals(parent.getChild(1).getChildrenCount(), 1);
        assertEquals(parent.getChild(1).getText(), "2");
        assertEquals(parent.getChild(1).getChild(0).getChildrenCount(), 0);
        assertEquals(parent.getChild(1).getChild(0).getText(), "2-1");
        
        // Expected answers: the root and "2-1" are rejected. "2" is accepted even though it is the
        // root's last child. In all three tests, the rejected node other than the root is the last
        // node in top-to-bottom order.
        assertFalse(MoveDownNodeOp.isMovable(CreateNodeOpTest.createModel(parent), parent));
        assertTrue(MoveDownNodeOp.isMovable(CreateNodeOpTest.createModel(parent), parent.getChild(0)));
        assertTrue(MoveDownNodeOp.isMovable(CreateNodeOpTest.createModel(parent), parent.getChild(1)));
        assertFalse(MoveDownNodeOp.isMovable(CreateNodeOpTest.createModel(parent), parent.getChild(1).getChild(0)));
    	
        // Moving "1" down. The asserts that follow expect "2" at index 0 with no children, and "1"
        // at index 1 now holding "2-1". The two nodes trade places while the child stays with the
        // second slot.
        MoveDownNodeOp op1 = new MoveDownNodeOp(CreateNodeOpTest.createPanel(parent), parent.getChild(0));
        // The operation itself reports no repeat, and the list's canRepeat stays false after
        // execute, undo and redo alike.
        assertEquals(op1.canRepeat(), false);
        opList.execute(op1);
        assertEquals(parent.getChildrenCount(), 2);
        assertEquals(parent.getText(), "root");
        assertEquals(parent.getChild(0).getChildrenCount(), 0);
        assertEquals(parent.getChild(0).getText(), "2");
        assertEquals(parent.getChild(1).getChildrenCount(), 1);
        assertEquals(parent.getChild(1).getText(), "1");
        assertEquals(parent.getChild(1).getChild(0).getChildrenCount(), 0);
        assertEquals(parent.getChild(1).getChild(0).getText(), "2-1");
        
    	// op1 is the only entry in this list, so after one undo nothing is left to undo.
    	assertEquals(opList.canUndo(), true);
    	assertEquals(opList.canRedo(), false);
    	assertEquals(opList.canRepeat(), false);
    	
        // Undo must restore the exact starting shape, with "2-1" back under "2".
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

        // Redo must give the same shape as the first execute.
        opList.redo();
        assertEquals(parent.getChildrenCount(), 2);
        assertEquals(parent.getText(), "root");
        assertEquals(parent.getChild(0).getChildrenCount(), 0);
        assertEquals(parent.getChild(0).getText(), "2");
        assertEquals(parent.getChild(1).getChildrenCount(), 1);
        assertEquals(parent.getChild(1).getText(), "1");
        assertEquals(parent.getChild(1).getChild(0).getChildrenCount(), 0);
        assertEquals(parent.getChild(1).getChild(0).getText(), "2-1");
        
    	assertEquals(opList.canUndo(), true);
    	assertEquals(opList.canRedo(), false);
    	assertEquals(opList.canRepeat(), false);
    	
        // reset(true) drops the whole history, so afterwards none of undo, redo or repeat is
        // available.
        opList.reset(true);

    	assertEquals(opList.canUndo(), false);
    	assertEquals(opList.canRedo(), false);
    	assertEquals(opList.canRepeat(), false);
    }
    
    /**
     * Deeper tree built through the operation list itself. Per the asserts below, root ends with
     * t0 and t1, and t1 holds t1-0, t1-1 and t1-2.
     */
    public void testSimple02() {
        OperationList opList = new OperationList();
        
        TreeNode parent = new TreeNode();
        TreeNode target = new TreeNode();
		parent.add(target);
        assertEquals(parent.getChildrenCount(), 1);
        assertEquals(target.getChildrenCount(), 0);
        
        // Each CreateNodeOp is handed the root child at the next index with 0 as its index
        // argument. Together with the three MoveRightNodeOp calls, the asserts below show the root
        // ends with two children, the second holding three.
        opList.execute(new CreateNodeOp(CreateNodeOpTest.createPanel(parent), parent.getChild(0), 0, parent.getNodeType()));
        opList.execute(new CreateNodeOp(CreateNodeOpTest.createPanel(parent), parent.getChild(1), 0, parent.getNodeType()));
        opList.execute(new CreateNodeOp(CreateNodeOpTest.createPanel(parent), parent.getChild(2), 0, parent.getNodeType()));
        opList.execute(new CreateNodeOp(CreateNodeOpTest.createPanel(parent), parent.getChild(3), 0, parent.getNodeType()));
        // Each call moves whatever sits at root index 2 at that moment, so the same index is
        // reused three times; all three nodes end up under root child 1.
        opList.execute(new MoveRightNodeOp(CreateNodeOpTest.createPanel(parent), parent.getChild(2)));
        opList.execute(new MoveRightNodeOp(CreateNodeOpTest.createPanel(parent), parent.getChild(2)));
        opList.execute(new MoveRightNodeOp(CreateNodeOpTest.createPanel(parent), parent.getChild(2)));
        // Texts are set directly on the nodes rather than through opList, so they are not undo
        // steps; they only give the asserts names to check.
        parent.getChild(0).setText("t0");
        parent.getChild(1).setText("t1");
        parent.getChild(1).getChild(0).setText("t1-0");
        parent.getChild(1).getChild(1).setText("t1-1");
        parent.getChild(1).getChild(2).setText("t1-2");
        assertEquals(parent.getChildrenCount(), 2);
    	
        
        // As in the first test, the root and t1-2 (last in top-to-bottom order) are rejected,
        // while t1-0 and t1-1 are accepted.
        assertFalse(MoveDownNodeOp.isMovable(CreateNodeOpTest.createModel(parent), parent));
        assertTrue(MoveDownNodeOp.isMovable(CreateNodeOpTest.createModel(parent), target));
        assertTrue(MoveDownNodeOp.isMovable(CreateNodeOpTest.createModel(parent), parent.getChild(1).getChild(0)));
        assertTrue(MoveDownNodeOp.isMovable(CreateNodeOpTest.createModel(parent), parent.getChild(1).getChild(1)));
        assertFalse(MoveDownNodeOp.isMovable(CreateNodeOpTest.createModel(parent), parent.getChild(1).getChild(2)));
    	
        assertEquals(parent.getChildrenCount(), 2);
        assertEquals(parent.getChild(0).getChildrenCount(), 0);
        assertEquals(parent.getChild(0).getText(), "t0");
        assertEquals(parent.getChild(1).getChildrenCount(), 3);
        assertEquals(parent.getChild(1).getText(), "t1");
        assertEquals(parent.getChild(1).getChild(0).getChildrenCount(), 0);
        assertEquals(parent.getChild(1).getChild(0).getText(), "t1-0");
        assertEquals(parent.getChild(1).getChild(1).getChildrenCount(), 0);
        assertEquals(parent.getChild(1).getChild(1).getText(), "t1-1");
        assertEquals(parent.getChild(1).getChild(2).getChildrenCount(), 0);
        assertEquals(parent.getChild(1).getChild(2).getText(), "t1-2");
        
        // Moving t1 down. The asserts expect t1-0 in t1's old slot under the root, holding t1,
        // t1-1 and t1-2 in that order, with t1 now childless. Again the two nodes trade places
        // while the children stay with the slot.
        MoveDownNodeOp op1 = new MoveDownNodeOp(CreateNodeOpTest.createPanel(parent), parent.getChild(1));
        assertEquals(op1.canRepeat(), false);
        opList.execute(op1);
        assertEquals(parent.getChildrenCount(), 2);
        assertEquals(parent.getChild(0).getChildrenCount(), 0);
        assertEquals(parent.getChild(0).getText(), "t0");
        assertEquals(parent.getChild(1).getChildrenCount(), 3);
        assertEquals(parent.getChild(1).getText(), "t1-0");
        assertEquals(parent.getChild(1).getChild(0).getChildrenCount(), 0);
        assertEquals(parent.getChild(1).getChild(0).getText(), "t1");
        assertEquals(parent.getChild(1).getChild(1).getChildrenCount(), 0);
        assertEquals(parent.getChild(1).getChild(1).getText(), "t1-1");
        assertEquals(parent.getChild(1).getChild(2).getChildrenCount(), 0);
        assertEquals(parent.getChild(1).getChild(2).getText(), "t1-2");
        
    	assertEquals(opList.canUndo(), true);
    	assertEquals(opList.canRedo(), false);
    	assertEquals(opList.canRepeat(), false);
    	
        opList.undo();
        assertEquals(parent.getChildrenCount(), 2);
        assertEquals(parent.getChild(0).getChildrenCount(), 0);
        assertEquals(parent.getChild(0).getText(), "t0");
        assertEquals(parent.getChild(1).getChildrenCount(), 3);
        assertEquals(parent.getChild(1).getText(), "t1");
        assertEquals(parent.getChild(1).getChild(0).getChildrenCount(), 0);
        assertEquals(parent.getChild(1).getChild(0).getText(), "t1-0");
        assertEquals(parent.getChild(1).getChild(1).getChildrenCount(), 0);
        assertEquals(parent.getChild(1).getChild(1).getText(), "t1-1");
        assertEquals(parent.getChild(1).getChild(2).getChildrenCount(), 0);
        assertEquals(parent.getChild(1).getChild(2).getText(), "t1-2");

    	// Unlike the first test, undo is still available after undoing op1, because the
    	// CreateNodeOp and MoveRightNodeOp steps remain on the list beneath it.
    	assertEquals(opList.canUndo(), true);
    	assertEquals(opList.canRedo(), true);
    	assertEquals(opList.canRepeat(), false);

        opList.redo();
        assertEquals(parent.getChildrenCount(), 2);
        assertEquals(parent.getChild(0).getChildrenCount(), 0);
        assertEquals(parent.getChild(0).getText(), "t0");
        assertEquals(parent.getChild(1).getChildrenCount(), 3);
        assertEquals(parent.getChild(1).getText(), "t1-0");
        assertEquals(parent.getChild(1).getChild(0).getChildrenCount(), 0);
        assertEquals(parent.getChild(1).getChild(0).getText(), "t1");
        assertEquals(parent.getChild(1).getChild(1).getChildrenCount(), 0);
        assertEquals(parent.getChild(1).getChild(1).getText(), "t1-1");
        assertEquals(parent.getChild(1).getChild(2).getChildrenCount(), 0);
        assertEquals(parent.getChild(1).getChild(2).getText(), "t1-2");
        
    	assertEquals(opList.canUndo(), true);
    	assertEquals(opList.canRedo(), false);
    	assertEquals(opList.canRepeat(), false);
    	
        // The reset also discards those earlier build steps, not just op1.
        opList.reset(true);

    	assertEquals(opList.canUndo(), false);
    	assertEquals(opList.canRedo(), false);
    	assertEquals(opList.canRepeat(), false);
    }
    
    /**
     * Same build as the previous test plus one more MoveRightNodeOp, so t1-0 gets a child of its
     * own. The node moved down is then the last and only child of its parent.
     */
    public void testSimple03() {
        OperationList opList = new OperationList();
        
        TreeNode parent = new TreeNode();
        TreeNode target = new TreeNode();
		parent.add(target);
        assertEquals(parent.getChildrenCount(), 1);
        assertEquals(target.getChildrenCount(), 0);
        
        opList.execute(new CreateNodeOp(CreateNodeOpTest.createPanel(parent), parent.getChild(0), 0, parent.getNodeType()));
        opList.execute(new CreateNodeOp(CreateNodeOpTest.createPanel(parent), parent.getChild(1), 0, parent.getNodeType()));
        opList.execute(new CreateNodeOp(CreateNodeOpTest.createPanel(parent), parent.getChild(2), 0, parent.getNodeType()));
        opList.execute(new CreateNodeOp(CreateNodeOpTest.createPanel(parent), parent.getChild(3), 0, parent.getNodeType()));
        opList.execute(new MoveRightNodeOp(CreateNodeOpTest.createPanel(parent), parent.getChild(2)));
        opList.execute(new MoveRightNodeOp(CreateNodeOpTest.createPanel(parent), parent.getChild(2)));
        opList.execute(new MoveRightNodeOp(CreateNodeOpTest.createPanel(parent), parent.getChild(2)));
        // Nests t1's second child under its first, leaving t1 with two children. The asserts below
        // name them t1-0 (holding t1-0-0) and t1-2.
        opList.execute(new MoveRightNodeOp(CreateNodeOpTest.createPanel(parent), parent.getChild(1).getChild(1)));
        parent.getChild(0).setText("t0");
        parent.getChild(1).setText("t1");
        parent.getChild(1).getChild(0).setText("t1-0");
        parent.getChild(1).getChild(0).getChild(0).setText("t1-0-0");
        parent.getChild(1).getChild(1).setText("t1-2");
        assertEquals(parent.getChildrenCount(), 2);
    	
        
        // t1-0-0 is accepted although it is t1-0's only child; t1-2, last in top-to-bottom order,
        // is rejected.
        assertFalse(MoveDownNodeOp.isMovable(CreateNodeOpTest.createModel(parent), parent));
        assertTrue(MoveDownNodeOp.isMovable(CreateNodeOpTest.createModel(parent), target));
        assertTrue(MoveDownNodeOp.isMovable(CreateNodeOpTest.createModel(parent), parent.getChild(1).getChild(0)));
        assertTrue(MoveDownNodeOp.isMovable(CreateNodeOpTest.createModel(parent), parent.getChild(1).getChild(0).getChild(0)));
        assertFalse(MoveDownNodeOp.isMovable(CreateNodeOpTest.createModel(parent), parent.getChild(1).getChild(1)));
    	
        assertEquals(parent.getChildrenCount(), 2);
        assertEquals(parent.getChild(0).getChildrenCount(), 0);
        assertEquals(parent.getChild(0).getText(), "t0");
        assertEquals(parent.getChild(1).getChildrenCount(), 2);
        assertEquals(parent.getChild(1).getText(), "t1");
        assertEquals(parent.getChild(1).getChild(0).getChildrenCount(), 1);
        assertEquals(parent.getChild(1).getChild(0).getText(), "t1-0");
        assertEquals(parent.getChild(1).getChild(0).getChild(0).getChildrenCount(), 0);
        assertEquals(parent.getChild(1).getChild(0).getChild(0).getText(), "t1-0-0");
        assertEquals(parent.getChild(1).getChild(1).getChildrenCount(), 0);
        assertEquals(parent.getChild(1).getChild(1).getText(), "t1-2");
        
        // Moving t1-0-0 down. The asserts expect it to leave t1-0 and become t1's third child,
        // after t1-2, so t1-0 ends childless and t1 grows from two children to three.
        MoveDownNodeOp op1 = new MoveDownNodeOp(CreateNodeOpTest.createPanel(parent), parent.getChild(1).getChild(0).getChild(0));
        assertEquals(op1.canRepeat(), false);
        opList.execute(op1);
        assertEquals(parent.getChildrenCount(), 2);
        assertEquals(parent.getChild(0).getChildrenCount(), 0);
        assertEquals(parent.getChild(0).getText(), "t0");
        assertEquals(parent.getChild(1).getChildrenCount(), 3);
        assertEquals(parent.getChild(1).getText(), "t1");
        assertEquals(parent.getChild(1).getChild(0).getChildrenCount(), 0);
        assertEquals(parent.getChild(1).getChild(0).getText(), "t1-0");
        assertEquals(parent.getChild(1).getChild(1).getChildrenCount(), 0);
        assertEquals(parent.getChild(1).getChild(1).getText(), "t1-2");
        assertEquals(parent.getChild(1).getChild(2).getChildrenCount(), 0);
        assertEquals(parent.getChild(1).getChild(2).getText(), "t1-0-0");
        
    	assertEquals(opList.canUndo(), true);
    	assertEquals(opList.canRedo(), false);
    	assertEquals(opList.canRepeat(), false);
    	
        // Undo must put t1-0-0 back as t1-0's only child and shrink t1 back to two children.
        opList.undo();
        assertEquals(parent.getChildrenCount(), 2);
        assertEquals(parent.getChild(0).getChildrenCount(), 0);
        assertEquals(parent.getChild(0).getText(), "t0");
        assertEquals(parent.getChild(1).getChildrenCount(), 2);
        assertEquals(parent.getChild(1).getText(), "t1");
        assertEquals(parent.getChild(1).getChild(0).getChildrenCount(), 1);
        assertEquals(parent.getChild(1).getChild(0).getText(), "t1-0");
        assertEquals(parent.getChild(1).getChild(0).getChild(0).getChildrenCount(), 0);
        assertEquals(parent.getChild(1).getChild(0).getChild(0).getText(), "t1-0-0");
        assertEquals(parent.getChild(1).getChild(1).getChildrenCount(), 0);
        assertEquals(parent.getChild(1).getChild(1).getText(), "t1-2");

    	assertEquals(opList.canUndo(), true);
    	assertEquals(opList.canRedo(), true);
    	assertEquals(opList.canRepeat(), false);

        opList.redo();
        assertEquals(parent.getChildrenCount(), 2);
        assertEquals(parent.getChild(0).getChildrenCount(), 0);
        assertEquals(parent.getChild(0).getText(), "t0");
        assertEquals(parent.getChild(1).getChildrenCount(), 3);
        assertEquals(parent.getChild(1).getText(), "t1");
        assertEquals(parent.getChild(1).getChild(0).getChildrenCount(), 0);
        assertEquals(parent.getChild(1).getChild(0).getText(), "t1-0");
        assertEquals(parent.getChild(1).getChild(1).getChildrenCount(), 0);
        assertEquals(parent.getChild(1).getChild(1).getText(), "t1-2");
        assertEquals(parent.getChild(1).getChild(2).getChildrenCount(), 0);
        assertEquals(parent.getChild(1).getChild(2).getText(), "t1-0-0");
        
    	assertEquals(opList.canUndo(), true);
    	assertEquals(opList.canRedo(), false);
    	assertEquals(opList.canRepeat(), false);
    	
        opList.reset(true);

    	assertEquals(opList.canUndo(), false);
    	assertEquals(opList.canRedo(), false);
    	assertEquals(opList.canRepeat(), false);
    }
    
}
