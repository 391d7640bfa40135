/*
 * Checks BraNumberFormatta on a root with 1000 children. The root formats as "(1)" and the child
 * at index i as "(i+1)", which matches both one more than its number and its 1-based position.
 */
package jp.drarelor.treeeditor;

import jp.drarelor.treeeditor.formatta.BraNumberFormatta;
import jp.drarelor.treeeditor.io.NullDataStore;

import junit.framework.TestCase;

public class BraNumberFormattaTest extends TestCase {

	public void testBasic() {
		TreeNode parent = new TreeNode();
		parent.setNumber(0);
		
		for(int i = 0; i < 1000; i ++) {
			// 大量にノードを生成する
			TreeNode target = new TreeNode();
			parent.add(target);
			target.setNumber(i);
		}
		
		TreeEditorModel model = new TreeEditorModel(parent, new NullDataStore());
		BraNumberFormatta formatta = new BraNumberFormatta();
		
		assertEquals(formatta.execute(model, "", parent), "(1)");
		
		assertEquals(parent.getChildrenCount(), 1000);
		for(int i = 0; i < parent.getChildrenCount(); i++) {
			// For example, the first child, at index 0 with number 0, must format as "(1)".
			int index = i + 1;
			TreeNode child = parent.getChild(i);
			assertEquals(formatta.execute(model, "", child), "(" + index + ")");
		}
	}
}
