/*
 * Tests JSColumn, which shows one metadata slot of a TreeNode to scripts. Its text follows the
 * node's Metadata, and setText and setTextEditable are recorded on the dummy top-level object so
 * undo restores them. Each case builds a new dummy and node, so an undo affects only that case's
 * edits.
 */
package jp.drarelor.treeeditor.js.test;

import jp.drarelor.treeeditor.Metadata;
import jp.drarelor.treeeditor.TreeNode;
import jp.drarelor.treeeditor.js.model.JSColumn;

import junit.framework.TestCase;

/**
 * {@link JSColumn} のテスト
 */
public class JSColumnTest extends TestCase {
    /**
     * オブジェクトの生成
     */
    public void testCreate() {
        // フィクスチャの設定
        DummyToplevelObject tlObj = new DummyToplevelObject();
        Metadata mt = new Metadata("abc");
        TreeNode node = new TreeNode();
        node.setMetadata(0, mt);
        // テスト対象のオブジェクト生成
        JSColumn jsCol = new JSColumn(tlObj, node, 0);
        String text = jsCol.getText();
        // Column index 0 reads the Metadata stored in the node's slot 0.
        assertEquals(text, "abc");
    }

    /**
     * メタデータの設定
     */
    public void testModify() {
        //====
        // テキスト設定ケース
        // フィクスチャの設定
        DummyToplevelObject tlObj = new DummyToplevelObject();
        Metadata mt = new Metadata();
        TreeNode node = new TreeNode();
        node.setMetadata(0, mt);
        JSColumn jsCol = new JSColumn(tlObj, node, 0);
        // 空文字列が見える
        assertEquals(jsCol.getText(), "");
        // An edit made on the Metadata itself, not through JSColumn, is still seen by getText.
        mt.setText("Test");
        node.setMetadata(0, mt);
        // 「Test」に変わる
        assertEquals(jsCol.getText(), "Test");
        // フィクスチャの設定を初期化
        tlObj = new DummyToplevelObject();
        mt = new Metadata();
        node = new TreeNode();
        node.setMetadata(0, mt);
        jsCol = new JSColumn(tlObj, node, 0);
        // 空文字列が見える
        assertEquals(jsCol.getText(), "");
        // 編集可能
        assertTrue(jsCol.isTextEditable());
        // ★テスト: テキストを編集する
        // 「Test」に変わる
        jsCol.setText("Test");
        assertEquals(jsCol.getText(), "Test");
        assertTrue(jsCol.isTextEditable());
        // ★テスト: 操作アンドゥ
        // 「」に戻っている
        tlObj.undo();
        assertEquals(jsCol.getText(), "");
        assertTrue(jsCol.isTextEditable());
        // フィクスチャの設定を初期化
        tlObj = new DummyToplevelObject();
        mt = new Metadata();
        // 編集不可
        mt.setTextEditable(false);
        node = new TreeNode();
        node.setMetadata(0, mt);
        jsCol = new JSColumn(tlObj, node, 0);
        // 空文字列が見える
        assertEquals(jsCol.getText(), "");
        // 編集不可
        assertFalse(jsCol.isTextEditable());
        // ★テスト: テキストを編集する
        // 「Test」に変わる
        jsCol.setText("Test");
        // setText succeeds even though the flag is false, so the flag does not block edits made
        // through JSColumn.
        assertEquals(jsCol.getText(), "Test");
        assertFalse(jsCol.isTextEditable());
        // ★テスト: 操作アンドゥ
        // 「」に戻っている、編集不可
        tlObj.undo();
        // Undo restores the empty text and leaves the flag as it was.
        assertEquals(jsCol.getText(), "");
        assertFalse(jsCol.isTextEditable());

        //====
        // テキスト属性を設定ケース
        // フィクスチャの設定
        tlObj = new DummyToplevelObject();
        mt = new Metadata("Test");
        node = new TreeNode();
        node.setMetadata(0, mt);
        jsCol = new JSColumn(tlObj, node, 0);
        // Testが見える
        assertEquals(jsCol.getText(), "Test");
        assertTrue(jsCol.isTextEditable());
        // ★テスト: テキストを編集不可にする
        jsCol.setTextEditable(false);
        // Clearing the flag leaves the text as it was.
        assertEquals(jsCol.getText(), "Test");
        assertFalse(jsCol.isTextEditable());
        // ★テスト: 操作アンドゥ
        // 編集可に戻っている
        tlObj.undo();
        // Undo restores only the flag; the text was never changed.
        assertEquals(jsCol.getText(), "Test");
        assertTrue(jsCol.isTextEditable());
    }
}
