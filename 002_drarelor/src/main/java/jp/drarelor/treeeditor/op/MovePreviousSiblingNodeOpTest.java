/*
 * JUnit 3 tests for MovePreviousSiblingNodeOp, run through an OperationList. Each test builds a
 * small tree, checks isMovable on its nodes, executes the operation, then undoes, redoes and
 * resets. After every step it asserts the full tree shape and the list's undo, redo and repeat
 * flags. testSimple01 builds its tree with direct add calls. testSimple02 and testSimple03 build
 * theirs with CreateNodeOp and MoveRightNodeOp on the same list, so those setup operations stay in
 * the undo history alongside the tested move.
 */
package jp.drarelor.treeeditor.op;

import jp.drarelor.tarp.desktop.op.OperationList;
import jp.drarelor.treeeditor.TreeNode;

import junit.framework.TestCase;

public class MovePreviousSiblingNodeOpTest extends TestCase {

    // 基本機能のテスト
    public void testSimple01() {
        // The list starts with no history, so once the single operation below is undone there is
        // nothing left to undo.
        OperationList opList = new OperationList();

        // The root gets two children: "1" is the immovable case and "2" the movable one.
        TreeNode parent = new TreeNode("root");
        // /root
        //   1
        //   2
        //     2-1

        TreeNode target1 = new TreeNode("1");
        parent.add(target1);

        TreeNode target2 = new TreeNode("2");
        parent.add(target2);

        TreeNode target2_1 = new TreeNode("2-1");
        // 2-1 hangs under 2, so the move must carry this child along with its parent.
        target2.add(target2_1);

        // Baseline shape before any operation; the undo result is later checked against exactly
        // this layout.
        assertEquals(parent.getChildrenCount(), 2);
        assertEquals(parent.getText(), "root");
        assertEquals(parent.getChild(0).getChildrenCount(), 0);
        assertEquals(parent.getChild(0).getText(), "1");
        assertEquals(parent.getChild(1).getChildrenCount(), 1);
        assertEquals(parent.getChild(1).getText(), "2");
        assertEquals(parent.getChild(1).getChild(0).getChildrenCount(), 0);
        assertEquals(parent.getChild(1).getChild(0).getText(), "2-1");

        // root は移動不能
        assertFalse(MovePreviousSiblingNodeOp.isMovable(
                CreateNodeOpTest.createModel(parent), parent));

        // 1 は前に兄弟ノードが無いため移動不能
        assertFalse(MovePreviousSiblingNodeOp.isMovable(
                CreateNodeOpTest.createModel(parent), parent.getChild(0)));
        // 2 は移動可能
        assertTrue(MovePreviousSiblingNodeOp.isMovable(
                CreateNodeOpTest.createModel(parent), parent.getChild(1)));
        // 2-1 は前に兄弟ノードが無いため移動不能
        assertFalse(MovePreviousSiblingNodeOp.isMovable(
                CreateNodeOpTest.createModel(parent), parent.getChild(1).getChild(0)));


        // Targets node 2 at index 1, the only root child that has a previous sibling.
        MovePreviousSiblingNodeOp op1 = new MovePreviousSiblingNodeOp(
                CreateNodeOpTest.createPanel(parent), parent.getChild(1));

        // 繰り返し不能
        assertEquals(op1.canRepeat(), false);

        // Swapping index 1 with index 0 puts 2 first and 1 second.
        opList.execute(op1);
        // /root
        //   2
        //     2-1
        //   1

        // 実行
        assertEquals(parent.getChildrenCount(), 2);
        assertEquals(parent.getText(), "root");
        assertEquals(parent.getChild(0).getChildrenCount(), 1);
        assertEquals(parent.getChild(0).getText(), "2");
        // 2-1 is still under 2, showing that the whole subtree moved and not just the node.
        assertEquals(parent.getChild(0).getChild(0).getChildrenCount(), 0);
        assertEquals(parent.getChild(0).getChild(0).getText(), "2-1");
        assertEquals(parent.getChild(1).getChildrenCount(), 0);
        assertEquals(parent.getChild(1).getText(), "1");

        // The list now holds one executed operation, so it can undo; nothing has been undone yet,
        // so it cannot redo; repeat stays false as for op1 itself.
        assertEquals(opList.canUndo(), true);
        assertEquals(opList.canRedo(), false);
        assertEquals(opList.canRepeat(), false);

        // Undo
        opList.undo();
        // /root
        //   1
        //   2
        //     2-1

        assertEquals(parent.getChildrenCount(), 2);
        assertEquals(parent.getText(), "root");
        assertEquals(parent.getChild(0).getChildrenCount(), 0);
        assertEquals(parent.getChild(0).getText(), "1");
        assertEquals(parent.getChild(1).getChildrenCount(), 1);
        assertEquals(parent.getChild(1).getText(), "2");
        assertEquals(parent.getChild(1).getChild(0).getChildrenCount(), 0);
        assertEquals(parent.getChild(1).getChild(0).getText(), "2-1");

        // With the only operation undone, the list can no longer undo but can redo it.
        assertEquals(opList.canUndo(), false);
        assertEquals(opList.canRedo(), true);
        assertEquals(opList.canRepeat(), false);

        // Redo
        opList.redo();
        // /root
        //   2
        //     2-1
        //   1

        assertEquals(parent.getChildrenCount(), 2);
        // Redo runs executeDo again, which finds node 2 from the stored path at its restored index
        // 1, giving the same order as the first run.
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

        // Reset
        opList.reset(true);
        // reset(true) empties the history, so all three flags are false afterwards.
        assertEquals(opList.canUndo(), false);
        assertEquals(opList.canRedo(), false);
        assertEquals(opList.canRepeat(), false);
    }

    // 基本機能のテスト
    public void testSimple02() {
        // The same list records the setup operations below, so they stay undoable after the tested
        // move.
        OperationList opList = new OperationList();

        // /t0
        // /t1
        //   t1-0
        //   t1-1
        //   t1-2

        TreeNode parent = new TreeNode();

        // The first root child; the CreateNodeOp calls below start from it.
        TreeNode target = new TreeNode();
        parent.add(target);
        assertEquals(parent.getChildrenCount(), 1);
        assertEquals(target.getChildrenCount(), 0);

        // The four CreateNodeOp calls each add one node at root level, taking root from 1 child to
        // 5. The count of 2 after three moves confirms this: 5 - 3 = 2.
        opList.execute(new CreateNodeOp(CreateNodeOpTest.createPanel(parent),
                parent.getChild(0), 0, parent.getNodeType()));
        opList.execute(new CreateNodeOp(CreateNodeOpTest.createPanel(parent),
                parent.getChild(1), 0, parent.getNodeType()));
        opList.execute(new CreateNodeOp(CreateNodeOpTest.createPanel(parent),
                parent.getChild(2), 0, parent.getNodeType()));
        opList.execute(new CreateNodeOp(CreateNodeOpTest.createPanel(parent),
                parent.getChild(3), 0, parent.getNodeType()));

        // Moves root child 2 under child 1, leaving 4 root children.
        opList.execute(new MoveRightNodeOp(
                CreateNodeOpTest.createPanel(parent), parent.getChild(2)));

        // Index 2 now holds the node that was at index 3, which joins the same parent and leaves 3
        // root children.
        opList.execute(new MoveRightNodeOp(
                CreateNodeOpTest.createPanel(parent), parent.getChild(2)));

        // The last root node joins as well, giving the future t1 three children and root two.
        opList.execute(new MoveRightNodeOp(
                CreateNodeOpTest.createPanel(parent), parent.getChild(2)));
        // Texts are set only after the moves, so the assertions can name each node by its final
        // place.
        parent.getChild(0).setText("t0");
        parent.getChild(1).setText("t1");
        parent.getChild(1).getChild(0).setText("t1-0");
        parent.getChild(1).getChild(1).setText("t1-1");
        parent.getChild(1).getChild(2).setText("t1-2");

        // 5 root nodes minus 3 moved under t1 leaves 2.
        assertEquals(parent.getChildrenCount(), 2);

        // root は移動不能
        assertFalse(MovePreviousSiblingNodeOp.isMovable(
                CreateNodeOpTest.createModel(parent), parent));
        // t0 は前に兄弟ノードが無いため移動不能
        assertFalse(MovePreviousSiblingNodeOp.isMovable(
                CreateNodeOpTest.createModel(parent), target));

        // t1 は移動可能
        assertTrue(MovePreviousSiblingNodeOp.isMovable(
                CreateNodeOpTest.createModel(parent), parent.getChild(1)));
        // t1-0 は前に兄弟ノードが無いため移動不能
        assertFalse(MovePreviousSiblingNodeOp.isMovable(
                CreateNodeOpTest.createModel(parent), parent.getChild(1).getChild(0)));
        // t1-1 は移動可能
        assertTrue(MovePreviousSiblingNodeOp.isMovable(
                CreateNodeOpTest.createModel(parent), parent.getChild(1).getChild(1)));
        // t1-2 は移動可能
        assertTrue(MovePreviousSiblingNodeOp.isMovable(
                CreateNodeOpTest.createModel(parent), parent.getChild(1).getChild(2)));

        // Tree shape before the tested move.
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


        // Targets t1-2 at index 2 of t1, showing the move works below root level.
        MovePreviousSiblingNodeOp op1 = new MovePreviousSiblingNodeOp(
                CreateNodeOpTest.createPanel(parent), parent.getChild(1).getChild(2));

        // 繰り返し不能
        assertEquals(op1.canRepeat(), false);

        // t1-2 swaps with t1-1, so t1's children read t1-0, t1-2, t1-1 and the root level is
        // untouched.
        opList.execute(op1);
        // /t0
        // /t1
        //   t1-0
        //   t1-2
        //   t1-1

        // 実行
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
        assertEquals(parent.getChild(1).getChild(2).getText(), "t1-1");

        // The creates and moves made before op1 are in the history too.
        assertEquals(opList.canUndo(), true);
        assertEquals(opList.canRedo(), false);
        assertEquals(opList.canRepeat(), false);

        // Undo
        opList.undo();
        // /t0
        // /t1
        //   t1-0
        //   t1-1
        //   t1-2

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

        // Unlike testSimple01, canUndo stays true after the undo because the setup operations are
        // still in the list.
        assertEquals(opList.canUndo(), true);
        assertEquals(opList.canRedo(), true);
        assertEquals(opList.canRepeat(), false);

        // Redo
        opList.redo();
        // /t0
        // /t1
        //   t1-0
        //   t1-2
        //   t1-1

        assertEquals(parent.getChildrenCount(), 2);
        // Redo again puts t1-2 before t1-1.
        assertEquals(parent.getChild(0).getChildrenCount(), 0);
        assertEquals(parent.getChild(0).getText(), "t0");
        assertEquals(parent.getChild(1).getChildrenCount(), 3);
        assertEquals(parent.getChild(1).getText(), "t1");
        assertEquals(parent.getChild(1).getChild(0).getChildrenCount(), 0);
        assertEquals(parent.getChild(1).getChild(0).getText(), "t1-0");
        assertEquals(parent.getChild(1).getChild(1).getChildrenCount(), 0);
        assertEquals(parent.getChild(1).getChild(1).getText(), "t1-2");
        assertEquals(parent.getChild(1).getChild(2).getChildrenCount(), 0);
        assertEquals(parent.getChild(1).getChild(2).getText(), "t1-1");

        assertEquals(opList.canUndo(), true);
        assertEquals(opList.canRedo(), false);
        assertEquals(opList.canRepeat(), false);

        // Reset
        opList.reset(true);
        // reset(true) clears the setup operations as well as op1.
        assertEquals(opList.canUndo(), false);
        assertEquals(opList.canRedo(), false);
        assertEquals(opList.canRepeat(), false);
    }

    // 基本機能のテスト
    public void testSimple03() {
        // Uses the same setup method as testSimple02 but different MoveRightNodeOp targets, so
        // both root children end up with children of their own.
        OperationList opList = new OperationList();

        // /t0
        //   t0-0
        // /t1
        //   t1-0
        //   t1-1

        TreeNode parent = new TreeNode();

        TreeNode target = new TreeNode();
        parent.add(target);
        assertEquals(parent.getChildrenCount(), 1);
        assertEquals(target.getChildrenCount(), 0);

        // As before, four creates leave root with 5 children.
        opList.execute(new CreateNodeOp(CreateNodeOpTest.createPanel(parent),
                parent.getChild(0), 0, parent.getNodeType()));
        opList.execute(new CreateNodeOp(CreateNodeOpTest.createPanel(parent),
                parent.getChild(1), 0, parent.getNodeType()));
        opList.execute(new CreateNodeOp(CreateNodeOpTest.createPanel(parent),
                parent.getChild(2), 0, parent.getNodeType()));
        opList.execute(new CreateNodeOp(CreateNodeOpTest.createPanel(parent),
                parent.getChild(3), 0, parent.getNodeType()));

        // Moves child 1 under child 0, which becomes t0 with t0-0.
        opList.execute(new MoveRightNodeOp(
                CreateNodeOpTest.createPanel(parent), parent.getChild(1)));

        // Root now has 4 children; the node at index 2 moves under the one at index 1, the future
        // t1.
        opList.execute(new MoveRightNodeOp(
                CreateNodeOpTest.createPanel(parent), parent.getChild(2)));

        // The next node at index 2 joins t1 too, leaving t1 with two children and root with two.
        opList.execute(new MoveRightNodeOp(
                CreateNodeOpTest.createPanel(parent), parent.getChild(2)));
        parent.getChild(0).setText("t0");
        parent.getChild(0).getChild(0).setText("t0-0");
        parent.getChild(1).setText("t1");
        parent.getChild(1).getChild(0).setText("t1-0");
        parent.getChild(1).getChild(1).setText("t1-1");

        assertEquals(parent.getChildrenCount(), 2);

        // root は移動不能
        assertFalse(MovePreviousSiblingNodeOp.isMovable(
                CreateNodeOpTest.createModel(parent), parent));
        // t0 は前に兄弟ノードが無いため移動不能
        assertFalse(MovePreviousSiblingNodeOp.isMovable(
                CreateNodeOpTest.createModel(parent), parent.getChild(0)));
        // t1 は移動可能
        assertTrue(MovePreviousSiblingNodeOp.isMovable(
                CreateNodeOpTest.createModel(parent), parent.getChild(1)));
        // t0-0 は前に兄弟ノードが無いため移動不能
        assertFalse(MovePreviousSiblingNodeOp.isMovable(
                CreateNodeOpTest.createModel(parent), parent.getChild(0).getChild(0)));

        // t1 は移動可能
        assertTrue(MovePreviousSiblingNodeOp.isMovable(
                CreateNodeOpTest.createModel(parent), parent.getChild(1)));
        // t1-0 は前に兄弟ノードが無いため移動不能
        assertFalse(MovePreviousSiblingNodeOp.isMovable(
                CreateNodeOpTest.createModel(parent), parent.getChild(1).getChild(0)));
        // t1-1 は移動可能
        assertTrue(MovePreviousSiblingNodeOp.isMovable(
                CreateNodeOpTest.createModel(parent), parent.getChild(1).getChild(1)));


        // t0 and its single child are checked before the move so that later checks can show the
        // move leaves them alone.
        assertEquals(parent.getChildrenCount(), 2);
        assertEquals(parent.getChild(0).getChildrenCount(), 1);
        assertEquals(parent.getChild(0).getText(), "t0");
        assertEquals(parent.getChild(0).getChild(0).getChildrenCount(), 0);
        assertEquals(parent.getChild(0).getChild(0).getText(), "t0-0");
        assertEquals(parent.getChild(1).getChildrenCount(), 2);
        assertEquals(parent.getChild(1).getText(), "t1");
        assertEquals(parent.getChild(1).getChild(0).getChildrenCount(), 0);
        assertEquals(parent.getChild(1).getChild(0).getText(), "t1-0");
        assertEquals(parent.getChild(1).getChild(1).getChildrenCount(), 0);
        assertEquals(parent.getChild(1).getChild(1).getText(), "t1-1");

        // Targets t1-1, the last of t1's two children.
        MovePreviousSiblingNodeOp op1 = new MovePreviousSiblingNodeOp(
                CreateNodeOpTest.createPanel(parent), parent.getChild(1).getChild(1));

        // 繰り返し不能
        assertEquals(op1.canRepeat(), false);

        // t1-1 moves to index 0 and t1-0 to index 1; t0's subtree is unchanged.
        opList.execute(op1);
        // /t0
        //   t0-0
        // /t1
        //   t1-1
        //   t1-0

        // 実行
        assertEquals(parent.getChildrenCount(), 2);
        assertEquals(parent.getChild(0).getChildrenCount(), 1);
        assertEquals(parent.getChild(0).getText(), "t0");
        assertEquals(parent.getChild(0).getChild(0).getChildrenCount(), 0);
        assertEquals(parent.getChild(0).getChild(0).getText(), "t0-0");
        assertEquals(parent.getChild(1).getChildrenCount(), 2);
        assertEquals(parent.getChild(1).getText(), "t1");
        assertEquals(parent.getChild(1).getChild(0).getChildrenCount(), 0);
        assertEquals(parent.getChild(1).getChild(0).getText(), "t1-1");
        assertEquals(parent.getChild(1).getChild(1).getChildrenCount(), 0);
        assertEquals(parent.getChild(1).getChild(1).getText(), "t1-0");

        assertEquals(opList.canUndo(), true);
        assertEquals(opList.canRedo(), false);
        assertEquals(opList.canRepeat(), false);

        // Undo
        opList.undo();
        // /t0
        //   t0-0
        // /t1
        //   t1-0
        //   t1-1

        assertEquals(parent.getChildrenCount(), 2);
        assertEquals(parent.getChild(0).getChildrenCount(), 1);
        assertEquals(parent.getChild(0).getText(), "t0");
        assertEquals(parent.getChild(0).getChild(0).getChildrenCount(), 0);
        assertEquals(parent.getChild(0).getChild(0).getText(), "t0-0");
        assertEquals(parent.getChild(1).getChildrenCount(), 2);
        assertEquals(parent.getChild(1).getText(), "t1");
        assertEquals(parent.getChild(1).getChild(0).getChildrenCount(), 0);
        assertEquals(parent.getChild(1).getChild(0).getText(), "t1-0");
        assertEquals(parent.getChild(1).getChild(1).getChildrenCount(), 0);
        assertEquals(parent.getChild(1).getChild(1).getText(), "t1-1");

        // The earlier setup operations keep canUndo true after the undo.
        assertEquals(opList.canUndo(), true);
        assertEquals(opList.canRedo(), true);
        assertEquals(opList.canRepeat(), false);

        // Redo
        opList.redo();
        // /t0
        //   t0-0
        // /t1
        //   t1-1
        //   t1-0

        assertEquals(parent.getChildrenCount(), 2);
        // t0 is checked again after redo to show the move stays inside t1.
        assertEquals(parent.getChild(0).getChildrenCount(), 1);
        assertEquals(parent.getChild(0).getText(), "t0");
        assertEquals(parent.getChild(0).getChild(0).getChildrenCount(), 0);
        assertEquals(parent.getChild(0).getChild(0).getText(), "t0-0");
        assertEquals(parent.getChild(1).getChildrenCount(), 2);
        assertEquals(parent.getChild(1).getText(), "t1");
        assertEquals(parent.getChild(1).getChild(0).getChildrenCount(), 0);
        assertEquals(parent.getChild(1).getChild(0).getText(), "t1-1");
        assertEquals(parent.getChild(1).getChild(1).getChildrenCount(), 0);
        assertEquals(parent.getChild(1).getChild(1).getText(), "t1-0");

        assertEquals(opList.canUndo(), true);
        assertEquals(opList.canRedo(), false);
        assertEquals(opList.canRepeat(), false);

        // Reset
        opList.reset(true);
        // Reset leaves no history at all.
        assertEquals(opList.canUndo(), false);
        assertEquals(opList.canRedo(), false);
        assertEquals(opList.canRepeat(), false);
    }
}
