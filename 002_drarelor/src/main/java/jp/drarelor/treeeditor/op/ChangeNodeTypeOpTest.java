/*
 * JUnit test that runs one type change from "topic" to "text" through an OperationList and checks
 * the node's type, its update time and the list's undo, redo and repeat flags through undo, redo
 * and reset.
 */
package jp.drarelor.treeeditor.op;

import jp.drarelor.tarp.desktop.op.OperationList;
import jp.drarelor.treeeditor.TreeNode;

import junit.framework.TestCase;

/**
 * テストケース: ChangeNodeTypeOp
 */
public class ChangeNodeTypeOpTest
	extends TestCase {

	/**
	 * テストメソッド
	 */
	public void testSimple() {
		OperationList opList = new OperationList();
		TreeNode target = new TreeNode();
		assertEquals(target.getNodeType(), "topic");
		final long lastUpdateTime = target.getUpdate_time();

		// The one-second pause lets any update-time change show; the asserts then prove a type
		// change leaves the update time alone, unlike a metadata text edit.
		try {
			// 更新時刻に差が出るよう待機
			Thread.sleep(1000);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}

		// The old value is read from the node just before the operation is built.
		ChangeNodeTypeOp op1 = new ChangeNodeTypeOp(
			target, "text", target.getNodeType());
		assertEquals(op1.canRepeat(), false);
		opList.execute(op1);
		assertEquals(target.getNodeType(), "text");
		assertEquals(target.getUpdate_time(), lastUpdateTime);
		assertEquals(opList.canUndo(), true);
		assertEquals(opList.canRedo(), false);
		assertEquals(opList.canRepeat(), false);

		// Undo
		opList.undo();
		assertEquals(target.getNodeType(), "topic");
		assertEquals(target.getUpdate_time(), lastUpdateTime);
		assertEquals(opList.canUndo(), false);
		assertEquals(opList.canRedo(), true);
		assertEquals(opList.canRepeat(), false);

		// Redo
		opList.redo();
		assertEquals(target.getNodeType(), "text");
		assertEquals(target.getUpdate_time(), lastUpdateTime);
		assertEquals(opList.canUndo(), true);
		assertEquals(opList.canRedo(), false);
		assertEquals(opList.canRepeat(), false);

		// 最初の状態に戻す
		opList.undo();
		assertEquals(target.getNodeType(), "topic");
		assertEquals(target.getUpdate_time(), lastUpdateTime);
		assertEquals(opList.canUndo(), false);
		assertEquals(opList.canRedo(), true);
		assertEquals(opList.canRepeat(), false);

		// List初期化
		opList.reset(true);
		assertEquals(opList.canUndo(), false);
		assertEquals(opList.canRedo(), false);
		assertEquals(opList.canRepeat(), false);
	}
}
