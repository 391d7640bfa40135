/*
 * JUnit tests that run ChangeSelectionOp through an OperationList and check the node's selection
 * flag and the list's undo, redo and repeat flags. One test follows a single toggle through undo,
 * redo and reset; the other mixes executes and undos, including an operation whose new value
 * equals the current one.
 */
package jp.drarelor.treeeditor.op;

import java.util.ArrayList;

import jp.drarelor.tarp.desktop.op.Operation;
import jp.drarelor.tarp.desktop.op.OperationList;
import jp.drarelor.treeeditor.TreeNode;

import junit.framework.TestCase;

/**
 * テストケース: ChangeSelectionOp
 */
public class ChangeSelectionOpTest
	extends TestCase {

	/**
	 * シンプルなテストメソッド
	 */
	public void testSimple() {
		OperationList opList = new OperationList();
		TreeNode target = new TreeNode();
		assertEquals(target.isSelected(), false);
		final long lastUpdateTime = target.getUpdate_time();

		// The pause gives room for an update-time change to show; the asserts then show a
		// selection change does not move the update time.
		try {
			// 更新時刻に差が出るよう待機
			Thread.sleep(1000);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}

		ChangeSelectionOp op1 = new ChangeSelectionOp(
			target, true, false);
		assertEquals(op1.canRepeat(), false);
		opList.execute(op1);
		assertEquals(target.isSelected(), true);
		assertEquals(target.getUpdate_time(), lastUpdateTime);
		assertEquals(opList.canUndo(), true);
		assertEquals(opList.canRedo(), false);
		assertEquals(opList.canRepeat(), false);

		// Undo
		opList.undo();
		assertEquals(target.isSelected(), false);
		assertEquals(target.getUpdate_time(), lastUpdateTime);
		assertEquals(opList.canUndo(), false);
		assertEquals(opList.canRedo(), true);
		assertEquals(opList.canRepeat(), false);

		// Redo
		opList.redo();
		assertEquals(target.isSelected(), true);
		assertEquals(target.getUpdate_time(), lastUpdateTime);
		assertEquals(opList.canUndo(), true);
		assertEquals(opList.canRedo(), false);
		assertEquals(opList.canRepeat(), false);

		// 最初の状態に戻す
		opList.undo();
		assertEquals(target.isSelected(), false);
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

	/**
	 * 複雑なテストメソッド
	 */
	public void testComplex() {
		OperationList opList = new OperationList();
		TreeNode target = new TreeNode();
		assertEquals(target.isSelected(), false);

		Boolean c[] = createOperations(
			target, new boolean[] {true, false, true});
		// The flag goes true then false, so the node ends false, and undoing the second step
		// restores true.
		opList.execute(createOperation(target, c[0]));
		opList.execute(createOperation(target, c[1]));
		assertEquals(target.isSelected(), false);
		assertEquals(opList.canUndo(), true);
		assertEquals(opList.canRedo(), false);
		assertEquals(opList.canRepeat(), false);

		opList.undo();
		assertEquals(target.isSelected(), true);
		assertEquals(opList.canUndo(), true);
		assertEquals(opList.canRedo(), true);
		assertEquals(opList.canRepeat(), false);

		// Built while the node is already true, so old and new are both true; it still lands on
		// the history and removes the pending redo of the false step.
		opList.execute(createOperation(target, c[2]));
		assertEquals(target.isSelected(), true);
		assertEquals(opList.canUndo(), true);
		assertEquals(opList.canRedo(), false);
		assertEquals(opList.canRepeat(), false);

		opList.undo();
		// Undoing the true-to-true step changes nothing visible, so the flag stays true.
		assertEquals(target.isSelected(), true);
		assertEquals(opList.canUndo(), true);
		assertEquals(opList.canRedo(), true);
		assertEquals(opList.canRepeat(), false);

		opList.undo();
		// Undoing the first step returns to the initial false.
		assertEquals(target.isSelected(), false);
		assertEquals(opList.canUndo(), false);
		assertEquals(opList.canRedo(), true);
		assertEquals(opList.canRepeat(), false);

		opList.redo();
		assertEquals(target.isSelected(), true);
		assertEquals(opList.canUndo(), true);
		assertEquals(opList.canRedo(), true);
		assertEquals(opList.canRepeat(), false);

		// The second redo replays the true-to-true step, so the flag stays true and no redo
		// remains.
		opList.redo();
		assertEquals(target.isSelected(), true);
		assertEquals(opList.canUndo(), true);
		assertEquals(opList.canRedo(), false);
		assertEquals(opList.canRepeat(), false);
	}

	/**
	 * Reads the old value at build time, so each operation must be created just before execution
	 * to record the real prior state.
	 */
	private Operation createOperation(
		final TreeNode target,
		final Boolean c) {
		boolean oldValue = target.isSelected();
		return new ChangeSelectionOp(
			target, c, oldValue);
	}

	/**
	 * Boxes the flags into a Boolean array in the same order.
	 */
	private Boolean[] createOperations(final TreeNode target, final boolean[] values) {
		ArrayList<Boolean> opList = new ArrayList<Boolean>();
		for (int i = 0; i < values.length; i++) {
			boolean value = values[i];
			opList.add(value);
		}
		return opList.toArray(new Boolean[0]);
	}

}
