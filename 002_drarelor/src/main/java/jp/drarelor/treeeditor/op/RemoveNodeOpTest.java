/*
 * Checks RemoveNodeOp through an OperationList: removal empties the parent, undo puts the node
 * back, redo removes it again, and reset clears the history. testSimple removes a leaf;
 * testComplex removes a node with two named children and checks that the whole subtree and its
 * texts return after each undo.
 */
package jp.drarelor.treeeditor.op;

import jp.drarelor.tarp.desktop.op.OperationList;
import jp.drarelor.treeeditor.TreeNode;

import junit.framework.TestCase;

/**
 * The panel comes from CreateNodeOpTest.createPanel with the test's parent as its tree.
 */
public class RemoveNodeOpTest extends TestCase {
	/**
	 * 単純なテスト。
	 * 
	 * OperationListの不正な値が無い、実際に消える、などをテストする。
	 */
	public void testSimple() {
		OperationList opList = new OperationList();
		
		TreeNode parent = new TreeNode();
		TreeNode target = new TreeNode();
		parent.add(target);
		
		assertEquals(parent.getChildrenCount(), 1);
		assertEquals(target.getChildrenCount(), 0);
		
		// The target is not the root, so isRemovable accepts it and the constructor does not
		// throw.
		RemoveNodeOp op1 = new RemoveNodeOp(
				CreateNodeOpTest.createPanel(parent),
				new TreeNode[] { target });
		assertEquals(op1.canRepeat(), false);
		// One execute leaves one undoable step and nothing to redo.
		opList.execute(op1);
		
		// The parent loses its only child, and the leaf still has none.
		assertEquals(parent.getChildrenCount(), 0);
		assertEquals(target.getChildrenCount(), 0);
		
		// Undo ////////////////////////////////////
		assertEquals(opList.canUndo(), true);
		assertEquals(opList.canRedo(), false);
		assertEquals(opList.canRepeat(), false);
		opList.undo();
		
		// The child count returns to 1, so the target was put back under the parent.
		assertEquals(parent.getChildrenCount(), 1);
		assertEquals(target.getChildrenCount(), 0);
		
		assertEquals(opList.canUndo(), false);
		assertEquals(opList.canRedo(), true);
		assertEquals(opList.canRepeat(), false);
		// Redo runs executeDo again with fresh snapshots.
		opList.redo();
		assertEquals(parent.getChildrenCount(), 0);
		assertEquals(target.getChildrenCount(), 0);
	
		assertEquals(opList.canUndo(), true);
		assertEquals(opList.canRedo(), false);
		assertEquals(opList.canRepeat(), false);
		opList.undo();
		assertEquals(parent.getChildrenCount(), 1);
		assertEquals(target.getChildrenCount(), 0);
		
		assertEquals(opList.canUndo(), false);
		assertEquals(opList.canRedo(), true);
		assertEquals(opList.canRepeat(), false);

		// reset(true) must clear both undo and redo.
		opList.reset(true);
		assertEquals(opList.canUndo(), false);
		assertEquals(opList.canRedo(), false);
		assertEquals(opList.canRepeat(), false);
	}
	
	/**
	 * 複雑なテスト。
	 * 
	 * 子のあるノードを削除する場合のテストをする。
	 * Undoで子を含めて元に戻るかどうかも試す。
	 * OperationList的なテストはTestSimpleとかなり被っているが、いちお
	 * 確認はする。
	 */
	public void testComplex() {
		OperationList opList = new OperationList();
		
		TreeNode parent = new TreeNode();
		TreeNode target = new TreeNode();
		parent.add(target);
		// Texts give each node an identity, so undo can be checked for order and not just counts.
		target.setText("t1");
		
		TreeNode targetSub1 = new TreeNode();
		target.add(targetSub1);
		targetSub1.setText("t1-1");
		
		TreeNode targetSub2 = new TreeNode();
		target.add(targetSub2);
		targetSub2.setText("t1-2");
		
		// Starting shape: parent → t1 → [t1-1, t1-2].
		assertEquals(parent.getChildrenCount(), 1);
		assertEquals(parent.getChild(0).getChildrenCount(), 2);
		assertEquals(parent.getChild(0).getText(), "t1");
		assertEquals(parent.getChild(0).getChild(0).getChildrenCount(), 0);
		assertEquals(parent.getChild(0).getChild(0).getText(), "t1-1");
		assertEquals(parent.getChild(0).getChild(1).getChildrenCount(), 0);
		assertEquals(parent.getChild(0).getChild(1).getText(), "t1-2");
		
		RemoveNodeOp op1 = new RemoveNodeOp(
				CreateNodeOpTest.createPanel(parent),
				new TreeNode[] { target });
		assertEquals(op1.canRepeat(), false);
		opList.execute(op1);
		
		// The target shows no children after removal; undo must rebuild them from its snapshot.
		assertEquals(parent.getChildrenCount(), 0);
		assertEquals(target.getChildrenCount(), 0);
		
		// Undo ////////////////////////////////////
		assertEquals(opList.canUndo(), true);
		assertEquals(opList.canRedo(), false);
		assertEquals(opList.canRepeat(), false);
		opList.undo();
		
		// Undo must restore t1 with both children in their first order.
		assertEquals(parent.getChildrenCount(), 1);
		assertEquals(parent.getChild(0).getChildrenCount(), 2);
		assertEquals(parent.getChild(0).getText(), "t1");
		assertEquals(parent.getChild(0).getChild(0).getChildrenCount(), 0);
		assertEquals(parent.getChild(0).getChild(0).getText(), "t1-1");
		assertEquals(parent.getChild(0).getChild(1).getChildrenCount(), 0);
		assertEquals(parent.getChild(0).getChild(1).getText(), "t1-2");
		
		assertEquals(opList.canUndo(), false);
		assertEquals(opList.canRedo(), true);
		assertEquals(opList.canRepeat(), false);
		opList.redo();
		assertEquals(parent.getChildrenCount(), 0);
		assertEquals(target.getChildrenCount(), 0);
	
		assertEquals(opList.canUndo(), true);
		assertEquals(opList.canRedo(), false);
		assertEquals(opList.canRepeat(), false);
		// A second undo after redo must rebuild the same subtree again.
		opList.undo();
		
		assertEquals(parent.getChildrenCount(), 1);
		assertEquals(parent.getChild(0).getChildrenCount(), 2);
		assertEquals(parent.getChild(0).getText(), "t1");
		assertEquals(parent.getChild(0).getChild(0).getChildrenCount(), 0);
		assertEquals(parent.getChild(0).getChild(0).getText(), "t1-1");
		assertEquals(parent.getChild(0).getChild(1).getChildrenCount(), 0);
		assertEquals(parent.getChild(0).getChild(1).getText(), "t1-2");
		
		assertEquals(opList.canUndo(), false);
		assertEquals(opList.canRedo(), true);
		assertEquals(opList.canRepeat(), false);

		// After reset neither undo nor redo is available.
		opList.reset(true);
		assertEquals(opList.canUndo(), false);
		assertEquals(opList.canRedo(), false);
		assertEquals(opList.canRepeat(), false);
	}
}
