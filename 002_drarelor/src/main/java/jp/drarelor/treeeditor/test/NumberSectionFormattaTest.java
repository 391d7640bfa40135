/*
 * Checks that NumberSectionFormatta joins the one-based numbers of a node's ancestors below the
 * root. The test builds a root numbered 0, 1000 children and 100 grandchildren under each child,
 * 100,000 nodes in all. The root itself formats as the empty string.
 */
package jp.drarelor.treeeditor.test;

import jp.drarelor.treeeditor.TreeNode;
import jp.drarelor.treeeditor.formatta.NumberSectionFormatta;

import junit.framework.TestCase;

public class NumberSectionFormattaTest extends TestCase{
	public void testBasic(){
		final TreeNode parent = new TreeNode();
		parent.setNumber(0);
		
		for(int i=0; i<1000; i++){
			final TreeNode target = new TreeNode();
			parent.add(target);
			target.setNumber(i);
			for(int j=0; j<100; j++){
				final TreeNode targetc = new TreeNode();
				target.add(targetc);
				targetc.setNumber(j);
			}
		}
		
		final NumberSectionFormatta formatta = new NumberSectionFormatta();
		// The root's number contributes nothing, unlike NumberFormatta, which renders the same
		// root as "1. ".
		assertEquals(formatta.execute(parent), "");
		
		assertEquals(parent.getChildrenCount(), 1000);

		for(int i=0; i<parent.getChildrenCount(); i++){
			final int index = i + 1;
			final TreeNode child = parent.getChild(i);
			assertEquals(formatta.execute(child), index + ".");
			
			for(int j=0; j<child.getChildrenCount(); j++){
				final int index2 = j + 1;
				final TreeNode child2 = child.getChild(j);
				// Each level adds its number plus one and a dot: grandchild number 4 under child
				// number 2 must give "3.5.".
				assertEquals(formatta.execute(child2), index + "." + index2 + ".");
			}
			
		}
	}
}
