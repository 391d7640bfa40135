/*
 * Checks that the plus formatter turns a root node and each of its 1000 numbered children into " +
 * ", within a model backed by a NullDataStore.
 */
package jp.drarelor.treeeditor;

import jp.drarelor.treeeditor.formatta.PlusFormatta;
import jp.drarelor.treeeditor.io.NullDataStore;

import junit.framework.TestCase;

/**
 * 「＋」に関するテストです．
 *
 */
public class PlusFormattaTest extends TestCase {
	public void testBasic() {
		TreeNode parent = new TreeNode();
		parent.setNumber(0);
		for (int i = 0; i < 1000; i++) {
			TreeNode target = new TreeNode();
			parent.add(target);
			target.setNumber(i);
		}

		TreeEditorModel model = new TreeEditorModel(parent, new NullDataStore());
		PlusFormatta formatta = new PlusFormatta();
		assertEquals(formatta.execute(model, "", parent), " + ");
		assertEquals(parent.getChildrenCount(), 1000);
		for (int i = 0; i < parent.getChildrenCount(); i++) {
			TreeNode child = parent.getChild(i);
			// Every child expects the same text, whatever number it was given in the loop above.
			assertEquals(formatta.execute(model, "", child), " + ");
		}
	}
}
