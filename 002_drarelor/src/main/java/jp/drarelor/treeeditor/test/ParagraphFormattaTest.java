/*
 * Checks that ParagraphFormatta returns an empty string for a root numbered 0 and for each of its
 * 1000 children, whatever the node's number.
 */
package jp.drarelor.treeeditor.test;

import jp.drarelor.treeeditor.TreeNode;
import jp.drarelor.treeeditor.formatta.ParagraphFormatta;

import junit.framework.TestCase;

public class ParagraphFormattaTest extends TestCase{
	public void testBasic(){
		TreeNode parent = new TreeNode();
		parent.setNumber(0);
		
		for(int i=0; i<1000; i++){
			TreeNode target = new TreeNode();
			parent.add(target);
			target.setNumber(i);
		}
		
		ParagraphFormatta formatta = new ParagraphFormatta();
		assertEquals(formatta.execute(parent), "");
		
		assertEquals(parent.getChildrenCount(), 1000);

		for(int i=0; i<parent.getChildrenCount(); i++){
			TreeNode child = parent.getChild(i);
			// An empty result is expected for every child, not only the first, so no number may
			// leak into the output.
			assertEquals(formatta.execute(child),"");
		}
	}
}
