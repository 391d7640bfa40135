/*
 * Checks that UCAFormatta labels a node by its number with letters and a trailing dot. The
 * expected labels are 0 to 25 as A to Z, 26 to 51 as AA to AZ, and 52 carrying over to BA. The
 * prefix argument is empty in every call.
 */
package jp.drarelor.treeeditor;

import jp.drarelor.treeeditor.formatta.UCAFormatta;
import jp.drarelor.treeeditor.io.NullDataStore;

import junit.framework.TestCase;

public class UCAFormattaTest extends TestCase {
    public void testBasic() {
        // nd
        // +-------- nd.0 ... nd.25
        // +-------- nd.26 ... nd.51
        // +-------- nd.52
        //
        TreeNode nd = new TreeNode();
        nd.setNumber(0);
        // Fifty-three children numbered 0 to 52 cover three cases: the one-letter range, the whole
        // two-letter row starting with A, and the first carry.
        for (int i = 0; i < 53; i++) {
            TreeNode target = new TreeNode();
            nd.add(target);
            target.setNumber(i);
        }
        TreeEditorModel model = new TreeEditorModel(nd, new NullDataStore());
        UCAFormatta formatta = new UCAFormatta();
        
        // 親ノード
        assertEquals(formatta.execute(model, "", nd), "A.");
        
        // 一文字
        for (int i = 0; i < 26; i++) {
            char ch = (char)('A' + i);
            TreeNode child = nd.getChild(i);
            assertEquals(formatta.execute(model, "", child), ch + ".");
        }
        // 二文字
        for (int i = 0; i < 26; i++) {
            char ch = (char)('A' + i);
            // Child 26+i expects "A" followed by the i-th letter, so 26 gives "AA" and 51 gives
            // "AZ".
            TreeNode child = nd.getChild(i + 26);
            assertEquals(formatta.execute(model, "", child), "A" + ch + ".");
        }
        // 二文字の繰り上がり
        TreeNode child = nd.getChild(52);
        assertEquals(formatta.execute(model, "", child), "BA.");
    }
}
