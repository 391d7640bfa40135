/*
 * Runs MoveUpNodeOp through an OperationList on three tree shapes: a plain swap of two root
 * children, and two cases where the first child of a nested node is lifted out to its parent's
 * level. Each test checks isMovable, then executes the move, undoes it and redoes it. After every
 * step it asserts the full tree shape and the list's undo, redo and repeat flags. It ends with
 * reset(true), after which all three flags are false. The second and third tests build their trees
 * with CreateNodeOp and MoveRightNodeOp on the same list, so those earlier steps stay in its
 * history.
 */
package jp.drarelor.treeeditor.op;

import jp.drarelor.tarp.desktop.op.OperationList;
import jp.drarelor.treeeditor.TreeNode;

import junit.framework.TestCase;

/**
 * {@link MoveUpNodeOp} 用テストクラス。
 *
 */
public class MoveUpNodeOpTest extends TestCase {

  /**
   * Here the root holds "1" and "2", and "2" holds "2-1". Moving "2" up swaps it with "1" and
   * carries "2-1" along with it.
   */
  public void testSimple01() {
    OperationList opList = new OperationList();

    /*
     * 構成
     *
     *  root
     *  + 1
     *  + 2
     *    + 2-1
     */
    TreeNode parent = new TreeNode("root");
    TreeNode target1 = new TreeNode("1");
    parent.add(target1);
    TreeNode target2 = new TreeNode("2");
    parent.add(target2);
    TreeNode target2_1 = new TreeNode("2-1");
    target2.add(target2_1);

    // These baseline asserts fix the starting shape, so that later mismatches point at the move
    // and not at the setup.
    assertEquals(parent.getChildrenCount(), 2);
    assertEquals(parent.getText(), "root");
    assertEquals(parent.getChild(0).getChildrenCount(), 0);
    assertEquals(parent.getChild(0).getText(), "1");
    assertEquals(parent.getChild(1).getChildrenCount(), 1);
    assertEquals(parent.getChild(1).getText(), "2");
    assertEquals(parent.getChild(1).getChild(0).getChildrenCount(), 0);
    assertEquals(parent.getChild(1).getChild(0).getText(), "2-1");

    // The root itself and its first child "1" are rejected. "2" passes because it is at index 1,
    // and "2-1" passes even at index 0 because its parent "2" has a parent.
    assertFalse(MoveUpNodeOp.isMovable(CreateNodeOpTest.createModel(parent), parent));
    assertFalse(MoveUpNodeOp.isMovable(CreateNodeOpTest.createModel(parent), parent.getChild(0)));
    assertTrue(MoveUpNodeOp.isMovable(CreateNodeOpTest.createModel(parent), parent.getChild(1)));
    assertTrue(MoveUpNodeOp.isMovable(CreateNodeOpTest.createModel(parent), parent.getChild(1).getChild(0)));

    //////// 上に移動
    MoveUpNodeOp op;

    // The panel wraps the same root object, so the move edits parent in place and the asserts
    // below can read the result straight from it.
    op = new MoveUpNodeOp(CreateNodeOpTest.createPanel(parent), parent.getChild(1));
    assertEquals(op.canRepeat(), false);
    // The op runs through the list rather than by calling executeDo, so that it is recorded for
    // undo and redo.
    opList.execute(op);

    // After the move, "2" is at index 0 with "2-1" still beneath it, and "1" has dropped to index
    // 1.
    assertEquals(parent.getChildrenCount(), 2);
    assertEquals(parent.getText(), "root");
    assertEquals(parent.getChild(0).getChildrenCount(), 1);
    assertEquals(parent.getChild(0).getText(), "2");
    assertEquals(parent.getChild(0).getChild(0).getChildrenCount(), 0);
    assertEquals(parent.getChild(0).getChild(0).getText(), "2-1");
    assertEquals(parent.getChild(1).getChildrenCount(), 0);
    assertEquals(parent.getChild(1).getText(), "1");


    // The move is the only entry in this list, so undo becomes available, there is nothing to
    // redo, and repeat stays off.
    assertEquals(opList.canUndo(), true);
    assertEquals(opList.canRedo(), false);
    assertEquals(opList.canRepeat(), false);

    //////// 戻す
    opList.undo();

    // Undo puts "1" back at index 0 and "2", with its child, back at index 1.
    assertEquals(parent.getChildrenCount(), 2);
    assertEquals(parent.getText(), "root");
    assertEquals(parent.getChild(0).getChildrenCount(), 0);
    assertEquals(parent.getChild(0).getText(), "1");
    assertEquals(parent.getChild(1).getChildrenCount(), 1);
    assertEquals(parent.getChild(1).getText(), "2");
    assertEquals(parent.getChild(1).getChild(0).getChildrenCount(), 0);
    assertEquals(parent.getChild(1).getChild(0).getText(), "2-1");

    // Undoing the only entry leaves nothing further to undo and exactly one step to redo.
    assertEquals(opList.canUndo(), false);
    assertEquals(opList.canRedo(), true);
    assertEquals(opList.canRepeat(), false);

    //////// やり直し
    opList.redo();

    // Redo gives the same swapped shape as the first run.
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

    //////// 保存
    opList.reset(true);

    //////// チェック
    assertEquals(opList.canUndo(), false);
    // Like canUndo just above, redo and repeat are also off after reset(true) clears the history.
    assertEquals(opList.canRedo(), false);
    assertEquals(opList.canRepeat(), false);
  }

  /**
   * t1-0 is the first child of t1, and t1 has an older sibling t0. Moving t1-0 up must lift it out
   * of t1, because it has no sibling above it inside t1.
   */
  public void testSimple02() {
    OperationList opList = new OperationList();

    /*
     * 入れ替えテスト1
     * ・1つ上の兄弟がいるノードの先頭の子ノードを移動
     *
     *    root
     *    + t0
     *    + t1
     *      + t1-0
     *      + t1-1
     *      + t1-2
     */
    TreeNode parent = new TreeNode();
    // target becomes the root's only child. The first CreateNodeOp works from it, and it is later
    // named t0.
    TreeNode target = new TreeNode();
    parent.add(target);

    assertEquals(parent.getChildrenCount(), 1);
    assertEquals(target.getChildrenCount(), 0);

    // The four creations are given root indices 0 to 3 in turn, and they grow the flat row of
    // children that the right moves below regroup.
    opList.execute(new CreateNodeOp(CreateNodeOpTest.createPanel(parent),
        parent.getChild(0), 0, parent.getNodeType()));
    opList.execute(new CreateNodeOp(CreateNodeOpTest.createPanel(parent),
        parent.getChild(1), 0, parent.getNodeType()));
    opList.execute(new CreateNodeOp(CreateNodeOpTest.createPanel(parent),
        parent.getChild(2), 0, parent.getNodeType()));
    opList.execute(new CreateNodeOp(CreateNodeOpTest.createPanel(parent),
        parent.getChild(3), 0, parent.getNodeType()));
    // Each right move acts on whatever node sits at root index 2 at that moment. The asserts below
    // show that the result is two root children, the second of which holds three.
    opList.execute(new MoveRightNodeOp(CreateNodeOpTest.createPanel(parent), parent.getChild(2)));
    opList.execute(new MoveRightNodeOp(CreateNodeOpTest.createPanel(parent), parent.getChild(2)));
    opList.execute(new MoveRightNodeOp(CreateNodeOpTest.createPanel(parent), parent.getChild(2)));

    // These texts are set directly, not through operations, so they are not in the undo history.
    // They exist only so that the asserts can name nodes.
    parent.getChild(0).setText("t0");
    parent.getChild(1).setText("t1");
    parent.getChild(1).getChild(0).setText("t1-0");
    parent.getChild(1).getChild(1).setText("t1-1");
    parent.getChild(1).getChild(2).setText("t1-2");

    assertEquals(parent.getChildrenCount(), 2);
    // The root and target (t0, the first root child) are rejected. All three children of t1 pass,
    // t1-0 included at index 0, because t1 has a parent.
    assertFalse(MoveUpNodeOp.isMovable(CreateNodeOpTest.createModel(parent), parent));
    assertFalse(MoveUpNodeOp.isMovable(CreateNodeOpTest.createModel(parent), target));
    assertTrue (MoveUpNodeOp.isMovable(CreateNodeOpTest.createModel(parent), parent.getChild(1).getChild(0)));
    assertTrue (MoveUpNodeOp.isMovable(CreateNodeOpTest.createModel(parent), parent.getChild(1).getChild(1)));
    assertTrue (MoveUpNodeOp.isMovable(CreateNodeOpTest.createModel(parent), parent.getChild(1).getChild(2)));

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

    //////// 上に移動
    MoveUpNodeOp op = new MoveUpNodeOp(CreateNodeOpTest.createPanel(parent),
        parent.getChild(1).getChild(0));
    assertEquals(op.canRepeat(), false);
    // The shape changes from root [t0, t1] to root [t0, t1-0, t1]. t1-0 lands at index 1, just
    // ahead of its old parent, and t1 keeps t1-1 and t1-2 at indices 0 and 1.
    opList.execute(op);

    assertEquals(parent.getChildrenCount(), 3);
    assertEquals(parent.getChild(0).getChildrenCount(), 0);
    assertEquals(parent.getChild(0).getText(), "t0");
    assertEquals(parent.getChild(1).getChildrenCount(), 0);
    assertEquals(parent.getChild(1).getText(), "t1-0");
    assertEquals(parent.getChild(2).getChildrenCount(), 2);
    assertEquals(parent.getChild(2).getText(), "t1");
    assertEquals(parent.getChild(2).getChild(0).getChildrenCount(), 0);
    assertEquals(parent.getChild(2).getChild(0).getText(), "t1-1");
    assertEquals(parent.getChild(2).getChild(1).getChildrenCount(), 0);
    assertEquals(parent.getChild(2).getChild(1).getText(), "t1-2");

    // The flags here are the same as in the first test, since the newest entry is this move.
    assertEquals(opList.canUndo(), true);
    assertEquals(opList.canRedo(), false);
    assertEquals(opList.canRepeat(), false);

    //////// 「戻す」チェック
    opList.undo();

    // Undo pulls t1-0 back into t1 at index 0 and returns the root to two children.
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

    // Unlike the first test, canUndo stays true here, because the creations and right moves run
    // earlier on this list are still in its history.
    assertEquals(opList.canUndo(), true);
    assertEquals(opList.canRedo(), true);
    assertEquals(opList.canRepeat(), false);

    //////// 「やり直し」チェック
    opList.redo();

    // Redo lifts t1-0 out again, giving the same three-child root as the first run.
    assertEquals(parent.getChildrenCount(), 3);
    assertEquals(parent.getChild(0).getChildrenCount(), 0);
    assertEquals(parent.getChild(0).getText(), "t0");
    assertEquals(parent.getChild(1).getChildrenCount(), 0);
    assertEquals(parent.getChild(1).getText(), "t1-0");
    assertEquals(parent.getChild(2).getChildrenCount(), 2);
    assertEquals(parent.getChild(2).getText(), "t1");
    assertEquals(parent.getChild(2).getChild(0).getChildrenCount(), 0);
    assertEquals(parent.getChild(2).getChild(0).getText(), "t1-1");
    assertEquals(parent.getChild(2).getChild(1).getChildrenCount(), 0);
    assertEquals(parent.getChild(2).getChild(1).getText(), "t1-2");

    assertEquals(opList.canUndo(), true);
    assertEquals(opList.canRedo(), false);
    assertEquals(opList.canRepeat(), false);

    //////// 保存
    opList.reset(true);

    //////// チェック
    assertEquals(opList.canUndo(), false);
    // reset(true) also clears redo and repeat, so the list keeps none of the construction steps
    // either.
    assertEquals(opList.canRedo(), false);
    assertEquals(opList.canRepeat(), false);
  }

  /**
   * t0-0 is the first child of t0, which is itself the first child of the root. This is the nested
   * case that isMovable still allows.
   */
  public void testSimple03() {
    OperationList opList = new OperationList();

    /*
     * 入れ替えテスト2
     * ・根ノードの先頭の子ノードの、その先頭の子ノードを移動
     *
     *     root
     *     + t0
     *       + t0-0
     *     + t1
     *       + t1-0
     *       + t1-1
     */
    TreeNode parent = new TreeNode();
    TreeNode target = new TreeNode();
    parent.add(target);

    assertEquals(parent.getChildrenCount(), 1);
    assertEquals(target.getChildrenCount(), 0);

    // These are the same four creations as in the previous test, giving one flat row of root
    // children.
    opList.execute(new CreateNodeOp(CreateNodeOpTest.createPanel(parent),
        parent.getChild(0), 0, parent.getNodeType()));
    opList.execute(new CreateNodeOp(CreateNodeOpTest.createPanel(parent),
        parent.getChild(1), 0, parent.getNodeType()));
    opList.execute(new CreateNodeOp(CreateNodeOpTest.createPanel(parent),
        parent.getChild(2), 0, parent.getNodeType()));
    opList.execute(new CreateNodeOp(CreateNodeOpTest.createPanel(parent),
        parent.getChild(3), 0, parent.getNodeType()));
    // The first right move acts on root index 1 and the next two act on index 2. As the asserts
    // below confirm, this leaves t0 holding one child and t1 holding two.
    opList.execute(new MoveRightNodeOp(CreateNodeOpTest.createPanel(parent), parent.getChild(1)));
    opList.execute(new MoveRightNodeOp(CreateNodeOpTest.createPanel(parent), parent.getChild(2)));
    opList.execute(new MoveRightNodeOp(CreateNodeOpTest.createPanel(parent), parent.getChild(2)));

    // The names are set directly and are not undoable. They let the asserts identify each node.
    parent.getChild(0).setText("t0");
    parent.getChild(0).getChild(0).setText("t0-0");
    parent.getChild(1).setText("t1");
    parent.getChild(1).getChild(0).setText("t1-0");
    parent.getChild(1).getChild(1).setText("t1-1");

    assertEquals(parent.getChildrenCount(), 2);
    // The root and t0 are rejected. t0-0 passes even though both it and t0 sit at index 0, because
    // rejection needs the parent to have no parent of its own. t1 passes at index 1.
    assertFalse(MoveUpNodeOp.isMovable(CreateNodeOpTest.createModel(parent), parent));
    assertFalse(MoveUpNodeOp.isMovable(CreateNodeOpTest.createModel(parent), parent.getChild(0)));
    assertTrue (MoveUpNodeOp.isMovable(CreateNodeOpTest.createModel(parent), parent.getChild(0).getChild(0)));
    assertTrue (MoveUpNodeOp.isMovable(CreateNodeOpTest.createModel(parent), parent.getChild(1)));
    assertTrue (MoveUpNodeOp.isMovable(CreateNodeOpTest.createModel(parent), parent.getChild(1).getChild(0)));
    assertTrue (MoveUpNodeOp.isMovable(CreateNodeOpTest.createModel(parent), parent.getChild(1).getChild(1)));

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

    //////// 上に移動
    MoveUpNodeOp op = new MoveUpNodeOp(CreateNodeOpTest.createPanel(parent),
        parent.getChild(0).getChild(0));
    assertEquals(op.canRepeat(), false);
    // The shape changes from root [t0, t1] to root [t0-0, t0, t1]. t0-0 leaves t0 and goes ahead
    // of it, t0 is left with no children, and t1 is untouched.
    opList.execute(op);

    assertEquals(parent.getChildrenCount(), 3);
    assertEquals(parent.getChild(0).getChildrenCount(), 0);
    assertEquals(parent.getChild(0).getText(), "t0-0");
    assertEquals(parent.getChild(1).getChildrenCount(), 0);
    assertEquals(parent.getChild(1).getText(), "t0");
    assertEquals(parent.getChild(2).getChildrenCount(), 2);
    assertEquals(parent.getChild(2).getText(), "t1");
    assertEquals(parent.getChild(2).getChild(0).getChildrenCount(), 0);
    assertEquals(parent.getChild(2).getChild(0).getText(), "t1-0");
    assertEquals(parent.getChild(2).getChild(1).getChildrenCount(), 0);
    assertEquals(parent.getChild(2).getChild(1).getText(), "t1-1");

    assertEquals(opList.canUndo(), true);
    assertEquals(opList.canRedo(), false);
    assertEquals(opList.canRepeat(), false);

    //////// 「戻す」チェック
    opList.undo();

    // Undo puts t0-0 back as t0's only child and restores the two-child root.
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

    // Undo is still possible because the building steps remain below this move in the list's
    // history.
    assertEquals(opList.canUndo(), true);
    assertEquals(opList.canRedo(), true);
    assertEquals(opList.canRepeat(), false);

    //////// 「やり直し」チェック
    opList.redo();

    // Redo gives the same three-child root as the first run.
    assertEquals(parent.getChildrenCount(), 3);
    assertEquals(parent.getChild(0).getChildrenCount(), 0);
    assertEquals(parent.getChild(0).getText(), "t0-0");
    assertEquals(parent.getChild(1).getChildrenCount(), 0);
    assertEquals(parent.getChild(1).getText(), "t0");
    assertEquals(parent.getChild(2).getChildrenCount(), 2);
    assertEquals(parent.getChild(2).getText(), "t1");
    assertEquals(parent.getChild(2).getChild(0).getChildrenCount(), 0);
    assertEquals(parent.getChild(2).getChild(0).getText(), "t1-0");
    assertEquals(parent.getChild(2).getChild(1).getChildrenCount(), 0);
    assertEquals(parent.getChild(2).getChild(1).getText(), "t1-1");

    assertEquals(opList.canUndo(), true);
    assertEquals(opList.canRedo(), false);
    assertEquals(opList.canRepeat(), false);

    //////// 保存
    opList.reset(true);

    //////// チェック
    assertEquals(opList.canUndo(), false);
    // reset(true) clears the history, so redo and repeat are off along with undo.
    assertEquals(opList.canRedo(), false);
    assertEquals(opList.canRepeat(), false);
  }

}
