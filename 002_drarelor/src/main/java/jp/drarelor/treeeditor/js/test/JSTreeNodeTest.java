/*
 * Tests that JSTreeNode, a script-facing wrapper around a TreeNode of a TreeEditorModel, passes
 * reads and writes through to the wrapped node and records them so they can be undone. Each test
 * builds a small tree backed by a TestDataStore and wraps nodes with a DummyToplevelObject shared
 * by all wrappers in that test. Edits made through the wrappers are then reverted with undo on
 * that same toplevel object, so the toplevel object holds the undo record that every wrapper
 * writes into. Where fixture edits must not be undone, reset is called first to drop them from the
 * record. One test runs the wrappers inside a Rhino script to check how colors are converted.
 */
package jp.drarelor.treeeditor.js.test;

import java.awt.Dimension;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

import javax.imageio.ImageIO;

import jp.drarelor.treeeditor.DataStore;
import jp.drarelor.treeeditor.FileManager;
import jp.drarelor.treeeditor.TreeEditorModel;
import jp.drarelor.treeeditor.TreeNode;
import jp.drarelor.treeeditor.attachment.AttachedContent;
import jp.drarelor.treeeditor.image.ImageContent;
import jp.drarelor.treeeditor.js.model.JSTreeNode;
import jp.drarelor.treeeditor.test.TestDataStore;

import junit.framework.TestCase;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;

/**
 * {@link JSTreeNode} のテスト
 */
public class JSTreeNodeTest extends TestCase {
    /**
     * テキストの編集属性の設定
     */
    public void testTextEditable() {
        // フィクスチャの設定
        DummyToplevelObject tlObj = new DummyToplevelObject();
        DataStore ds = new TestDataStore();
        TreeNode rootNode = new TreeNode("ノード");
        TreeNode childNode1 = new TreeNode("子ノード1");
        rootNode.add(childNode1);
        TreeNode childNode2 = new TreeNode("子ノード2");
        // Only childNode2 starts non-editable, so the two children cover both starting values of
        // the flag.
        childNode2.setTextEditable(false);
        rootNode.add(childNode2);
        // The model ties the tree to the data store, and every wrapper below takes this model
        // together with the shared toplevel object.
        TreeEditorModel model = new TreeEditorModel(rootNode, ds);
        // テスト対象のオブジェクト生成
        JSTreeNode jsChildNode1 = new JSTreeNode(tlObj, model, childNode1);
        // 子ノード1のテキストが設定されている
        assertEquals(jsChildNode1.getText(), "子ノード1");
        // 子ノード1が編集可
        assertTrue(jsChildNode1.isTextEditable());
        // テスト対象のオブジェクト生成
        JSTreeNode jsChildNode2 = new JSTreeNode(tlObj, model, childNode2);
        // 子ノード2のテキストが設定されている
        assertEquals(jsChildNode2.getText(), "子ノード2");
        // 子ノード2が編集不可
        assertFalse(jsChildNode2.isTextEditable());

        // フィクスチャの設定
        tlObj = new DummyToplevelObject();
        // The whole fixture is rebuilt with a new toplevel object, so the undo at the end only
        // sees wrappers created in this second half.
        ds = new TestDataStore();
        rootNode = new TreeNode("ノード");
        childNode1 = new TreeNode("子ノード1");
        rootNode.add(childNode1);
        childNode2 = new TreeNode("子ノード2");
        childNode2.setTextEditable(false);
        rootNode.add(childNode2);
        model = new TreeEditorModel(rootNode, ds);
        // テスト対象のオブジェクト生成
        jsChildNode1 = new JSTreeNode(tlObj, model, childNode1);
        // 子ノード1のテキストが設定されている
        assertEquals(jsChildNode1.getText(), "子ノード1");
        // 子ノード1が編集可
        assertTrue(jsChildNode1.isTextEditable());
        // ★テスト: 子ノード1の編集属性を編集不可にする
        jsChildNode1.setTextEditable(false);
        // The new value is read back through the same wrapper, which shows the setter reaches the
        // wrapped node.
        assertFalse(jsChildNode1.isTextEditable());
        // テスト対象のオブジェクト生成
        jsChildNode2 = new JSTreeNode(tlObj, model, childNode2);
        // 子ノード2のテキストが設定されている
        assertEquals(jsChildNode2.getText(), "子ノード2");
        // 子ノード2が編集不可
        assertFalse(jsChildNode2.isTextEditable());
        // ★テスト: 子ノード2の編集属性を編集可にする
        jsChildNode2.setTextEditable(true);
        // The test expects one undo call below to restore both flags, so the two changes must be
        // undone together on tlObj.
        assertTrue(jsChildNode2.isTextEditable());
        // ★テスト: 子ノード1と子ノード2の編集属性を初期状態に戻す
        tlObj.undo();
        // 子ノード1が編集可
        assertTrue(jsChildNode1.isTextEditable());
        // 子ノード2が編集不可
        assertFalse(jsChildNode2.isTextEditable());
    }

    /**
     * サブパネルの編集属性の設定
     */
    public void testPanelEditable() {
        // フィクスチャの設定
        DummyToplevelObject tlObj = new DummyToplevelObject();
        DataStore ds = new TestDataStore();
        TreeNode rootNode = new TreeNode("ノード");
        TreeNode childNode1 = new TreeNode("子ノード1");
        rootNode.add(childNode1);
        TreeNode childNode2 = new TreeNode("子ノード2");
        rootNode.add(childNode2);
        // Neither child sets panel editability, so both are expected to start as not editable.
        TreeEditorModel model = new TreeEditorModel(rootNode, ds);
        // テスト対象のオブジェクト生成
        JSTreeNode jsChildNode1 = new JSTreeNode(tlObj, model, childNode1);
        // 子ノード1のテキストが設定されている
        assertEquals(jsChildNode1.getText(), "子ノード1");
        // 子ノード1のパネルが編集不可
        assertFalse(jsChildNode1.isPanelEditable());
        // テスト対象のオブジェクト生成
        JSTreeNode jsChildNode2 = new JSTreeNode(tlObj, model, childNode2);
        // 子ノード2のテキストが設定されている
        assertEquals(jsChildNode2.getText(), "子ノード2");
        // 子ノード2のパネルが編集不可
        assertFalse(jsChildNode2.isPanelEditable());
    }

    /**
     * 既存の子ノードを末尾へ移動する
     */
    public void testAppendExistingChild() {
        // フィクスチャの設定
        DummyToplevelObject tlObj = new DummyToplevelObject();
        TreeNode rootNode = new TreeNode("ノード");
        TreeNode childNode1 = new TreeNode("子ノード1");
        rootNode.add(childNode1);
        TreeNode childNode2 = new TreeNode("子ノード2");
        rootNode.add(childNode2);
        TreeEditorModel model = new TreeEditorModel(rootNode, new TestDataStore());
        // The root wrapper receives a new wrapper around a node that is already its child.
        JSTreeNode jsRootNode = new JSTreeNode(tlObj, model, rootNode);
        // ★テスト: 子ノード1を末尾へ移動する
        jsRootNode.appendChild(new JSTreeNode(tlObj, model, childNode1));
        // Appending the existing childNode1 moves it rather than adding it again, so the order
        // [child1, child2] becomes [child2, child1].
        assertSame(childNode2, rootNode.getChild(0));
        assertSame(childNode1, rootNode.getChild(1));
        // ★テスト: 元に戻す
        tlObj.undo();
        // Undo restores the original order, so the move must have been recorded on tlObj.
        assertSame(childNode1, rootNode.getChild(0));
        assertSame(childNode2, rootNode.getChild(1));
    }

    /**
     * スクリプトのオブジェクトや他のノードの色で色を設定する
     */
    public void testSetColorFromScript() {
        // フィクスチャの設定
        DummyToplevelObject tlObj = new DummyToplevelObject();
        TreeNode rootNode = new TreeNode("ノード");
        TreeNode childNode1 = new TreeNode("子ノード1");
        rootNode.add(childNode1);
        TreeEditorModel model = new TreeEditorModel(rootNode, new TestDataStore());
        // Context.enter binds a Rhino context to the current thread, and the finally block pairs
        // it with Context.exit even when evaluation throws.
        Context cx = Context.enter();
        try {
            // initStandardObjects provides the standard JavaScript globals, and the two wrappers
            // are exposed to the script as root and child.
            Scriptable scope = cx.initStandardObjects();
            ScriptableObject.putProperty(scope, "root", new JSTreeNode(tlObj, model, rootNode));
            ScriptableObject.putProperty(scope, "child", new JSTreeNode(tlObj, model, childNode1));
            // ★テスト: オブジェクトで背景色を、ルートの背景色で子ノードの文字色を設定する
            cx.evaluateString(scope, "root.setBackground({red: 255, green: 128, blue: 0});"
                    + " child.setForeground(root.background);", "test", 1, null);
        } finally {
            Context.exit();
        }
        // The script object {red: 255, green: 128, blue: 0} packs to 0xff, 0x80, 0x00, which gives
        // 0xff8000. Because the child's foreground was taken from root.background, the getter must
        // return a value that setForeground accepts.
        assertEquals(0xff8000, rootNode.getBackground());
        assertEquals(0xff8000, childNode1.getForeground());
    }

    /**
     * 添付ファイルのノードに画像を設定して元に戻す
     */
    public void testUndoSetImageOnFile() throws IOException {
        // フィクスチャの設定
        DummyToplevelObject tlObj = createToplevelObject();
        // These tests use createToplevelObject because its file manager can make temporary files,
        // which the content-setting calls below may use.
        TreeNode rootNode = new TreeNode("ノード");
        DataStore ds = new TestDataStore();
        JSTreeNode jsNode = new JSTreeNode(tlObj, new TreeEditorModel(rootNode, ds), rootNode);
        // A one-byte text attachment is set first, so the image set later has existing content to
        // replace.
        jsNode.setFile("a.txt", 0L, new ByteArrayInputStream(new byte[] {'a'}));
        // 設定の操作は記録から外す（元に戻す対象にしない）
        tlObj.reset();
        // ★テスト: 画像を設定して元に戻すと添付ファイルが戻る
        jsNode.setImage("b.png", new ByteArrayInputStream(createPng()));
        // Setting an image replaces the attached content with an ImageContent on the same node.
        assertTrue(rootNode.getContent() instanceof ImageContent);
        tlObj.undo();
        assertTrue(rootNode.getContent() instanceof AttachedContent);
        AttachedContent content = (AttachedContent) rootNode.getContent();
        assertEquals("a.txt", content.getFilename());
        // The first byte read back through the data store is 'a', which shows the original bytes
        // survive the undo and not just the file name.
        assertEquals('a', content.getContentInputStream(ds).read());
    }

    /**
     * 画像のノードに添付ファイルを設定して元に戻す
     */
    public void testUndoSetFileOnImage() throws IOException {
        // フィクスチャの設定
        DummyToplevelObject tlObj = createToplevelObject();
        TreeNode rootNode = new TreeNode("ノード");
        DataStore ds = new TestDataStore();
        JSTreeNode jsNode = new JSTreeNode(tlObj, new TreeEditorModel(rootNode, ds), rootNode);
        byte[] png = createPng();
        // Real PNG bytes are used so setImage receives decodable image data.
        jsNode.setImage("b.png", new ByteArrayInputStream(png));
        // 設定の操作は記録から外す（元に戻す対象にしない）
        tlObj.reset();
        // ★テスト: 添付ファイルを設定して元に戻すと画像が戻る
        jsNode.setFile("a.txt", 0L, new ByteArrayInputStream(new byte[] {'a'}));
        assertTrue(rootNode.getContent() instanceof AttachedContent);
        tlObj.undo();
        assertTrue(rootNode.getContent() instanceof ImageContent);
        ImageContent content = (ImageContent) rootNode.getContent();
        assertEquals("b.png", content.getFilename());
        // Arrays.equals compares the bytes themselves, whereas assertEquals on two arrays would
        // compare references.
        assertTrue(Arrays.equals(png, content.getData(ds)));
    }

    /**
     * 一時ファイルを作れるダミーのトップレベルオブジェクトを生成する
     * @return トップレベルオブジェクト
     */
    private static DummyToplevelObject createToplevelObject() {
        // Only the no-argument createTempFile works here: it makes a real temporary file with
        // prefix "test" and, because the suffix is null, the default ".tmp" suffix. Every other
        // method throws UnsupportedOperationException, so any call to them fails the test.
        final FileManager fileManager = new FileManager() {
            public InputStream createThumbnail(String absolutePath, InputStream in, Dimension size) {
                throw new UnsupportedOperationException();
            }
            public File createTempFile(TreeNode node) {
                throw new UnsupportedOperationException();
            }
            public File createTempFile(String prefix, String suffix) {
                throw new UnsupportedOperationException();
            }
            public File createTempFile() throws IOException {
                return File.createTempFile("test", null);
            }
            public void releaseTempFile(File f) {
                throw new UnsupportedOperationException();
            }
        };
        // The anonymous subclass overrides getFileManager to return the file manager above, which
        // is final so the inner class can capture it.
        return new DummyToplevelObject() {
            @Override
            public FileManager getFileManager() {
                return fileManager;
            }
        };
    }

    /**
     * 1画素のPNG画像を生成する
     * @return PNG画像のバイト列
     */
    private static byte[] createPng() throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // ImageIO encodes a 1x1 RGB image into memory, giving the smallest valid PNG for the image
        // tests.
        ImageIO.write(new BufferedImage(1, 1, BufferedImage.TYPE_INT_RGB), "png", out);
        return out.toByteArray();
    }
}
