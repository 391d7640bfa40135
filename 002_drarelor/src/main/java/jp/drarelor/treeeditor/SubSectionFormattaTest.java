/*
 * Checks that SubSectionFormatta labels a node from its number plus one, wrapped in a fixed
 * escaped prefix and suffix. A parent numbered 0 gets 1, and the children numbered 0 to 999 get 1
 * to 1000. The test also asserts that formatting leaves the child count at 1000.
 */
package jp.drarelor.treeeditor;

import jp.drarelor.treeeditor.formatta.SubSectionFormatta;
import jp.drarelor.treeeditor.io.NullDataStore;

import junit.framework.TestCase;

public class SubSectionFormattaTest extends TestCase {

	public void testBasic() {
		TreeNode parent = new TreeNode();
		parent.setNumber(0);
		for (int i = 0; i < 1000; i++) {
			final TreeNode target = new TreeNode();
			parent.add(target);
			target.setNumber(i);
		}
		final TreeEditorModel model = new TreeEditorModel(parent, new NullDataStore());
		final SubSectionFormatta formatta = new SubSectionFormatta();
		// For example, the parent with number 0 yields the label containing 1; the empty second
		// argument is passed for every call.
		assertEquals(formatta.execute(model, "", parent), "\u7b2c 1 \u7bc0");
		assertEquals(parent.getChildrenCount(), 1000);
		for (int i = 0; i < parent.getChildrenCount(); i++) {
			final int index = i + 1;
			TreeNode child = parent.getChild(i);
			assertEquals(formatta.execute(model, "", child), "\u7b2c " + index + " \u7bc0");
		}
	}

}
