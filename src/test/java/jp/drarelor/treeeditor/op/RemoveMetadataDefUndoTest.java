/*
 * Builds a root with one child and two columns A and B, each node holding cells A and B. It
 * removes column 0 through an OperationList and undoes that.
 */
package jp.drarelor.treeeditor.op;

import jp.drarelor.tarp.desktop.op.OperationList;
import jp.drarelor.treeeditor.Metadata;
import jp.drarelor.treeeditor.MetadataDef;
import jp.drarelor.treeeditor.TreeEditorModel;
import jp.drarelor.treeeditor.TreeNode;
import jp.drarelor.treeeditor.io.NullDataStore;

import junit.framework.TestCase;

/**
 * カラムの削除を元に戻すと、各ノードのセルが元の数と並びに戻ることを確かめる。
 */
public class RemoveMetadataDefUndoTest extends TestCase {

	public void testUndoRestoresCells() {
		TreeNode root = new TreeNode();
		TreeNode child = new TreeNode();
		root.add(child);
		TreeEditorModel model = new TreeEditorModel(root, new NullDataStore());
		TreeNode[] nodes = {root, child};
		for (String name : new String[] {"A", "B"}) {
			MetadataDef def = new MetadataDef();
			def.setName(name);
			model.getStyle().addMetadataDef(def);
			for (TreeNode node : nodes) {
				// Appending at index getMetadatas().length keeps each node's cells in column
				// order, with A at 0 and B at 1.
				node.setMetadata(node.getMetadatas().length, new Metadata(name));
			}
		}

		OperationList opList = new OperationList();
		opList.execute(new RemoveMetadataDefOp(model.getStyle(), 0, root));
		opList.undo();

		for (TreeNode node : nodes) {
			// After undo each node again has 2 cells with A before B, so the removed cell went
			// back to index 0.
			assertEquals(2, node.getMetadatas().length);
			assertEquals("A", node.getMetadata(0).getText());
			assertEquals("B", node.getMetadata(1).getText());
		}
	}
}
