/*
 * Checks the two script wrappers for handle colors, JSTopicHandleColor and JSTextHandleColor,
 * against the model's DocumentStyle. Each of the five colors read through a wrapper must equal the
 * matching value in the HandleColor from getTopicHandleColor or getTextHandleColor. Both tests
 * then set background1 to red through the wrapper and undo the change on the dummy top-level
 * object. The tree built in each test, with one non-editable child, serves only to create the
 * TreeEditorModel.
 */
package jp.drarelor.treeeditor.js.test;

import java.awt.Color;

import jp.drarelor.treeeditor.DataStore;
import jp.drarelor.treeeditor.TreeEditorModel;
import jp.drarelor.treeeditor.TreeNode;
import jp.drarelor.treeeditor.config.DocumentStyle;
import jp.drarelor.treeeditor.config.HandleColor;
import jp.drarelor.treeeditor.js.model.JSTextHandleColor;
import jp.drarelor.treeeditor.js.model.JSTopicHandleColor;
import jp.drarelor.treeeditor.test.TestDataStore;

import junit.framework.TestCase;

/**
 * ハンドル色のスクリプト用オブジェクトのテスト
 */
public class JSHandleColorTest extends TestCase {
    /**
     * モデルでのデフォルトハンドル色の取得
     * （ハンドル色と {@link JSTopicHandleColor} を介した場合とで色設定の比較）
     */
    public void testTopic() {
        // フィクスチャの設定
        DummyToplevelObject tlObj = new DummyToplevelObject();
        DataStore ds = new TestDataStore();
        TreeNode rootNode = new TreeNode("ノード");
        TreeNode childNode1 = new TreeNode("子ノード1");
        rootNode.add(childNode1);
        TreeNode childNode2 = new TreeNode("子ノード2");
        childNode2.setTextEditable(false);
        rootNode.add(childNode2);
        // The style comes from the model and is not built by the test, so the expected values are
        // the model's default handle colors.
        TreeEditorModel model = new TreeEditorModel(rootNode, ds);
        DocumentStyle style = model.getStyle();
        // Kept only as the expected values; the wrapper itself is created from the model, not from
        // this object.
        HandleColor handleColor = style.getTopicHandleColor();
        // テスト対象のオブジェクト生成
        JSTopicHandleColor jsHandleColor
            = new JSTopicHandleColor(tlObj, model);
        // 背景1
        assertEquals(jsHandleColor.getBackground1(),
            handleColor.getBackground1());
        // 背景2
        assertEquals(jsHandleColor.getBackground2(),
            handleColor.getBackground2());
        // 枠線
        assertEquals(jsHandleColor.getBorder(),
            handleColor.getBorder());
        // ハイライトの色
        assertEquals(jsHandleColor.getFaceHighlight(),
            handleColor.getFaceHighlight());
        // 影の色
        assertEquals(jsHandleColor.getFaceShadow(),
            handleColor.getFaceShadow());
        // ★テスト: 背景1の設定
        jsHandleColor.setBackground1(Color.red);
        // 背景1が赤
        assertEquals(jsHandleColor.getBackground1(), Color.red);
        // ★テスト: アンドゥ
        // 背景1が赤ではない
        tlObj.undo();
        // After undo the value only has to differ from red, so this check relies on the default
        // background1 not being red.
        assertFalse(jsHandleColor.getBackground1().equals(Color.red));
    }

    /**
     * モデルでのデフォルトハンドル色の取得
     * （ハンドル色と {@link JSTextHandleColor} を介した場合とで色設定の比較）
     */
    public void testText() {
        // フィクスチャの設定
        DummyToplevelObject tlObj = new DummyToplevelObject();
        DataStore ds = new TestDataStore();
        TreeNode rootNode = new TreeNode("ノード");
        TreeNode childNode1 = new TreeNode("子ノード1");
        rootNode.add(childNode1);
        TreeNode childNode2 = new TreeNode("子ノード2");
        // The non-editable child plays no part in the color checks; the tree matches the one in
        // testTopic.
        childNode2.setTextEditable(false);
        rootNode.add(childNode2);
        TreeEditorModel model = new TreeEditorModel(rootNode, ds);
        DocumentStyle style = model.getStyle();
        // The text handle color is a separate HandleColor from the topic one, read from the same
        // style.
        HandleColor handleColor = style.getTextHandleColor();
        // テスト対象のオブジェクト生成
        JSTextHandleColor jsHandleColor = new JSTextHandleColor(tlObj, model);
        // 背景1
        assertEquals(jsHandleColor.getBackground1(),
            handleColor.getBackground1());
        // 背景2
        assertEquals(jsHandleColor.getBackground2(),
            handleColor.getBackground2());
        // 枠線
        assertEquals(jsHandleColor.getBorder(),
            handleColor.getBorder());
        // ハイライトの色
        assertEquals(jsHandleColor.getFaceHighlight(),
            handleColor.getFaceHighlight());
        // 影の色
        assertEquals(jsHandleColor.getFaceShadow(),
            handleColor.getFaceShadow());
        // ★テスト: 背景1の設定
        jsHandleColor.setBackground1(Color.red);
        // 背景1が赤
        assertEquals(jsHandleColor.getBackground1(), Color.red);
        // ★テスト: アンドゥ
        // 背景1が赤ではない
        tlObj.undo();
        // Same reliance as in testTopic: the default text background1 must not be red.
        assertFalse(jsHandleColor.getBackground1().equals(Color.red));
    }
}
