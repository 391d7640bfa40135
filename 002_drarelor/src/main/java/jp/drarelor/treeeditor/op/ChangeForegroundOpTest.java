/*
 * Drives the two foreground-colour operations, one on a node and one on a metadata cell at index
 * 0, through an OperationList in the order execute, undo, redo, undo, then reset. After each step
 * the tests check three things. The stored foreground must be either the initial -1 or the new
 * value 0x00ffffff. The node's update time must still equal the value read before the one-second
 * pause. The list's undo, redo and repeat flags must match the point reached in the history.
 */
package jp.drarelor.treeeditor.op;

import jp.drarelor.tarp.desktop.op.OperationList;
import jp.drarelor.treeeditor.Metadata;
import jp.drarelor.treeeditor.TreeNode;

import junit.framework.TestCase;

/**
 * 前景色変更操作のテスト。
 */
public class ChangeForegroundOpTest extends TestCase {

	public ChangeForegroundOpTest() {
		super();
	}

	/**
	 * 基本的な変更を実行します。
	 */
	public void testSimple() {
		// A fresh list per test, so the undo and redo flags start from an empty history.
		OperationList opList = new OperationList();

		// テストデータ
		TreeNode target = new TreeNode();
		// A new node reports -1 before any colour is set, and the undo steps below are expected to
		// bring back exactly this value.
		assertEquals(target.getForeground(), -1);
		long lastUpdateTime = target.getUpdate_time();
		// 時間間隔がある程度開かないと更新時間がそのまま
		try {
			// The one-second pause gives a later timestamp room to differ, so the update-time
			// equality checks below would notice if an operation touched it.
			Thread.sleep(1000L);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}

		// The old value is read from the node itself, and it is what undo later puts back.
		ChangeForegroundOp op1 = new ChangeNodeForegroundOp(target, 0x00ffffff, target.getForeground());
		assertEquals(op1.canRepeat(), false);

		opList.execute(op1);
		assertEquals(target.getForeground(), 0x00ffffff);
		assertEquals(target.getUpdate_time(), lastUpdateTime);
		assertEquals(opList.canUndo(), true);
		assertEquals(opList.canRedo(), false);
		// Repeat stays false at every step, as the operation's own canRepeat reported before it
		// ran.
		assertEquals(opList.canRepeat(), false);

		opList.undo();
		assertEquals(target.getForeground(), -1);
		assertEquals(target.getUpdate_time(), lastUpdateTime);
		assertEquals(opList.canUndo(), false);
		assertEquals(opList.canRedo(), true);
		assertEquals(opList.canRepeat(), false);

		opList.redo();
		assertEquals(target.getForeground(), 0x00ffffff);
		assertEquals(target.getUpdate_time(), lastUpdateTime);
		assertEquals(opList.canUndo(), true);
		assertEquals(opList.canRedo(), false);
		assertEquals(opList.canRepeat(), false);

		opList.undo();
		assertEquals(target.getForeground(), -1);
		assertEquals(target.getUpdate_time(), lastUpdateTime);
		assertEquals(opList.canUndo(), false);
		assertEquals(opList.canRedo(), true);
		assertEquals(opList.canRepeat(), false);

		// reset(true) leaves neither undo nor redo entries, even though a redo was pending at this
		// point.
		opList.reset(true);
		assertEquals(opList.canUndo(), false);
		assertEquals(opList.canRedo(), false);
		assertEquals(opList.canRepeat(), false);
	}

	/**
	 * メタデータに対する変更を実行します。
	 */
	public void testMetadata() {
		OperationList opList = new OperationList();

		// テストデータ
		TreeNode target = new TreeNode();
		Metadata mt = new Metadata();
		mt.setText("Test");
		target.setMetadata(0, mt);
		assertEquals(mt.getForeground(), -1);
		long lastUpdateTime = target.getUpdate_time();
		// 時間間隔がある程度開かないと更新時間がそのまま
		try {
			Thread.sleep(1000L);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}

		// Index 0 names the metadata slot filled just above, and the old value again comes from
		// the live entry.
		ChangeForegroundOp op1 = new ChangeMetadataForegroundOp(target, 0, 0x00ffffff, mt.getForeground());
		assertEquals(op1.canRepeat(), false);

		opList.execute(op1);
		// The entry is fetched from the node again after each step, so the check reads what the
		// node now holds rather than the local object set up earlier.
		mt = target.getMetadata(0);
		assertEquals(mt.getForeground(), 0x00ffffff);
		assertEquals(target.getUpdate_time(), lastUpdateTime);
		assertEquals(opList.canUndo(), true);
		assertEquals(opList.canRedo(), false);
		assertEquals(opList.canRepeat(), false);

		opList.undo();
		mt = target.getMetadata(0);
		assertEquals(mt.getForeground(), -1);
		assertEquals(target.getUpdate_time(), lastUpdateTime);
		assertEquals(opList.canUndo(), false);
		assertEquals(opList.canRedo(), true);
		assertEquals(opList.canRepeat(), false);

		opList.redo();
		mt = target.getMetadata(0);
		assertEquals(mt.getForeground(), 0x00ffffff);
		assertEquals(target.getUpdate_time(), lastUpdateTime);
		assertEquals(opList.canUndo(), true);
		assertEquals(opList.canRedo(), false);
		assertEquals(opList.canRepeat(), false);

		opList.undo();
		mt = target.getMetadata(0);
		assertEquals(mt.getForeground(), -1);
		assertEquals(target.getUpdate_time(), lastUpdateTime);
		assertEquals(opList.canUndo(), false);
		assertEquals(opList.canRedo(), true);
		assertEquals(opList.canRepeat(), false);

		opList.reset(true);
		assertEquals(opList.canUndo(), false);
		assertEquals(opList.canRedo(), false);
		assertEquals(opList.canRepeat(), false);
	}
}
