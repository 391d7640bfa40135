/*
 * Checks Metadata with JUnit 3: a new instance has empty, editable text, the two setters
 * round-trip their values, and copy keeps both the text and the editable flag.
 */
package jp.drarelor.treeeditor;

import junit.framework.TestCase;

/**
 * メタデータの動作をチェックします．
 */
public class MetadataTest extends TestCase {
    
    /**
     * 生成をチェックします．
     */
    public void testCreate() {
        Metadata def = new Metadata();
        assertEquals(def.getText(), "");
        assertEquals(def.isTextEditable(), true);
        
        // A fresh instance is used so the setters are checked apart from the defaults asserted
        // above.
        def = new Metadata();
        def.setText("abc");
        def.setTextEditable(false);
        assertEquals(def.getText(), "abc");
        assertFalse(def.isTextEditable());
    }
    
    /**
     * プロパティをチェックします．
     */
    public void testProperties() {
        Metadata def = new Metadata();
        def.setText("abc");
        assertEquals(def.getText(), "abc");
        
        def = new Metadata();
        def.setTextEditable(false);
        assertFalse(def.isTextEditable());
    }
    
    /**
     * コピーするインスタンスを生成できるかチェックします．
     */
    public void testCopy() {
        Metadata def = new Metadata();
        def.setText("abc");
        def.setTextEditable(false);
        // def is replaced by its copy, so the following assertions test the copy, not the
        // original.
        def = def.copy();
        assertEquals(def.getText(), "abc");
        assertFalse(def.isTextEditable());
    }
    
}
