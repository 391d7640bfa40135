/*
 * Checks that the section formatter labels a root node and each of its 1000 children as chapters,
 * within a model backed by a NullDataStore.
 */
package jp.drarelor.treeeditor;

import jp.drarelor.treeeditor.formatta.SectionFormatta;
import jp.drarelor.treeeditor.io.NullDataStore;

import junit.framework.TestCase;

/**
 * 「第 1 章」に関するテストです．
 *
 */
public class SectionFormattaTest extends TestCase {
	public void testBasic() {
		TreeNode parent = new TreeNode();
		parent.setNumber(0);
		for (int i = 0; i < 1000; i++) {
			TreeNode target = new TreeNode();
			parent.add(target);
			target.setNumber(i);
		}

		TreeEditorModel model = new TreeEditorModel(parent, new NullDataStore());
		SectionFormatta formatta = new SectionFormatta();
		// The root was given number 0 but is expected to read as chapter 1.
		assertEquals(formatta.execute(model, "", parent), "第 1 章");
		assertEquals(parent.getChildrenCount(), 1000);
		for (int i = 0; i < parent.getChildrenCount(); i++) {
			// Child i was given number i but expects chapter i + 1, so child 0 reads "第 1 章" and
			// child 999 reads "第 1000 章".
			int index = i + 1;
			TreeNode child = parent.getChild(i);
			assertEquals(formatta.execute(model, "", child), "第 " + index + " 章");
		}
	}
}
