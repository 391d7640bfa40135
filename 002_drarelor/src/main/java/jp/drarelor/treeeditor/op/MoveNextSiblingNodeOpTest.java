/*
 * Unit tests for MoveNextSiblingNodeOp, built on TreeNode trees and an OperationList. Each test
 * builds a tree, checks isMovable on its nodes, and runs the operation through the list. It then
 * checks the exact child order and child counts after execute, undo and redo, along with the
 * list's undo, redo and repeat flags, and ends with reset(true). The three trees grow in shape:
 * two root children where the second has a child, three leaf siblings under one node, and two
 * siblings where the moved one carries its own child.
 */
package jp.drarelor.treeeditor.op;

import jp.drarelor.tarp.desktop.op.OperationList;
import jp.drarelor.treeeditor.TreeNode;

import junit.framework.TestCase;

/**
 * MoveNextSiblingNodeOpクラスのunitテストコードです.
 */
public class MoveNextSiblingNodeOpTest extends TestCase {

	/**
	 * 隣のノードと交換する際のテストを行います.
	 */
	public void testSimple01() {

		// 初期化
		OperationList opList = new OperationList();

		// テストノードの内容
		//	parent(root)
		//		- target1
		//		- target2
		//			- target2-1
		TreeNode parent = new TreeNode("root");
		// The tree is built directly with add, so the starting order (1 then 2 under the root, and
		// 2-1 under 2) is known without any operation, and the history is still empty.
		TreeNode target1 = new TreeNode("1");
		parent.add(target1);
		TreeNode target2 = new TreeNode("2");
		parent.add(target2);
		TreeNode target2_1 = new TreeNode("2-1");
		target2.add(target2_1);

		// テストノードの検証
		assertEquals(parent.getChildrenCount(), 2);
		assertEquals(parent.getText(), "root");
		assertEquals(parent.getChild(0).getChildrenCount(), 0);
		assertEquals(parent.getChild(0).getText(), "1");
		assertEquals(parent.getChild(1).getChildrenCount(), 1);
		assertEquals(parent.getChild(1).getText(), "2");
		assertEquals(parent.getChild(1).getChild(0).getChildrenCount(), 0);
		assertEquals(parent.getChild(1).getChild(0).getText(), "2-1");
		// The tree root is rejected by the isRoot check before its index is ever looked at.
		assertFalse(MoveNextSiblingNodeOp.isMovable(CreateNodeOpTest.createModel(parent), parent));
		// ノード1と2の組み合わせが対象
		assertTrue(MoveNextSiblingNodeOp.isMovable(CreateNodeOpTest.createModel(parent), parent.getChild(0)));
		// Node 2 is at index 1 of 2 children, and 1 < 2 - 1 fails, so it has no next sibling. Node
		// 1 at index 0 passes because 0 < 1.
		assertFalse(MoveNextSiblingNodeOp.isMovable(CreateNodeOpTest.createModel(parent), parent.getChild(1)));
		// ノード2-1はそもそも対象外
		assertFalse(MoveNextSiblingNodeOp.isMovable(CreateNodeOpTest.createModel(parent), parent.getChild(1).getChild(0)));

		// ノードの移動
		MoveNextSiblingNodeOp op1 = new MoveNextSiblingNodeOp(
				CreateNodeOpTest.createPanel(parent),
				parent.getChild(0));
		// The test requires the new operation to report false for canRepeat before it is executed.
		assertEquals(op1.canRepeat(), false);
		// Executing through the list, rather than calling executeDo directly, puts the operation
		// in the history so that undo and redo can be checked next.
		opList.execute(op1);

		// ノードの検証
		assertEquals(parent.getChildrenCount(), 2);
		assertEquals(parent.getText(), "root");
		// Node 2 keeps its child 2-1 after the swap, so the move changes only the order of the
		// root's children and carries each subtree along.
		assertEquals(parent.getChild(0).getChildrenCount(), 1);
		assertEquals(parent.getChild(0).getText(), "2");
		assertEquals(parent.getChild(1).getChildrenCount(), 0);
		assertEquals(parent.getChild(1).getText(), "1");
		assertEquals(parent.getChild(0).getChild(0).getChildrenCount(), 0);
		assertEquals(parent.getChild(0).getChild(0).getText(), "2-1");

		// The history holds this single operation, so undo is possible and redo is not.
		assertEquals(opList.canUndo(), true);
		assertEquals(opList.canRedo(), false);
		assertEquals(opList.canRepeat(), false);

		// undo
		opList.undo();

		// ノードの検証
		assertEquals(parent.getChildrenCount(), 2);
		assertEquals(parent.getText(), "root");
		assertEquals(parent.getChild(0).getChildrenCount(), 0);
		assertEquals(parent.getChild(0).getText(), "1");
		assertEquals(parent.getChild(1).getChildrenCount(), 1);
		assertEquals(parent.getChild(1).getText(), "2");
		assertEquals(parent.getChild(1).getChild(0).getChildrenCount(), 0);
		assertEquals(parent.getChild(1).getChild(0).getText(), "2-1");

		// After undoing the only operation there is nothing left to undo, so canUndo turns false
		// and canRedo turns true.
		assertEquals(opList.canUndo(), false);
		assertEquals(opList.canRedo(), true);
		assertEquals(opList.canRepeat(), false);

		// redo
		opList.redo();

		// ノードの検証
		assertEquals(parent.getChildrenCount(), 2);
		// Redo must give the same order as the first execute: 2 first, then 1.
		assertEquals(parent.getText(), "root");
		assertEquals(parent.getChild(0).getChildrenCount(), 1);
		assertEquals(parent.getChild(0).getText(), "2");
		assertEquals(parent.getChild(1).getChildrenCount(), 0);
		assertEquals(parent.getChild(1).getText(), "1");
		assertEquals(parent.getChild(0).getChild(0).getChildrenCount(), 0);
		assertEquals(parent.getChild(0).getChild(0).getText(), "2-1");

		assertEquals(opList.canUndo(), true);
		assertEquals(opList.canRedo(), false);
		assertEquals(opList.canRepeat(), false);

		// オペレーションの履歴をクリア
		opList.reset(true);
		// reset(true) empties the history, so all three flags read false afterwards.
		assertEquals(opList.canUndo(), false);
		assertEquals(opList.canRedo(), false);
		assertEquals(opList.canRepeat(), false);
	}

	/**
	 * 順番の入れ替え処理を行います.
	 * (場合分けが複雑ではないものの順番を入れ替えてみます)
	 * 1.  0
	 * 2.  t0
	 * 3.    t1 - 0
	 * 4.    t1 - 1
	 * 5.    t1 - 2
	 */
	public void testSimple02() {

		// 初期化
		OperationList opList = new OperationList();

		// テストノードの内容
		TreeNode parent = new TreeNode();
		// This test starts from a root with one child. The rest of the shape is made with
		// CreateNodeOp and MoveRightNodeOp, so those steps sit in the history before the move
		// under test.
		TreeNode target = new TreeNode();
		parent.add(target);

		// テストノードの検証
		assertEquals(parent.getChildrenCount(), 1);
		assertEquals(target.getChildrenCount(), 0);

		// ノードの形を変更
		opList.execute(new CreateNodeOp(
				CreateNodeOpTest.createPanel(parent),
				parent.getChild(0), 0, parent.getNodeType()));
		// Each CreateNodeOp is given the child at the index the previous step produced. By the
		// assertions further down, the four creations and the three MoveRightNodeOp calls leave
		// the root with two children, the second holding three leaves.
		opList.execute(new CreateNodeOp(
				CreateNodeOpTest.createPanel(parent),
				parent.getChild(1), 0, parent.getNodeType()));
		opList.execute(new CreateNodeOp(
				CreateNodeOpTest.createPanel(parent),
				parent.getChild(2), 0, parent.getNodeType()));
		opList.execute(new CreateNodeOp(
				CreateNodeOpTest.createPanel(parent),
				parent.getChild(3), 0, parent.getNodeType()));
		// Each call takes whatever node is at index 2 of the root at that moment. So the three
		// calls act on three different nodes, which end up as the three children of t1.
		opList.execute(new MoveRightNodeOp(
				CreateNodeOpTest.createPanel(parent),
				parent.getChild(2)));	// Node: 2
		opList.execute(new MoveRightNodeOp(
				CreateNodeOpTest.createPanel(parent),
				parent.getChild(2)));	// Node: 2
		opList.execute(new MoveRightNodeOp(
				CreateNodeOpTest.createPanel(parent),
				parent.getChild(2)));	// Node: 2

		// Texts are set directly, outside the history, so that later assertions can tell the nodes
		// apart by name.
		parent.getChild(0).setText("t0");
		parent.getChild(1).setText("t1");
		parent.getChild(1).getChild(0).setText("t1-0");
		parent.getChild(1).getChild(1).setText("t1-1");
		parent.getChild(1).getChild(2).setText("t1-2");

		// テストノードの検証
		assertEquals(parent.getChildrenCount(), 2);
		// ルートノードは移動対象外
		assertFalse(MoveNextSiblingNodeOp.isMovable(CreateNodeOpTest.createModel(parent), parent));
		// 0 - 1の関係
		assertTrue(MoveNextSiblingNodeOp.isMovable(CreateNodeOpTest.createModel(parent), target));
		// ノード１は移動対象外
		assertFalse(MoveNextSiblingNodeOp.isMovable(CreateNodeOpTest.createModel(parent), parent.getChild(1)));
		// The first two children of t1 have a next sibling, since indexes 0 and 1 are below 3 - 1
		// = 2. t1-2 at index 2 does not.
		assertTrue(MoveNextSiblingNodeOp.isMovable(CreateNodeOpTest.createModel(parent), parent.getChild(1).getChild(0)));
		assertTrue(MoveNextSiblingNodeOp.isMovable(CreateNodeOpTest.createModel(parent), parent.getChild(1).getChild(1)));
		assertFalse(MoveNextSiblingNodeOp.isMovable(CreateNodeOpTest.createModel(parent), parent.getChild(1).getChild(2)));

		// return validation
		assertEquals(parent.getChildrenCount(), 2);
		// The whole tree is checked again to show the isMovable calls above left it unchanged.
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

		/*
		 * ノードのswap処理
		 * 1.  0
		 * 2.  t0
		 * 3.    t1 - 1
		 * 4.    t1 - 0
		 * 5.    t1 - 2
		 */
		MoveNextSiblingNodeOp op1 = new MoveNextSiblingNodeOp(
				CreateNodeOpTest.createPanel(parent),
				parent.getChild(1).getChild(0));
		// The move is given t1-0, the first of t1's three children, so it should trade places with
		// t1-1 while t1-2 stays last.
		assertEquals(op1.canRepeat(), false);
		opList.execute(op1);

		// ノードの検証
		assertEquals(parent.getChildrenCount(), 2);
		assertEquals(parent.getChild(0).getChildrenCount(), 0);
		assertEquals(parent.getChild(0).getText(), "t0");
		assertEquals(parent.getChild(1).getChildrenCount(), 3);
		assertEquals(parent.getChild(1).getText(), "t1");
		assertEquals(parent.getChild(1).getChild(0).getChildrenCount(), 0);
		assertEquals(parent.getChild(1).getChild(0).getText(), "t1-1");
		assertEquals(parent.getChild(1).getChild(1).getChildrenCount(), 0);
		assertEquals(parent.getChild(1).getChild(1).getText(), "t1-0");
		assertEquals(parent.getChild(1).getChild(2).getChildrenCount(), 0);
		assertEquals(parent.getChild(1).getChild(2).getText(), "t1-2");

		assertEquals(opList.canUndo(), true);
		assertEquals(opList.canRedo(), false);
		assertEquals(opList.canRepeat(), false);

		// undo
		opList.undo();

		// ノードの検証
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

		// canUndo stays true after this undo, unlike in testSimple01, because the CreateNodeOp and
		// MoveRightNodeOp steps are still in the history.
		assertEquals(opList.canUndo(), true);
		assertEquals(opList.canRedo(), true);
		assertEquals(opList.canRepeat(), false);

		// redo
		opList.redo();

		// ノードの検証
		assertEquals(parent.getChildrenCount(), 2);
		assertEquals(parent.getChild(0).getChildrenCount(), 0);
		assertEquals(parent.getChild(0).getText(), "t0");
		assertEquals(parent.getChild(1).getChildrenCount(), 3);
		assertEquals(parent.getChild(1).getText(), "t1");
		assertEquals(parent.getChild(1).getChild(0).getChildrenCount(), 0);
		assertEquals(parent.getChild(1).getChild(0).getText(), "t1-1");
		assertEquals(parent.getChild(1).getChild(1).getChildrenCount(), 0);
		assertEquals(parent.getChild(1).getChild(1).getText(), "t1-0");
		assertEquals(parent.getChild(1).getChild(2).getChildrenCount(), 0);
		assertEquals(parent.getChild(1).getChild(2).getText(), "t1-2");

		// After redo the move is again the latest entry, so nothing is left to redo.
		assertEquals(opList.canUndo(), true);
		assertEquals(opList.canRedo(), false);
		assertEquals(opList.canRepeat(), false);

		// オペレーションの履歴をクリア
		opList.reset(true);
		// Clearing the history turns off undo, redo and repeat, even though earlier steps had been
		// recorded.
		assertEquals(opList.canUndo(), false);
		assertEquals(opList.canRedo(), false);
		assertEquals(opList.canRepeat(), false);
	}

	/**
	 * 順番の入れ替え処理を行います.
	 * (もう少し処理を複雑にして場合を増やす)
	 *
	 * 1.  0
	 * 2.  t0
	 * 3.    t1 - 0
	 * 4.    	- t1 - 0 - 0
	 * 5.    t1 - 2
	 */
	public void testSimple03() {

		// 初期化
		OperationList opList = new OperationList();

		// テストノードの内容
		TreeNode parent = new TreeNode();
		// Same start as testSimple02, but one more MoveRightNodeOp below nests a node under t1-0,
		// so the moved node has a subtree of its own.
		TreeNode target = new TreeNode();
		parent.add(target);

		// テストノードの検証
		assertEquals(parent.getChildrenCount(), 1);
		assertEquals(target.getChildrenCount(), 0);

		// ノードの形を変更
		opList.execute(new CreateNodeOp(
				CreateNodeOpTest.createPanel(parent),
				parent.getChild(0), 0, parent.getNodeType()));
		opList.execute(new CreateNodeOp(
				CreateNodeOpTest.createPanel(parent),
				parent.getChild(1), 0, parent.getNodeType()));
		opList.execute(new CreateNodeOp(
				CreateNodeOpTest.createPanel(parent),
				parent.getChild(2), 0, parent.getNodeType()));
		opList.execute(new CreateNodeOp(
				CreateNodeOpTest.createPanel(parent),
				parent.getChild(3), 0, parent.getNodeType()));
		opList.execute(new MoveRightNodeOp(
				CreateNodeOpTest.createPanel(parent),
				parent.getChild(2)));	// Node: 2
		opList.execute(new MoveRightNodeOp(
				CreateNodeOpTest.createPanel(parent),
				parent.getChild(2)));	// Node: 2
		opList.execute(new MoveRightNodeOp(
				CreateNodeOpTest.createPanel(parent),
				parent.getChild(2)));	// Node: 2
		// This moves the second child of root child 1. By the assertions below, it ends up under
		// t1-0 as t1-0-0, leaving t1 with two children.
		opList.execute(new MoveRightNodeOp(
				CreateNodeOpTest.createPanel(parent),
				parent.getChild(1).getChild(1))); // Node: 2-2

		parent.getChild(0).setText("t0");
		parent.getChild(1).setText("t1");
		parent.getChild(1).getChild(0).setText("t1-0");
		parent.getChild(1).getChild(0).getChild(0).setText("t1-0-0");
		parent.getChild(1).getChild(1).setText("t1-2");

		// テストノードの検証
		assertEquals(parent.getChildrenCount(), 2);
		// ルートノードは移動対象外
		assertFalse(MoveNextSiblingNodeOp.isMovable(CreateNodeOpTest.createModel(parent), parent));
		// 0 - 1の関係
		assertTrue(MoveNextSiblingNodeOp.isMovable(CreateNodeOpTest.createModel(parent), target));
		// ノード１は移動対象外
		assertFalse(MoveNextSiblingNodeOp.isMovable(CreateNodeOpTest.createModel(parent), parent.getChild(1)));
		assertTrue(MoveNextSiblingNodeOp.isMovable(CreateNodeOpTest.createModel(parent), parent.getChild(1).getChild(0)));
		// t1-0-0 is an only child, so index 0 is not below 1 - 1 = 0. t1-2, the last of two
		// children, fails the same test.
		assertFalse(MoveNextSiblingNodeOp.isMovable(CreateNodeOpTest.createModel(parent), parent.getChild(1).getChild(0).getChild(0)));
		assertFalse(MoveNextSiblingNodeOp.isMovable(CreateNodeOpTest.createModel(parent), parent.getChild(1).getChild(1)));

		// return validation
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

		/*
		 * ノードのswap処理
		 * 1.  0
		 * 2.  t0
		 * 3.    t1 - 2
		 * 4.    t1 - 0
		 * 5.    	- t1 - 0 - 0
		 */
		MoveNextSiblingNodeOp op1 = new MoveNextSiblingNodeOp(
				CreateNodeOpTest.createPanel(parent),
				parent.getChild(1).getChild(0));
		assertEquals(op1.canRepeat(), false);
		// Moving t1-0 past t1-2 must take t1-0-0 along, which the checks below verify by reading
		// it through index 1 of t1.
		opList.execute(op1);

		// ノードの検証
		assertEquals(parent.getChildrenCount(), 2);
		assertEquals(parent.getChild(0).getChildrenCount(), 0);
		assertEquals(parent.getChild(0).getText(), "t0");
		assertEquals(parent.getChild(1).getChildrenCount(), 2);
		assertEquals(parent.getChild(1).getText(), "t1");
		assertEquals(parent.getChild(1).getChild(1).getChildrenCount(), 1);
		assertEquals(parent.getChild(1).getChild(1).getText(), "t1-0");
		assertEquals(parent.getChild(1).getChild(1).getChild(0).getChildrenCount(), 0);
		assertEquals(parent.getChild(1).getChild(1).getChild(0).getText(), "t1-0-0");
		assertEquals(parent.getChild(1).getChild(0).getChildrenCount(), 0);
		assertEquals(parent.getChild(1).getChild(0).getText(), "t1-2");

		assertEquals(opList.canUndo(), true);
		assertEquals(opList.canRedo(), false);
		assertEquals(opList.canRepeat(), false);

		// undo
		opList.undo();

		// ノードの検証
		assertEquals(parent.getChildrenCount(), 2);
		// Undo must put t1-0 back at index 0 with its child still attached, and t1-2 back at index
		// 1.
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

		// redo
		opList.redo();

		// ノードの検証
		assertEquals(parent.getChildrenCount(), 2);
		// Redo repeats the swap, with t1-2 first and t1-0 second, still holding t1-0-0.
		assertEquals(parent.getChild(0).getChildrenCount(), 0);
		assertEquals(parent.getChild(0).getText(), "t0");
		assertEquals(parent.getChild(1).getChildrenCount(), 2);
		assertEquals(parent.getChild(1).getText(), "t1");
		assertEquals(parent.getChild(1).getChild(1).getChildrenCount(), 1);
		assertEquals(parent.getChild(1).getChild(1).getText(), "t1-0");
		assertEquals(parent.getChild(1).getChild(1).getChild(0).getChildrenCount(), 0);
		assertEquals(parent.getChild(1).getChild(1).getChild(0).getText(), "t1-0-0");
		assertEquals(parent.getChild(1).getChild(0).getChildrenCount(), 0);
		assertEquals(parent.getChild(1).getChild(0).getText(), "t1-2");

		assertEquals(opList.canUndo(), true);
		assertEquals(opList.canRedo(), false);
		assertEquals(opList.canRepeat(), false);

		// オペレーションの履歴をクリア
		opList.reset(true);
		// After reset nothing from the setup steps or the move can be undone or redone.
		assertEquals(opList.canUndo(), false);
		assertEquals(opList.canRedo(), false);
		assertEquals(opList.canRepeat(), false);
	}
}
