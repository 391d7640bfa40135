/*
 * Drives ChangeTextOp through an OperationList with no editor panel, so only the node's text and
 * update time are checked, never a caret. One test runs a single edit through undo and redo; the
 * other chains edits and checks that executing after an undo drops the redo branch.
 */
package jp.drarelor.treeeditor.op;

import java.util.ArrayList;
import java.util.List;

import jp.drarelor.tarp.desktop.op.Operation;
import jp.drarelor.tarp.desktop.op.OperationList;
import jp.drarelor.treeeditor.TreeNode;

import junit.framework.TestCase;

public class ChangeTextOpTest extends TestCase {
	
	public void testSimple() {
		OperationList opList = new OperationList();

		TreeNode target = new TreeNode();

		assertEquals(target.getText(), "");
		long lastUpdateTime = target.getUpdate_time();
		// Sleeping one second before the op gives execute room to set an update time strictly
		// greater than the one read here.
		try {
			Thread.sleep(1000);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		ChangeTextOp op1 = new ChangeTextOp(null, target, "t", 1, "", 0);
		assertEquals(op1.canRepeat(), false);
		opList.execute(op1);
		assertEquals(target.getText(), "t");
		assertTrue(target.getUpdate_time() > lastUpdateTime);

		assertEquals(opList.canUndo(), true);
		assertEquals(opList.canRedo(), false);
		assertEquals(opList.canRepeat(), false);
		opList.undo();
		assertEquals(target.getText(), "");
		// Undo must put back the exact earlier update time, not stamp a new one.
		assertEquals(target.getUpdate_time(), lastUpdateTime);

		assertEquals(opList.canUndo(), false);
		assertEquals(opList.canRedo(), true);
		assertEquals(opList.canRepeat(), false);
		opList.redo();
		assertEquals(target.getText(), "t");
		assertTrue(target.getUpdate_time() > lastUpdateTime);

		assertEquals(opList.canUndo(), true);
		assertEquals(opList.canRedo(), false);
		assertEquals(opList.canRepeat(), false);
		opList.undo();
		assertEquals(target.getText(), "");
		assertEquals(target.getUpdate_time(), lastUpdateTime);

		assertEquals(opList.canUndo(), false);
		assertEquals(opList.canRedo(), true);
		assertEquals(opList.canRepeat(), false);

		opList.reset(true);
		assertEquals(opList.canUndo(), false);
		assertEquals(opList.canRedo(), false);
		assertEquals(opList.canRepeat(), false);
}

	public void testComplex() {
		OperationList opList = new OperationList();

		TreeNode target = new TreeNode();

		assertEquals(target.getText(), "");

		// Each content carries a caret at its text's end, e.g. "tes" with 3.
		TextContent opx[] = createOperations(target, new String[] {"t", "te", "tes", "test", ""});
		opList.execute(createOperation(target, opx[0]));
		opList.execute(createOperation(target, opx[1]));
		assertEquals(target.getText(), "te");
		assertEquals(opList.canUndo(), true);
		assertEquals(opList.canRedo(), false);
		assertEquals(opList.canRepeat(), false);

		opList.undo();
		assertEquals(target.getText(), "t");
		assertEquals(opList.canUndo(), true);
		assertEquals(opList.canRedo(), true);
		assertEquals(opList.canRepeat(), false);

		// Executing a new op after an undo clears redo: the undone "te" edit can no longer come
		// back, so redo later steps from "t" straight to "tes".
		opList.execute(createOperation(target, opx[2]));
		assertEquals(target.getText(), "tes");
		assertEquals(opList.canUndo(), true);
		assertEquals(opList.canRedo(), false);
		assertEquals(opList.canRepeat(), false);

		opList.undo();
		assertEquals(target.getText(), "t");
		assertEquals(opList.canUndo(), true);
		assertEquals(opList.canRedo(), true);
		assertEquals(opList.canRepeat(), false);

		// Two undos return through "t" to "", the text before the first edit.
		opList.undo();
		assertEquals(target.getText(), "");
		assertEquals(opList.canUndo(), false);
		assertEquals(opList.canRedo(), true);
		assertEquals(opList.canRepeat(), false);

		opList.redo();
		assertEquals(target.getText(), "t");
		assertEquals(opList.canUndo(), true);
		assertEquals(opList.canRedo(), true);
		assertEquals(opList.canRepeat(), false);

		opList.redo();
		assertEquals(target.getText(), "tes");
		assertEquals(opList.canUndo(), true);
		assertEquals(opList.canRedo(), false);
		assertEquals(opList.canRepeat(), false);
	}

	private Operation createOperation(TreeNode target, TextContent opx) {
		// The old value is read from the node when the op is built, not when it runs, so each op
		// must be created after the previous one has executed; the old caret is always 0.
		return new ChangeTextOp(null, target, opx.getText(), opx.getCursor(), target.getText(), 0);
	}

	private TextContent[] createOperations(TreeNode target, String[] texts) {
		List<TextContent> opList = new ArrayList<TextContent>();

		for (int i = 0; i < texts.length; i++) {
			String text = texts[i];
			int caret = text.length();
			opList.add(new TextContent(text, caret));
		}

		return opList.toArray(new TextContent[0]);
	}
}
