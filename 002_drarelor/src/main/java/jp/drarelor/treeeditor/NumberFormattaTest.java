/*
 * Checks that the number formatter gives "1. " for a root and "n. " for each of 1000 children,
 * where each child's number is its zero-based index.
 */
package jp.drarelor.treeeditor;

import jp.drarelor.treeeditor.formatta.NumberFormatta;
import jp.drarelor.treeeditor.io.NullDataStore;

import junit.framework.TestCase;

/**
 * {@link NumberFormatta}のテストクラス
 */
public class NumberFormattaTest extends TestCase {

	public void testBasic() {
		TreeNode parent = new TreeNode();
		// The root is numbered 0 as well, which gives "1. " below.
		parent.setNumber(0);

		for(int i = 0; i < 1000; ++i) {
			TreeNode target = new TreeNode();
			parent.add(target);
			target.setNumber(i);
		}

		TreeEditorModel model = new TreeEditorModel(parent, new NullDataStore());
		NumberFormatta formatta = new NumberFormatta();

		assertEquals(formatta.execute(model, "", parent), "1. ");

		assertEquals(parent.getChildrenCount(), 1000);
		for(int i = 0; i < parent.getChildrenCount(); ++i) {
			int index = i + 1;

			TreeNode child = parent.getChild(i);
			// Number i is shown as i+1, so the child at index 4, numbered 4, must format as "5. ".
			assertEquals(formatta.execute(model, "", child), index + ". ");
		}
	}
}
