/*
 * Builds a parent with 1000 numbered children in a TreeEditorModel and checks that MinusFormatta
 * gives " - " for the parent and for every child, and that formatting leaves the child count at
 * 1000.
 */
package jp.drarelor.treeeditor;

import jp.drarelor.treeeditor.formatta.MinusFormatta;
import jp.drarelor.treeeditor.io.NullDataStore;

import junit.framework.TestCase;

/**
 * マイナスフォーマッタのテストを行います．
 */
public class MinusFormattaTest extends TestCase {
    
    /**
     * 基本動作をチェックします．
     */
    public void testBasic() {
        
        // データ生成
        TreeNode parent = new TreeNode();
        parent.setNumber(0);
        // Children are given numbers 0 to 999 after they are added, so the parent and the first
        // child share the number 0.
        for(int i = 0; i < 1000; i++) {
            TreeNode target = new TreeNode();
            parent.add(target);
            target.setNumber(i);
        }
        TreeEditorModel model = new TreeEditorModel(parent, new NullDataStore());
        
        // フォーマット実行
        MinusFormatta formatta = new MinusFormatta();
        // The expected text is the same for every node, whatever its number; the loop below checks
        // this for all 1000 children.
        assertEquals(formatta.execute(model, "", parent),  " - ");
        
        // 数値がおかしくなっていないかチェック
        assertEquals(parent.getChildrenCount(), 1000);
        
        for(int i = 0; i < parent.getChildrenCount(); i++) {
            TreeNode child = parent.getChild(i);
            assertEquals(formatta.execute(model, "", child),  " - ");
        }
    }

}
