/*
 * Tests that JSColumnHeader reads a column's name and text-editable flag from the DocumentStyle's
 * metadata definitions by index. It also checks that setting either value through the header is
 * recorded on the dummy top-level object, so one undo restores the previous value.
 */
package jp.drarelor.treeeditor.js.test;

import jp.drarelor.treeeditor.MetadataDef;
import jp.drarelor.treeeditor.config.DocumentStyle;
import jp.drarelor.treeeditor.js.model.JSColumnHeader;

import junit.framework.TestCase;

/**
 * {@link JSColumnHeader} のテスト
 */
public class JSColumnHeaderTest extends TestCase {
    /**
     * オブジェクトの生成
     */
    public void testCreate() {
        // フィクスチャの設定
        DummyToplevelObject tlObj = new DummyToplevelObject();
        MetadataDef mt1 = new MetadataDef();
        mt1.setName("abc");
        MetadataDef mt2 = new MetadataDef();
        mt2.setName("Col2");
        DocumentStyle style = new DocumentStyle();
        style.setMetadataDefs(new MetadataDef[] {mt1, mt2});
        // テスト対象のオブジェクト生成
        JSColumnHeader jsCol = new JSColumnHeader(tlObj, style, 0);
        // Index 0 picks mt1, so the header shows "abc" and not "Col2"; a definition left at its
        // default is editable.
        assertEquals(jsCol.getText(), "abc");
        assertTrue(jsCol.isTextEditable());
    }

    /**
     * メタデータの設定
     */
    public void testModify() {
        //====
        // テキスト設定ケース
        // フィクスチャの設定
        DummyToplevelObject tlObj = new DummyToplevelObject();
        MetadataDef mt1 = new MetadataDef();
        mt1.setName("abc");
        MetadataDef mt2 = new MetadataDef();
        mt2.setName("Col2");
        DocumentStyle style = new DocumentStyle();
        style.setMetadataDefs(new MetadataDef[] {mt1, mt2});
        // オブジェクト生成
        JSColumnHeader jsCol = new JSColumnHeader(tlObj, style, 0);
        // 「abc」が見える
        assertEquals(jsCol.getText(), "abc");
        assertTrue(jsCol.isTextEditable());
        // ★テスト: テキストを編集する
        // 「Test」に変わる
        jsCol.setText("Test");
        // setText changes what getText returns without touching the editable flag.
        assertEquals(jsCol.getText(), "Test");
        assertTrue(jsCol.isTextEditable());
        // ★テスト: 操作アンドゥ
        // 「abc」に戻っている
        tlObj.undo();
        // Undo on tlObj reverts the text, which shows the edit went into its CompositeOp.
        assertEquals(jsCol.getText(), "abc");
        assertTrue(jsCol.isTextEditable());
        // フィクスチャの設定を初期化
        tlObj = new DummyToplevelObject();
        mt1 = new MetadataDef();
        mt1.setName("abc");
        // This column starts non-editable, so the following steps check that setTextEditable is
        // undoable too.
        mt1.setTextEditable(false);
        mt2 = new MetadataDef();
        mt2.setName("Col2");
        style = new DocumentStyle();
        style.setMetadataDefs(new MetadataDef[] {mt1, mt2});
        jsCol = new JSColumnHeader(tlObj, style, 0);
        // 「abc」が見える
        assertEquals(jsCol.getText(), "abc");
        assertFalse(jsCol.isTextEditable());
        //====
        // テキスト属性を設定ケース
        // ★テスト: テキストを編集可能にする
        // 「abc」が見える
        jsCol.setTextEditable(true);
        assertEquals(jsCol.getText(), "abc");
        assertTrue(jsCol.isTextEditable());
        // ★テスト: 操作アンドゥ
        // 編集不可に戻っている
        tlObj.undo();
        // Undo restores the flag and leaves the name untouched.
        assertEquals(jsCol.getText(), "abc");
        assertFalse(jsCol.isTextEditable());
    }
}
