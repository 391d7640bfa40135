/*
 * Checks that SubSubSectionFormatta wraps a node's number plus one in "第 " and " 款", for a root
 * numbered 0 and each of 1000 children numbered 0 to 999.
 */
package jp.drarelor.treeeditor.test;

import jp.drarelor.treeeditor.TreeNode;
import jp.drarelor.treeeditor.formatta.SubSubSectionFormatta;

import junit.framework.TestCase;

public class SubSubSectionFormattaTest extends TestCase{
	public void testBasic(){
		TreeNode parent = new TreeNode();
		parent.setNumber(0);
		
		for(int i=0; i<1000; i++){
			TreeNode target = new TreeNode();
			parent.add(target);
			target.setNumber(i);
		}
		
		SubSubSectionFormatta formatta = new SubSubSectionFormatta();
		assertEquals(formatta.execute(parent), "第 1 款");
		
		assertEquals(parent.getChildrenCount(), 1000);

		for(int i=0; i<parent.getChildrenCount(); i++){
			final int index = i + 1;
			TreeNode child = parent.getChild(i);
			// Child number 999 must give "第 1000 款", so numbers above three digits need no
			// padding.
			assertEquals(formatta.execute(child), "第 " + index + " 款");
		}
	}
}
