/*
 * Checks that LCAFormatta renders a node's number as lower-case letters followed by a dot. Numbers
 * 0 to 25 should give a to z, 26 to 51 aa to az, and 52 ba.
 */
package jp.drarelor.treeeditor;

import jp.drarelor.treeeditor.formatta.LCAFormatta;
import jp.drarelor.treeeditor.io.NullDataStore;

import junit.framework.TestCase;

public class LCAFormattaTest extends TestCase {
  
  public void testBasic() {
    final TreeNode parent = new TreeNode();
    parent.setNumber(0);
    for(int i = 0; i < 53; i++) {
      final TreeNode target = new TreeNode();
      parent.add(target);
      target.setNumber(i);
    }
    
    final TreeEditorModel model = new TreeEditorModel(parent, new NullDataStore());
    final LCAFormatta formatta = new LCAFormatta();
    
    // The parent also has number 0, so it is expected to format as "a.", the same as its first
    // child.
    assertEquals( formatta.execute(model, "", parent), "a." );
    for(int i = 0; i < 26; i++) {
      final char ch = (char)('a' + i);
      final TreeNode child = parent.getChild(i);
      assertEquals( formatta.execute(model, "", child), ch + "." );
    }
    for(int i = 0; i < 26; i++) {
      final char ch = (char)('a' + i);
      final TreeNode child = parent.getChild(i + 26);
      assertEquals( formatta.execute(model, "", child), "a" + ch + "." );
    }
    final TreeNode child = parent.getChild(52);
    // Read as one-based, 53 = 2*26 + 1 gives letter digits 2 and 1, that is "ba".
    assertEquals( formatta.execute(model, "", child), "ba." );
  }
  
}
