/*
 * Runs AddMetadataDefOp through an OperationList. A root with one child forms a model with no
 * metadata columns, then one named and sized column is added, undone, redone, undone again, and
 * the list is reset. After each step the test checks the column count, the column's fields, and
 * which of undo, redo and repeat are available.
 */
package jp.drarelor.treeeditor.op;

import java.awt.Dimension;
import java.io.IOException;
import java.io.InputStream;

import jp.drarelor.tarp.desktop.op.OperationList;
import jp.drarelor.treeeditor.DataStore;
import jp.drarelor.treeeditor.MetadataDef;
import jp.drarelor.treeeditor.TreeEditorModel;
import jp.drarelor.treeeditor.TreeNode;
import jp.drarelor.treeeditor.attachment.win32.SHExtractImage;

import junit.framework.TestCase;

public class AddMetadataDefTest extends TestCase {
    public void testSimple() {
        OperationList opList = new OperationList();

        final TreeNode parent = new TreeNode();
        TreeNode target = new TreeNode();
        parent.add(target);
        // Checks the tree shape before the model is built: one child under the root.
        assertEquals(parent.getChildrenCount(), 1);
        assertEquals(target.getChildrenCount(), 0);

        TreeEditorModel model = new TreeEditorModel(parent, new TestDataStore());
        assertNotNull(model.getStyle());
        assertEquals(model.getStyle().getMetadataDefs().length, 0);
        assertSame(model.getRootNode(), parent);

        // カラムの追加処理
        MetadataDef newMetadataDef = new MetadataDef();
        newMetadataDef.setName("テスト");
        newMetadataDef.setWidth(30);
        // No editor panel is passed, so only the style changes and the focus step is skipped.
        AddMetadataDefOp op = new AddMetadataDefOp(null,
                model.getStyle(), newMetadataDef);
        // The add cannot be repeated, and that stays false in every later state.
        assertEquals(op.canRepeat(), false);
        assertEquals(op.getName(), "カラムの追加");

        // 追加
        opList.execute(op);
        assertEquals(model.getStyle().getMetadataDefs().length, 1);
        MetadataDef curMetadataDef = model.getStyle().getMetadataDefs()[0];
        assertEquals(curMetadataDef.getName(), "テスト");
        assertEquals(curMetadataDef.getWidth(), 30);
        // The test never sets visibility, so this checks the definition's default.
        assertTrue(curMetadataDef.isVisible());
        assertEquals(opList.canUndo(), true);
        assertEquals(opList.canRedo(), false);
        assertEquals(opList.canRepeat(), false);

        // 戻す
        opList.undo();
        // Undo restores the saved style copy, which brings the count back to zero.
        assertEquals(model.getStyle().getMetadataDefs().length, 0);
        assertEquals(opList.canUndo(), false);
        assertEquals(opList.canRedo(), true);
        assertEquals(opList.canRepeat(), false);

        // やり直し
        opList.redo();
        // After redo the column comes back with the same name and width, so the operation can run
        // again after an undo.
        assertEquals(model.getStyle().getMetadataDefs().length, 1);
        curMetadataDef = model.getStyle().getMetadataDefs()[0];
        assertEquals(curMetadataDef.getName(), "テスト");
        assertEquals(curMetadataDef.getWidth(), 30);
        assertTrue(curMetadataDef.isVisible());
        assertEquals(opList.canUndo(), true);
        assertEquals(opList.canRedo(), false);
        assertEquals(opList.canRepeat(), false);

        // もう1度戻す
        opList.undo();
        assertEquals(model.getStyle().getMetadataDefs().length, 0);
        assertEquals(opList.canUndo(), false);
        assertEquals(opList.canRedo(), true);
        assertEquals(opList.canRepeat(), false);

        // リセット
        opList.reset(true);
        assertEquals(opList.canUndo(), false);
        assertEquals(opList.canRedo(), false);
        assertEquals(opList.canRepeat(), false);
    }

    /**
     * Minimal data store that only lets the model be built: thumbnails go to SHExtractImage, load
     * and save return null, and dispose and remove do nothing.
     */
    private class TestDataStore implements DataStore {
        @Override
        public InputStream createThumbnail(String filename, InputStream in,
                Dimension size) throws IOException {
            return SHExtractImage.createThumbnail(filename, in, size);
        }

        @Override
        public void dispose() {
        }

        @Override
        public InputStream load(String filename) throws IOException {
            return null;
        }

        @Override
        public void remove(String filename) {
        }

        @Override
        public String save(String defaultName, InputStream in)
                throws IOException {
            return null;
        }
    }
}
