/*
 * Tests for the operation that moves a tree node one level to the left under an undo list. Each
 * test builds a tree under a root node and shapes it with CreateNodeOp and MoveRightNodeOp run
 * through one OperationList. It then checks isMovable, executes MoveLeftNodeOp, and compares the
 * whole tree after execute, undo and redo. The OperationList is state shared across each test.
 * Earlier ops stay in its history, so an undo reverses only the move, and canUndo stays true until
 * reset(true). Child indices are re-read after every step because each op reorders the children.
 */
package jp.drarelor.treeeditor.op;

import jp.drarelor.tarp.desktop.op.OperationList;
import jp.drarelor.treeeditor.TreeNode;

import junit.framework.TestCase;

/**
 * Each test keeps the same order: build the tree, assert the starting shape, run the move, then
 * undo, redo and reset, checking the tree and the list's three flags after each step.
 */
public class MoveLeftNodeOpTest extends TestCase {
    /**
     * Simplest case: the moved node has no children and no later siblings, so it only changes
     * level.
     */
    public void testSimple01() {
        OperationList opList = new OperationList();
        // parent is the root of the tree; target becomes its only child, so getChild(0) below is
        // target.
        TreeNode parent = new TreeNode();
        TreeNode target = new TreeNode();
        
        parent.add(target);
        assertEquals(parent.getChildrenCount(), 1);
        assertEquals(target.getChildrenCount(), 0);
        
        // execute 3 times
        opList.execute(new CreateNodeOp(CreateNodeOpTest.createPanel(parent), parent.getChild(0), 0, parent.getNodeType()));
        // The create on target took the root from one child to two; this create, on child 1, takes
        // it to three.
        opList.execute(new CreateNodeOp(CreateNodeOpTest.createPanel(parent), parent.getChild(1), 0, parent.getNodeType()));
        // MoveRightNodeOp puts the node at index 2 under index 1, its preceding sibling, so the
        // root drops from three children to two and child 1 gains one child, as the undo checks
        // below confirm.
        opList.execute(new MoveRightNodeOp(CreateNodeOpTest.createPanel(parent), parent.getChild(2)));
        assertEquals(parent.getChildrenCount(), 2);
        
        // isMovable is expected to be false for the root and for a direct child of the root, and
        // true for a grandchild, so a node needs a parent below the root before it can move left.
        assertFalse(MoveLeftNodeOp.isMovable(CreateNodeOpTest.createModel(parent), parent));
        assertFalse(MoveLeftNodeOp.isMovable(CreateNodeOpTest.createModel(parent), target));
        assertTrue(MoveLeftNodeOp.isMovable(CreateNodeOpTest.createModel(parent), parent.getChild(1).getChild(0)));
        
        MoveLeftNodeOp op1 = new MoveLeftNodeOp(CreateNodeOpTest.createPanel(parent), parent.getChild(1).getChild(0));
        // MoveLeftNodeOp reports that it cannot be repeated, and after it is executed the list's
        // canRepeat stays false as well.
        assertEquals(op1.canRepeat(), false);
        opList.execute(op1);
        
        // After the move the node sits at root index 2, right after its former parent, so the root
        // holds three childless nodes.
        assertEquals(parent.getChildrenCount(), 3);
        assertEquals(parent.getChild(0).getChildrenCount(), 0);
        assertEquals(parent.getChild(1).getChildrenCount(), 0);
        assertEquals(parent.getChild(2).getChildrenCount(), 0);

        // A newly executed op leaves nothing to redo, so only canUndo is set.
        assertEquals(opList.canUndo(), true);
        assertEquals(opList.canRedo(), false);
        assertEquals(opList.canRepeat(), false);
        
        // one undo
        opList.undo();
        // Undo puts the node back as child 1's only child, which is the shape MoveRightNodeOp
        // produced before the move.
        assertEquals(parent.getChildrenCount(), 2);
        assertEquals(parent.getChild(0).getChildrenCount(), 0);
        assertEquals(parent.getChild(1).getChildrenCount(), 1);
        assertEquals(parent.getChild(1).getChild(0).getChildrenCount(), 0);

        // canUndo is still true because the creates and MoveRightNodeOp stay in the history below
        // the undone move.
        assertEquals(opList.canUndo(), true);
        assertEquals(opList.canRedo(), true);
        assertEquals(opList.canRepeat(), false);
        
        // recovery
        opList.redo();
        // Redo replays the move and gives the same three flat root children as the first execute.
        assertEquals(parent.getChildrenCount(), 3);
        assertEquals(parent.getChild(0).getChildrenCount(), 0);
        assertEquals(parent.getChild(1).getChildrenCount(), 0);
        assertEquals(parent.getChild(2).getChildrenCount(), 0);
        
        // The redo has used up the redo entry, so the flags match their state straight after the
        // first execute.
        assertEquals(opList.canUndo(), true);
        assertEquals(opList.canRedo(), false);
        assertEquals(opList.canRepeat(), false);
        
        // reset(true) is expected to empty the history, so all three flags read false afterwards.
        opList.reset(true);
        
        assertEquals(opList.canUndo(), false);
        assertEquals(opList.canRedo(), false);
        assertEquals(opList.canRepeat(), false);
    }
    
    /**
     * Here the moved node is the first of three children, which shows what happens to the siblings
     * that come after it.
     */
    public void testSimple02() {
        OperationList opList = new OperationList();
        TreeNode parent = new TreeNode();
        TreeNode target = new TreeNode();
        
        parent.add(target);
        assertEquals(parent.getChildrenCount(), 1);
        assertEquals(target.getChildrenCount(), 0);
        
        // execute
        opList.execute(new CreateNodeOp(CreateNodeOpTest.createPanel(parent), parent.getChild(0), 0, parent.getNodeType()));
        opList.execute(new CreateNodeOp(CreateNodeOpTest.createPanel(parent), parent.getChild(1), 0, parent.getNodeType()));
        // Four creates leave the root with five children: target plus four new nodes.
        opList.execute(new CreateNodeOp(CreateNodeOpTest.createPanel(parent), parent.getChild(2), 0, parent.getNodeType()));
        opList.execute(new CreateNodeOp(CreateNodeOpTest.createPanel(parent), parent.getChild(3), 0, parent.getNodeType()));
        
        // Three MoveRightNodeOps in a row, each on index 2. Each one moves the node currently at
        // index 2 under child 1 and shifts the rest left. From [0,1,2,3,4] this gives [0,1(2)],
        // then [0,1(2,3)], then [0,1(2,3,4)].
        opList.execute(new MoveRightNodeOp(CreateNodeOpTest.createPanel(parent), parent.getChild(2)));
        opList.execute(new MoveRightNodeOp(CreateNodeOpTest.createPanel(parent), parent.getChild(2)));
        opList.execute(new MoveRightNodeOp(CreateNodeOpTest.createPanel(parent), parent.getChild(2)));
        
        // The texts are set directly on the nodes, not through opList. They serve only as labels
        // for the checks and are not in the undo history.
        parent.getChild(0).setText("t0");
        parent.getChild(1).setText("t1");
        parent.getChild(1).getChild(0).setText("t1-0");
        parent.getChild(1).getChild(1).setText("t1-1");
        parent.getChild(1).getChild(2).setText("t1-2");
        
        assertEquals(parent.getChildrenCount(), 2);
        
        assertFalse(MoveLeftNodeOp.isMovable(CreateNodeOpTest.createModel(parent), parent));
        assertFalse(MoveLeftNodeOp.isMovable(CreateNodeOpTest.createModel(parent), target));
        // Each of child 1's three children counts as movable, whatever its position among its
        // siblings.
        assertTrue(MoveLeftNodeOp.isMovable(CreateNodeOpTest.createModel(parent), parent.getChild(1).getChild(0)));
        assertTrue(MoveLeftNodeOp.isMovable(CreateNodeOpTest.createModel(parent), parent.getChild(1).getChild(1)));
        assertTrue(MoveLeftNodeOp.isMovable(CreateNodeOpTest.createModel(parent), parent.getChild(1).getChild(2)));
        
        // check
        assertEquals(parent.getChildrenCount(), 2);
        // Starting shape: t0 is a leaf, and t1 holds t1-0, t1-1 and t1-2, all of them leaves.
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
        
        // move
        MoveLeftNodeOp op1 = new MoveLeftNodeOp(CreateNodeOpTest.createPanel(parent), parent.getChild(1).getChild(0));
        // The op targets t1-0, the first of t1's three children.
        assertEquals(op1.canRepeat(), false);
        opList.execute(op1);
        
        // check
        assertEquals(parent.getChildrenCount(), 3);
        assertEquals(parent.getChild(0).getChildrenCount(), 0);
        assertEquals(parent.getChild(0).getText(), "t0");
        assertEquals(parent.getChild(1).getChildrenCount(), 0);
        assertEquals(parent.getChild(1).getText(), "t1");
        assertEquals(parent.getChild(2).getChildrenCount(), 2);
        assertEquals(parent.getChild(2).getText(), "t1-0");
        assertEquals(parent.getChild(2).getChild(0).getChildrenCount(), 0);
        assertEquals(parent.getChild(2).getChild(0).getText(), "t1-1");
        assertEquals(parent.getChild(2).getChild(1).getChildrenCount(), 0);
        assertEquals(parent.getChild(2).getChild(1).getText(), "t1-2");

        // The flags match those after the move in testSimple01.
        assertEquals(opList.canUndo(), true);
        assertEquals(opList.canRedo(), false);
        assertEquals(opList.canRepeat(), false);
        
        // one undo
        opList.undo();
        // Undo reverses the whole restructuring. t1-0 returns as t1's first child, and t1-1 and
        // t1-2 become its siblings again instead of its children.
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

        // The creates and MoveRightNodeOps still sit under the undone move, so canUndo stays true.
        assertEquals(opList.canUndo(), true);
        assertEquals(opList.canRedo(), true);
        assertEquals(opList.canRepeat(), false);
        
        // recovery
        opList.redo();
        // Redo rebuilds the moved shape exactly, with t1-1 and t1-2 again under t1-0.
        assertEquals(parent.getChildrenCount(), 3);
        assertEquals(parent.getChild(0).getChildrenCount(), 0);
        assertEquals(parent.getChild(0).getText(), "t0");
        assertEquals(parent.getChild(1).getChildrenCount(), 0);
        assertEquals(parent.getChild(1).getText(), "t1");
        assertEquals(parent.getChild(2).getChildrenCount(), 2);
        assertEquals(parent.getChild(2).getText(), "t1-0");
        assertEquals(parent.getChild(2).getChild(0).getChildrenCount(), 0);
        assertEquals(parent.getChild(2).getChild(0).getText(), "t1-1");
        assertEquals(parent.getChild(2).getChild(1).getChildrenCount(), 0);
        assertEquals(parent.getChild(2).getChild(1).getText(), "t1-2");

        assertEquals(opList.canUndo(), true);
        assertEquals(opList.canRedo(), false);
        assertEquals(opList.canRepeat(), false);
        
        // reset(true) is expected to clear the history, so no flag is left set.
        opList.reset(true);
        
        assertEquals(opList.canUndo(), false);
        assertEquals(opList.canRedo(), false);
        assertEquals(opList.canRepeat(), false);
    }
    
    /**
     * Like testSimple02, but the moved node already has a child. This shows where its own children
     * end up compared with the siblings it takes in.
     */
    public void testSimple03() {
        OperationList opList = new OperationList();
        TreeNode parent = new TreeNode();
        TreeNode target = new TreeNode();
        
        parent.add(target);
        assertEquals(parent.getChildrenCount(), 1);
        assertEquals(target.getChildrenCount(), 0);
        
        // execute
        opList.execute(new CreateNodeOp(CreateNodeOpTest.createPanel(parent), parent.getChild(0), 0, parent.getNodeType()));
        opList.execute(new CreateNodeOp(CreateNodeOpTest.createPanel(parent), parent.getChild(1), 0, parent.getNodeType()));
        opList.execute(new CreateNodeOp(CreateNodeOpTest.createPanel(parent), parent.getChild(2), 0, parent.getNodeType()));
        opList.execute(new CreateNodeOp(CreateNodeOpTest.createPanel(parent), parent.getChild(3), 0, parent.getNodeType()));
        
        // The same three MoveRightNodeOps as in testSimple02 give t1 three leaf children.
        opList.execute(new MoveRightNodeOp(CreateNodeOpTest.createPanel(parent), parent.getChild(2)));
        opList.execute(new MoveRightNodeOp(CreateNodeOpTest.createPanel(parent), parent.getChild(2)));
        opList.execute(new MoveRightNodeOp(CreateNodeOpTest.createPanel(parent), parent.getChild(2)));
        // Indenting t1's second child puts it under t1's first child. t1 keeps two children and
        // its first child gains one, labelled t1-0-0 below, while t1's last child is labelled
        // t1-2.
        opList.execute(new MoveRightNodeOp(CreateNodeOpTest.createPanel(parent), parent.getChild(1).getChild(1)));
        
        parent.getChild(0).setText("t0");
        parent.getChild(1).setText("t1");
        parent.getChild(1).getChild(0).setText("t1-0");
        parent.getChild(1).getChild(0).getChild(0).setText("t1-0-0");
        parent.getChild(1).getChild(1).setText("t1-2");
        
        assertEquals(parent.getChildrenCount(), 2);
        
        assertFalse(MoveLeftNodeOp.isMovable(CreateNodeOpTest.createModel(parent), parent));
        assertFalse(MoveLeftNodeOp.isMovable(CreateNodeOpTest.createModel(parent), target));
        assertTrue(MoveLeftNodeOp.isMovable(CreateNodeOpTest.createModel(parent), parent.getChild(1).getChild(0)));
        // isMovable is expected to be true for t1-0-0 as well, so nodes deeper than grandchildren
        // also count as movable.
        assertTrue(MoveLeftNodeOp.isMovable(CreateNodeOpTest.createModel(parent), parent.getChild(1).getChild(0).getChild(0)));
        assertTrue(MoveLeftNodeOp.isMovable(CreateNodeOpTest.createModel(parent), parent.getChild(1).getChild(1)));
        
        // check
        assertEquals(parent.getChildrenCount(), 2);
        // Starting shape: t0 is a leaf, and t1 holds t1-0 (with t1-0-0) followed by t1-2.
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

        // move
        MoveLeftNodeOp op1 = new MoveLeftNodeOp(CreateNodeOpTest.createPanel(parent), parent.getChild(1).getChild(0));
        // The op targets t1-0, which has its own child t1-0-0 and one later sibling, t1-2.
        assertEquals(op1.canRepeat(), false);
        opList.execute(op1);
        
        // check
        assertEquals(parent.getChildrenCount(), 3);
        // After the move t1-0 is the root's third child. It keeps its existing child first and
        // then takes in t1-2 after it, so it holds t1-0-0 followed by t1-2, and t1 is left empty.
        assertEquals(parent.getChild(0).getChildrenCount(), 0);
        assertEquals(parent.getChild(0).getText(), "t0");
        assertEquals(parent.getChild(1).getChildrenCount(), 0);
        assertEquals(parent.getChild(1).getText(), "t1");
        assertEquals(parent.getChild(2).getChildrenCount(), 2);
        assertEquals(parent.getChild(2).getText(), "t1-0");
        assertEquals(parent.getChild(2).getChild(0).getChildrenCount(), 0);
        assertEquals(parent.getChild(2).getChild(0).getText(), "t1-0-0");
        assertEquals(parent.getChild(2).getChild(1).getChildrenCount(), 0);
        assertEquals(parent.getChild(2).getChild(1).getText(), "t1-2");

        // As in the earlier tests, only canUndo is set after executing the move.
        assertEquals(opList.canUndo(), true);
        assertEquals(opList.canRedo(), false);
        assertEquals(opList.canRepeat(), false);
        
        // one undo
        opList.undo();
        // Undo returns t1-2 to t1 as the sibling of t1-0, and t1-0-0 stays t1-0's only child.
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
        
        // recovery
        opList.redo();
        // Redo again puts t1-0-0 ahead of t1-2 under t1-0.
        assertEquals(parent.getChildrenCount(), 3);
        assertEquals(parent.getChild(0).getChildrenCount(), 0);
        assertEquals(parent.getChild(0).getText(), "t0");
        assertEquals(parent.getChild(1).getChildrenCount(), 0);
        assertEquals(parent.getChild(1).getText(), "t1");
        assertEquals(parent.getChild(2).getChildrenCount(), 2);
        assertEquals(parent.getChild(2).getText(), "t1-0");
        assertEquals(parent.getChild(2).getChild(0).getChildrenCount(), 0);
        assertEquals(parent.getChild(2).getChild(0).getText(), "t1-0-0");
        assertEquals(parent.getChild(2).getChild(1).getChildrenCount(), 0);
        assertEquals(parent.getChild(2).getChild(1).getText(), "t1-2");

        assertEquals(opList.canUndo(), true);
        assertEquals(opList.canRedo(), false);
        assertEquals(opList.canRepeat(), false);
        
        // reset(true) is expected to leave no undo, redo or repeat available.
        opList.reset(true);
        
        assertEquals(opList.canUndo(), false);
        assertEquals(opList.canRedo(), false);
        assertEquals(opList.canRepeat(), false);
    }
    
    /**
     * A deeper tree whose last child of the first top-level node is moved. Types are checked as
     * well as text, because the move changes the moved node's type.
     */
    public void testComplex() {
        OperationList opList = new OperationList();
        TreeNode parent = new TreeNode();
        TreeNode target = new TreeNode();
        
        // prepare tree
        parent.add(target);
        // target is labelled t1. Its type is never set, and the check below expects 0.
        target.setText("t1");
        
        TreeNode targetSub1 = new TreeNode();
        target.add(targetSub1);
        targetSub1.setText("t1-1");
        // Both sub-nodes get type 9, so a change of type caused by the move can be seen.
        targetSub1.setType(9);
        
        TreeNode targetSub2 = new TreeNode();
        target.add(targetSub2);
        targetSub2.setText("t1-2");
        targetSub2.setType(9);
        
        // reality check
        assertEquals(parent.getChildrenCount(), 1);
        // These checks confirm the hand-built tree is in place before any op runs.
        assertEquals(parent.getChild(0).getChildrenCount(), 2);            
        assertEquals(parent.getChild(0).getText(), "t1");
        assertEquals(parent.getChild(0).getType(), 0);
        assertEquals(parent.getChild(0).getChild(0).getChildrenCount(), 0);
        assertEquals(parent.getChild(0).getChild(0).getText(), "t1-1");
        assertEquals(parent.getChild(0).getChild(0).getType(), 9);
        assertEquals(parent.getChild(0).getChild(1).getChildrenCount(), 0);
        assertEquals(parent.getChild(0).getChild(1).getText(), "t1-2");
        assertEquals(parent.getChild(0).getChild(1).getType(), 9);
        
        // execute 3 times
        opList.execute(new CreateNodeOp(CreateNodeOpTest.createPanel(parent), parent.getChild(0), 0, parent.getNodeType()));
        // A create on target and one on the new child 1 give the root three children.
        // MoveRightNodeOp then puts the third under the second, leaving t1 and a new node that
        // holds one child.
        opList.execute(new CreateNodeOp(CreateNodeOpTest.createPanel(parent), parent.getChild(1), 0, parent.getNodeType()));
        opList.execute(new MoveRightNodeOp(CreateNodeOpTest.createPanel(parent), parent.getChild(2)));
        
        // The second round repeats the pattern from index 1. Two more creates give four root
        // children, and MoveRightNodeOp on index 3 puts it under index 2, so the root ends with
        // three children.
        opList.execute(new CreateNodeOp(CreateNodeOpTest.createPanel(parent), parent.getChild(1), 0, parent.getNodeType()));
        opList.execute(new CreateNodeOp(CreateNodeOpTest.createPanel(parent), parent.getChild(2), 0, parent.getNodeType()));
        opList.execute(new MoveRightNodeOp(CreateNodeOpTest.createPanel(parent), parent.getChild(3)));
        
        // Unlike the simple tests, text and type change through opList here, so these ChangeTextOp
        // and ChangeTypeOp entries join the undo history. Each is given a null panel.
        opList.execute(new ChangeTextOp(null, parent.getChild(1), "t2", 2, "", 0));
        opList.execute(new ChangeTextOp(null, parent.getChild(1).getChild(0), "t2-1", 4, "", 0));
        // Types 11 and 2 differ from each other and from 9, so each subtree can be told apart
        // after the move.
        opList.execute(new ChangeTypeOp(null, parent.getChild(1).getChild(0), 11));
        
        opList.execute(new ChangeTextOp(null, parent.getChild(2), "t3", 2, "", 0));
        opList.execute(new ChangeTextOp(null, parent.getChild(2).getChild(0), "t3-1", 4, "", 0));
        opList.execute(new ChangeTypeOp(null, parent.getChild(2).getChild(0), 2));
        
        // Starting shape: t1 holds t1-1 and t1-2 (both type 9), t2 holds t2-1 (type 11), and t3
        // holds t3-1 (type 2). Every top-level node has type 0.
        assertEquals(parent.getChildrenCount(), 3);
            assertEquals(parent.getChild(0).getChildrenCount(), 2);
            assertEquals(parent.getChild(0).getText(), "t1");
                assertEquals(parent.getChild(0).getChild(0).getChildrenCount(), 0);
                assertEquals(parent.getChild(0).getType(), 0);
                assertEquals(parent.getChild(0).getChild(0).getText(), "t1-1");
                assertEquals(parent.getChild(0).getChild(0).getType(), 9);
                assertEquals(parent.getChild(0).getChild(1).getChildrenCount(), 0);
                assertEquals(parent.getChild(0).getChild(1).getText(), "t1-2");
                assertEquals(parent.getChild(0).getChild(1).getType(), 9);
            assertEquals(parent.getChild(1).getChildrenCount(), 1);
            assertEquals(parent.getChild(1).getText(), "t2");
            assertEquals(parent.getChild(1).getType(), 0);
            assertEquals(parent.getChild(1).getChild(0).getChildrenCount(), 0);
            assertEquals(parent.getChild(1).getChild(0).getText(), "t2-1");
            assertEquals(parent.getChild(1).getChild(0).getType(), 11);
            assertEquals(parent.getChild(2).getChildrenCount(), 1);
            assertEquals(parent.getChild(2).getText(), "t3");
            assertEquals(parent.getChild(2).getType(), 0);
            assertEquals(parent.getChild(2).getChild(0).getChildrenCount(), 0);
            assertEquals(parent.getChild(2).getChild(0).getText(), "t3-1");
            assertEquals(parent.getChild(2).getChild(0).getType(), 2);
        
        // move
        MoveLeftNodeOp op1 = new MoveLeftNodeOp(CreateNodeOpTest.createPanel(parent), parent.getChild(0).getChild(1));
        // The op targets t1-2, the last child of t1, so it has no later siblings to take in.
        assertEquals(op1.canRepeat(), false);
        opList.execute(op1);
        
        // check
        assertEquals(parent.getChildrenCount(), 4);
            // t1-2 now sits at root index 1, right after t1, which pushes t2 and t3 to indices 2
            // and 3. t1 keeps only t1-1.
            assertEquals(parent.getChild(0).getChildrenCount(), 1);
            assertEquals(parent.getChild(0).getText(), "t1");
            assertEquals(parent.getChild(0).getType(), 0);
                assertEquals(parent.getChild(0).getChild(0).getChildrenCount(), 0);
                assertEquals(parent.getChild(0).getChild(0).getText(), "t1-1");
                // t1-1 stays behind under t1 and keeps its type 9.
                assertEquals(parent.getChild(0).getChild(0).getType(), 9);
            assertEquals(parent.getChild(1).getChildrenCount(), 0);
            assertEquals(parent.getChild(1).getText(), "t1-2");
            // The moved node's type is expected to become 0, the type of t1 and the other
            // top-level nodes, even though it was 9 before the move.
            assertEquals(parent.getChild(1).getType(), 0);
            assertEquals(parent.getChild(2).getChildrenCount(), 1);
            assertEquals(parent.getChild(2).getText(), "t2");
            assertEquals(parent.getChild(2).getType(), 0);
                // The t2 and t3 subtrees only shift position; their children and types are
                // unchanged.
                assertEquals(parent.getChild(2).getChild(0).getChildrenCount(), 0);
                assertEquals(parent.getChild(2).getChild(0).getText(), "t2-1");
                assertEquals(parent.getChild(2).getChild(0).getType(), 11);
            assertEquals(parent.getChild(3).getChildrenCount(), 1);
            assertEquals(parent.getChild(3).getText(), "t3");
            assertEquals(parent.getChild(3).getType(), 0);
                assertEquals(parent.getChild(3).getChild(0).getChildrenCount(), 0);
                assertEquals(parent.getChild(3).getChild(0).getText(), "t3-1");
                assertEquals(parent.getChild(3).getChild(0).getType(), 2);
                
        // The ChangeTextOp and ChangeTypeOp entries sit in the history under the move, and the
        // flags are the same as in the simple tests.
        assertEquals(opList.canUndo(), true);
        assertEquals(opList.canRedo(), false);
        assertEquals(opList.canRepeat(), false);
        
        // undo and redo twice
        for(int i = 0; i < 2; i++) {
            // Undo and redo run twice in a row to check that the move can be reversed and replayed
            // more than once from the same history.
            opList.undo();
        
            // Undo restores three top-level nodes, with t1-2 back under t1 and its type back to 9.
            assertEquals(parent.getChildrenCount(), 3);        
            assertEquals(parent.getChild(0).getChildrenCount(), 2);
            assertEquals(parent.getChild(0).getText(), "t1");
                assertEquals(parent.getChild(0).getChild(0).getChildrenCount(), 0);
                assertEquals(parent.getChild(0).getType(), 0);
                assertEquals(parent.getChild(0).getChild(0).getText(), "t1-1");
                assertEquals(parent.getChild(0).getChild(0).getType(), 9);
                assertEquals(parent.getChild(0).getChild(1).getChildrenCount(), 0);
                assertEquals(parent.getChild(0).getChild(1).getText(), "t1-2");
                assertEquals(parent.getChild(0).getChild(1).getType(), 9);
            assertEquals(parent.getChild(1).getChildrenCount(), 1);
            assertEquals(parent.getChild(1).getText(), "t2");
            assertEquals(parent.getChild(1).getType(), 0);
            assertEquals(parent.getChild(1).getChild(0).getChildrenCount(), 0);
            assertEquals(parent.getChild(1).getChild(0).getText(), "t2-1");
            assertEquals(parent.getChild(1).getChild(0).getType(), 11);
            assertEquals(parent.getChild(2).getChildrenCount(), 1);
            assertEquals(parent.getChild(2).getText(), "t3");
            assertEquals(parent.getChild(2).getType(), 0);
            assertEquals(parent.getChild(2).getChild(0).getChildrenCount(), 0);
            assertEquals(parent.getChild(2).getChild(0).getText(), "t3-1");
            assertEquals(parent.getChild(2).getChild(0).getType(), 2);
            
            // The move waits in the redo slot, so canRedo is true during each pass of the loop.
            assertEquals(opList.canUndo(), true);
            assertEquals(opList.canRedo(), true);
            assertEquals(opList.canRepeat(), false);
        
            // recovery
            opList.redo();
            // Each redo gives four top-level nodes again, with t1-2 at index 1 and type 0.
            assertEquals(parent.getChildrenCount(), 4);
                assertEquals(parent.getChild(0).getChildrenCount(), 1);
                assertEquals(parent.getChild(0).getText(), "t1");
                assertEquals(parent.getChild(0).getType(), 0);
                    assertEquals(parent.getChild(0).getChild(0).getChildrenCount(), 0);
                    assertEquals(parent.getChild(0).getChild(0).getText(), "t1-1");
                    assertEquals(parent.getChild(0).getChild(0).getType(), 9);
                assertEquals(parent.getChild(1).getChildrenCount(), 0);
                assertEquals(parent.getChild(1).getText(), "t1-2");
                assertEquals(parent.getChild(1).getType(), 0);
                assertEquals(parent.getChild(2).getChildrenCount(), 1);
                assertEquals(parent.getChild(2).getText(), "t2");
                assertEquals(parent.getChild(2).getType(), 0);
                    assertEquals(parent.getChild(2).getChild(0).getChildrenCount(), 0);
                    assertEquals(parent.getChild(2).getChild(0).getText(), "t2-1");
                    assertEquals(parent.getChild(2).getChild(0).getType(), 11);
                assertEquals(parent.getChild(3).getChildrenCount(), 1);
                assertEquals(parent.getChild(3).getText(), "t3");
                assertEquals(parent.getChild(3).getType(), 0);
                    assertEquals(parent.getChild(3).getChild(0).getChildrenCount(), 0);
                    assertEquals(parent.getChild(3).getChild(0).getText(), "t3-1");
                    assertEquals(parent.getChild(3).getChild(0).getType(), 2);

            // After each redo nothing is left to redo, so the next pass starts from the same state
            // as the first.
            assertEquals(opList.canUndo(), true);
            assertEquals(opList.canRedo(), false);
            assertEquals(opList.canRepeat(), false);
        }
        
        // reset(true) is expected to empty the history, including the text and type ops, so all
        // three flags read false.
        opList.reset(true);
        
        assertEquals(opList.canUndo(), false);
        assertEquals(opList.canRedo(), false);
        assertEquals(opList.canRepeat(), false);
    }
}
