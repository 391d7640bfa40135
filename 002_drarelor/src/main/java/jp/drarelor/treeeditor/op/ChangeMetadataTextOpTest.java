/*
 * JUnit tests that run ChangeMetadataTextOp through an OperationList with no editor panel and
 * check the metadata text, the node's update time and the list's undo, redo and repeat flags after
 * each step. One test follows a single edit through undo, redo and reset; the other checks that
 * executing after an undo drops the branch that could have been redone.
 */
package jp.drarelor.treeeditor.op;

import java.util.ArrayList;

import jp.drarelor.tarp.desktop.op.Operation;
import jp.drarelor.tarp.desktop.op.OperationList;
import jp.drarelor.treeeditor.TreeNode;

import junit.framework.TestCase;

/**
 * テストケース: ChangeMetadataTextOp
 */
public class ChangeMetadataTextOpTest
	extends TestCase {

	/**
	 * シンプルなテストメソッド
	 */
	public void testSimple() {
		OperationList opList = new OperationList();
		TreeNode target = new TreeNode();
		assertEquals(target.getText(), "");
		assertEquals(target.getMetadata(0).getText(), "");
		assertEquals(target.getMetadata(1).getText(), "");
		// Taken before the operation so that execute can be shown to raise it and undo to restore
		// it exactly.
		final long lastUpdateTime = target.getUpdate_time();
		
		try {
			// 更新時刻に差が出るよう待機
			Thread.sleep(1000);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}

		// With a null editor panel only the node's metadata is touched; entry 0 goes from empty to
		// "t" with caret 1.
		ChangeMetadataTextOp op1 = new ChangeMetadataTextOp(null,
			target, 0, "t", 1, "", 0);
		assertEquals(op1.canRepeat(), false);
		opList.execute(op1);
		assertEquals(target.getMetadata(0).getText(), "t");
		// Entry 1 must stay empty, showing the operation reaches only its own index.
		assertEquals(target.getMetadata(1).getText(), "");
		assertTrue(target.getUpdate_time() > lastUpdateTime);
		assertEquals(opList.canUndo(), true);
		assertEquals(opList.canRedo(), false);
		assertEquals(opList.canRepeat(), false);

		// Undo
		opList.undo();
		assertEquals(target.getMetadata(0).getText(), "");
		assertEquals(target.getMetadata(1).getText(), "");
		assertEquals(target.getUpdate_time(), lastUpdateTime);
		assertEquals(opList.canUndo(), false);
		assertEquals(opList.canRedo(), true);
		assertEquals(opList.canRepeat(), false);

		// Redo
		opList.redo();
		assertEquals(target.getMetadata(0).getText(), "t");
		assertEquals(target.getMetadata(1).getText(), "");
		assertTrue(target.getUpdate_time() > lastUpdateTime);
		assertEquals(opList.canUndo(), true);
		assertEquals(opList.canRedo(), false);
		assertEquals(opList.canRepeat(), false);

		// 最初の状態に戻す
		opList.undo();
		assertEquals(target.getMetadata(0).getText(), "");
		assertEquals(target.getMetadata(1).getText(), "");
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
		assertEquals(target.getMetadata(1).getText(), "");

		// Each content carries its text's length as caret, so "te" gets 2.
		TextContent c[] = createOperations(target,
			new String[] {"t", "te", "tes", "test", ""});
		opList.execute(createOperation(target, c[0]));
		opList.execute(createOperation(target, c[1]));
		assertEquals(target.getMetadata(1).getText(), "te");
		// Entry 2 is checked to stay empty while entry 1 is edited.
		assertEquals(target.getMetadata(2).getText(), "");
		assertEquals(opList.canUndo(), true);
		assertEquals(opList.canRedo(), false);
		assertEquals(opList.canRepeat(), false);

		opList.undo();
		assertEquals(target.getMetadata(1).getText(), "t");
		assertEquals(target.getMetadata(2).getText(), "");
		assertEquals(opList.canUndo(), true);
		assertEquals(opList.canRedo(), true);
		assertEquals(opList.canRepeat(), false);

		// Executing after an undo discards the pending redo of "te": canRedo turns false and later
		// redos go from "t" straight to "tes".
		opList.execute(createOperation(target, c[2]));
		assertEquals(target.getMetadata(1).getText(), "tes");
		assertEquals(target.getMetadata(2).getText(), "");
		assertEquals(opList.canUndo(), true);
		assertEquals(opList.canRedo(), false);
		assertEquals(opList.canRepeat(), false);

		opList.undo();
		assertEquals(target.getMetadata(1).getText(), "t");
		assertEquals(target.getMetadata(2).getText(), "");
		assertEquals(opList.canUndo(), true);
		assertEquals(opList.canRedo(), true);
		assertEquals(opList.canRepeat(), false);

		// The second undo reaches the empty text that existed before c[0], so nothing is left to
		// undo.
		opList.undo();
		assertEquals(target.getMetadata(1).getText(), "");
		assertEquals(target.getMetadata(2).getText(), "");
		assertEquals(opList.canUndo(), false);
		assertEquals(opList.canRedo(), true);
		assertEquals(opList.canRepeat(), false);

		opList.redo();
		assertEquals(target.getMetadata(1).getText(), "t");
		assertEquals(target.getMetadata(2).getText(), "");
		assertEquals(opList.canUndo(), true);
		assertEquals(opList.canRedo(), true);
		assertEquals(opList.canRepeat(), false);

		opList.redo();
		assertEquals(target.getMetadata(1).getText(), "tes");
		assertEquals(target.getMetadata(2).getText(), "");
		assertEquals(opList.canUndo(), true);
		assertEquals(opList.canRedo(), false);
		assertEquals(opList.canRepeat(), false);
	}

	/**
	 * The old value is read from the node when the operation is built, so each operation must be
	 * created just before it is executed; the old caret is always 0.
	 */
	private Operation createOperation(
		final TreeNode target,
		final TextContent c) {
		String oldValue = target.getMetadata(1).getText();
		return new ChangeMetadataTextOp(null,
			target, 1, c.getText(), c.getCursor(),
			oldValue, 0);
	}

	/**
	 * Pairs each text with a caret at its end: "test" gives caret 4 and "" gives 0.
	 */
	private TextContent[] createOperations(final TreeNode target, final String[] texts) {
		ArrayList<TextContent> opList = new ArrayList<TextContent>();
		for (int i = 0; i < texts.length; i++) {
			String text = texts[i];
			int caret = text.length();
			opList.add(new TextContent(text, caret));
		}
		return opList.toArray(new TextContent[0]);
	}

}
