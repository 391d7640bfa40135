/*
 * Sets a column's text through JSColumn twice, with tlObj.reset between the calls, then checks
 * that one undo restores the first text and its HTML.
 */
package jp.drarelor.treeeditor.js.model;

import jp.drarelor.treeeditor.Metadata;
import jp.drarelor.treeeditor.TreeNode;
import jp.drarelor.treeeditor.js.test.DummyToplevelObject;
import jp.drarelor.treeeditor.userdocument.richeditor.RichEditorType;

import junit.framework.TestCase;

/** スクリプトで内容を持つ列の文字を設定し、元に戻すと前の内容に戻る。 */
public class JSColumnUndoTest extends TestCase {

	public void testUndoSetTextOfColumnWithContent() {
		DummyToplevelObject tlObj = new DummyToplevelObject();
		TreeNode node = new TreeNode();
		node.setMetadata(0, new Metadata());
		JSColumn column = new JSColumn(tlObj, node, 0);
		column.setText("old");
		// Coming between the two setText calls, reset makes the expected state after undo old, not
		// the empty cell.
		tlObj.reset();
		column.setText("new");
		assertEquals(RichEditorType.toHTML("new"), column.getHtml());
		tlObj.undo();
		assertEquals("old", column.getText());
		assertEquals(RichEditorType.toHTML("old"), column.getHtml());
	}
}
