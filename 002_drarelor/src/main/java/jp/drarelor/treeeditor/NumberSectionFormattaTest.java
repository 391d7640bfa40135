/*
 * Builds a root with 1000 children, each with 100 children of its own, all numbered from 0. It
 * checks that the section formatter gives an empty string for the root and dotted one-based paths
 * for deeper nodes.
 */
package jp.drarelor.treeeditor;

import jp.drarelor.treeeditor.formatta.NumberSectionFormatta;
import jp.drarelor.treeeditor.io.NullDataStore;

import junit.framework.TestCase;

/**
 * {@link NumberSectionFormatta}のテストクラス
 */
public class NumberSectionFormattaTest extends TestCase {

	public void testBasic() {
		TreeNode parent = new TreeNode();
		parent.setNumber(0);

		for(int i = 0; i < 1000; ++i) {
			TreeNode target = new TreeNode();
			parent.add(target);
			target.setNumber(i);

			for(int j = 0; j < 100; ++j) {
				TreeNode targetc = new TreeNode();
				target.add(targetc);
				targetc.setNumber(j);
			}
		}

		TreeEditorModel model = new TreeEditorModel(parent, new NullDataStore());
		NumberSectionFormatta formatta = new NumberSectionFormatta();

		// The root gets no section label.
		assertEquals(formatta.execute(model, "", parent), "");

		assertEquals(parent.getChildrenCount(), 1000);
		for(int i = 0; i < parent.getChildrenCount(); ++i) {
			int index = i + 1;

			TreeNode child = parent.getChild(i);
			assertEquals(formatta.execute(model, "", child), index + ".");

			for(int j = 0; j < child.getChildrenCount(); ++j) {
				int index2 = j + 1;

				TreeNode child2 = child.getChild(j);
				// Each level adds its number plus one and a dot, so the first grandchild of the
				// third child gives "3.1.".
				assertEquals(formatta.execute(model, "", child2), index + "." + index2 + ".");

			}
		}
	}
}
