/*
 * Runs MoveMetadataDefOp through an OperationList. Each test builds a root TreeNode with one child
 * and wraps it in a TreeEditorModel whose DataStore returns null from load and save. It adds
 * column definitions to the model's style, then checks the definition order after execute, undo,
 * redo and a second undo. The first two tests reach the same swapped order from opposite
 * directions: one moves the second definition to index 0, the other moves the first definition to
 * index 1. The third test adds three definitions and per-node Metadata values, and checks that the
 * values on both the root and its child follow their columns while the third column stays where it
 * is. Each test ends by resetting the list and checking that no undo, redo or repeat remains.
 */
package jp.drarelor.treeeditor.op;

import java.awt.Dimension;
import java.io.IOException;
import java.io.InputStream;

import jp.drarelor.tarp.desktop.op.OperationList;
import jp.drarelor.treeeditor.DataStore;
import jp.drarelor.treeeditor.Metadata;
import jp.drarelor.treeeditor.MetadataDef;
import jp.drarelor.treeeditor.TreeEditorModel;
import jp.drarelor.treeeditor.TreeNode;
import jp.drarelor.treeeditor.attachment.win32.SHExtractImage;

import junit.framework.TestCase;

/**
 * {@link MoveMetadataDefOp}のテストケース。
 */
public class MoveMetadataDefTest extends TestCase {

    /**
     * 単純なケース1。
     */
    public void testSimple1() {
        // A fresh OperationList per test keeps undo and redo history from one test out of the
        // next; every execute, undo and redo below goes through this list rather than through the
        // operation directly.
        final OperationList opList = new OperationList();

        // The tree is a root with one child; the counts checked next confirm that add attached the
        // child directly under the root.
        final TreeNode parent = new TreeNode();
        final TreeNode target = new TreeNode();
        parent.add(target);

        assertEquals(parent.getChildrenCount(), 1);
        assertEquals(target.getChildrenCount(), 0);

        // モデルの確認
        final TreeEditorModel model = new TreeEditorModel(parent, new TestDataStore());
        // The model must start with a style and no column definitions, so the indices used below
        // match the order of the addMetadataDef calls exactly.
        assertNotNull(model.getStyle());
        assertEquals(model.getStyle().getMetadataDefs().length, 0);
        // The operation below is given this same root node, so assertSame ties the model's tree to
        // the node the operation receives.
        assertSame(model.getRootNode(), parent);

        // レコードの構造を作成する
        MetadataDef newMetadataDef = new MetadataDef();
        // Each definition gets a distinct name and width, so the later checks can tell the two
        // apart by either field; addMetadataDef appends, giving テスト1 at index 0 and テスト2 at index
        // 1, as the next block asserts.
        newMetadataDef.setName("テスト1");
        newMetadataDef.setWidth(30);
        model.getStyle().addMetadataDef(newMetadataDef);

        newMetadataDef = new MetadataDef();
        newMetadataDef.setName("テスト2");
        newMetadataDef.setWidth(60);
        model.getStyle().addMetadataDef(newMetadataDef);

        // チェック
        {
            assertEquals(model.getStyle().getMetadataDefs().length, 2);

            // isVisible is never set in this test, so these checks pin its default as true; the
            // later checks confirm that a move keeps it.
            MetadataDef curMetadataDef = model.getStyle().getMetadataDefs()[0];
            assertEquals(curMetadataDef.getName(), "テスト1");
            assertEquals(curMetadataDef.getWidth(), 30);
            assertTrue(curMetadataDef.isVisible());

            curMetadataDef = model.getStyle().getMetadataDefs()[1];
            assertEquals(curMetadataDef.getName(), "テスト2");
            assertEquals(curMetadataDef.getWidth(), 60);
            assertTrue(curMetadataDef.isVisible());
        }

        // レコードの定義を移動する
        final MoveMetadataDefOp op = new MoveMetadataDefOp(model.getStyle(), newMetadataDef, 0, parent);
        // The operation reports that it cannot be repeated, and the list checks below report the
        // same after every step.
        assertEquals(op.canRepeat(), false);
        assertEquals(op.getName(), "カラムの順序変更");
        // Executing through the list applies the move and records it, which is what makes the
        // following undo possible.
        opList.execute(op);

        {
            // The length stays 2 because the move reorders definitions without adding or dropping
            // any.
            assertEquals(model.getStyle().getMetadataDefs().length, 2);

            MetadataDef curMetadataDef = model.getStyle().getMetadataDefs()[0];
            assertEquals(curMetadataDef.getName(), "テスト2");
            assertEquals(curMetadataDef.getWidth(), 60);
            assertTrue(curMetadataDef.isVisible());

            curMetadataDef = model.getStyle().getMetadataDefs()[1];
            assertEquals(curMetadataDef.getName(), "テスト1");
            assertEquals(curMetadataDef.getWidth(), 30);
            assertTrue(curMetadataDef.isVisible());

            // One executed operation and nothing undone, so undo is offered and redo is not.
            assertEquals(opList.canUndo(), true);
            assertEquals(opList.canRedo(), false);
            assertEquals(opList.canRepeat(), false);
        }

        // Undo restores the order from before execute: テスト1, then テスト2.
        opList.undo();
        {
            assertEquals(model.getStyle().getMetadataDefs().length, 2);

            MetadataDef curMetadataDef = model.getStyle().getMetadataDefs()[0];
            assertEquals(curMetadataDef.getName(), "テスト1");
            assertEquals(curMetadataDef.getWidth(), 30);
            assertTrue(curMetadataDef.isVisible());

            curMetadataDef = model.getStyle().getMetadataDefs()[1];
            assertEquals(curMetadataDef.getName(), "テスト2");
            assertEquals(curMetadataDef.getWidth(), 60);
            assertTrue(curMetadataDef.isVisible());

            // After the only recorded operation is undone, nothing is left to undo and that
            // operation moves to the redo side.
            assertEquals(opList.canUndo(), false);
            assertEquals(opList.canRedo(), true);
            assertEquals(opList.canRepeat(), false);
        }

        // Redo must reapply the same move and give テスト2, テスト1 again, showing that the operation
        // can run a second time after being undone.
        opList.redo();
        {
            assertEquals(model.getStyle().getMetadataDefs().length, 2);

            MetadataDef curMetadataDef = model.getStyle().getMetadataDefs()[0];
            assertEquals(curMetadataDef.getName(), "テスト2");
            assertEquals(curMetadataDef.getWidth(), 60);
            assertTrue(curMetadataDef.isVisible());

            curMetadataDef = model.getStyle().getMetadataDefs()[1];
            assertEquals(curMetadataDef.getName(), "テスト1");
            assertEquals(curMetadataDef.getWidth(), 30);
            assertTrue(curMetadataDef.isVisible());

            assertEquals(opList.canUndo(), true);
            assertEquals(opList.canRedo(), false);
            assertEquals(opList.canRepeat(), false);
        }

        // A second undo after redo checks that the cycle can be repeated and still returns the
        // original order.
        opList.undo();
        {
            assertEquals(model.getStyle().getMetadataDefs().length, 2);

            MetadataDef curMetadataDef = model.getStyle().getMetadataDefs()[0];
            assertEquals(curMetadataDef.getName(), "テスト1");
            assertEquals(curMetadataDef.getWidth(), 30);
            assertTrue(curMetadataDef.isVisible());

            curMetadataDef = model.getStyle().getMetadataDefs()[1];
            assertEquals(curMetadataDef.getName(), "テスト2");
            assertEquals(curMetadataDef.getWidth(), 60);
            assertTrue(curMetadataDef.isVisible());

            assertEquals(opList.canUndo(), false);
            assertEquals(opList.canRedo(), true);
            assertEquals(opList.canRepeat(), false);
        }

        // reset(true) clears the history; the operation was on the redo side, and afterwards
        // neither undo nor redo is available.
        opList.reset(true);
        assertEquals(opList.canUndo(), false);
        assertEquals(opList.canRedo(), false);
        assertEquals(opList.canRepeat(), false);
    }

    /**
     * 単純なケース2。
     */
    public void testSimple2() {
        // Same setup as testSimple1; only the definition chosen and the target index differ.
        final OperationList opList = new OperationList();

        final TreeNode parent = new TreeNode();
        final TreeNode target = new TreeNode();
        parent.add(target);

        assertEquals(parent.getChildrenCount(), 1);
        assertEquals(target.getChildrenCount(), 0);

        // モデルの確認
        final TreeEditorModel model = new TreeEditorModel(parent, new TestDataStore());
        assertNotNull(model.getStyle());
        assertEquals(model.getStyle().getMetadataDefs().length, 0);
        assertSame(model.getRootNode(), parent);

        // レコードの構造を作成する
        MetadataDef newMetadataDef = new MetadataDef();
        newMetadataDef.setName("テスト1");
        newMetadataDef.setWidth(30);
        model.getStyle().addMetadataDef(newMetadataDef);

        newMetadataDef = new MetadataDef();
        newMetadataDef.setName("テスト2");
        newMetadataDef.setWidth(60);
        model.getStyle().addMetadataDef(newMetadataDef);

        // チェック
        {
            assertEquals(model.getStyle().getMetadataDefs().length, 2);

            MetadataDef curMetadataDef = model.getStyle().getMetadataDefs()[0];
            assertEquals(curMetadataDef.getName(), "テスト1");
            assertEquals(curMetadataDef.getWidth(), 30);
            assertTrue(curMetadataDef.isVisible());

            curMetadataDef = model.getStyle().getMetadataDefs()[1];
            assertEquals(curMetadataDef.getName(), "テスト2");
            assertEquals(curMetadataDef.getWidth(), 60);
            assertTrue(curMetadataDef.isVisible());
        }

        // レコードの定義を移動する
        newMetadataDef = model.getStyle().getMetadataDefs()[0];
        // Here the moved definition is the one at index 0, テスト1, sent to index 1. With two
        // definitions this gives the same order as testSimple1, テスト2 then テスト1, so together the
        // two tests check a move toward the end as well as toward the front.
        final MoveMetadataDefOp op = new MoveMetadataDefOp(model.getStyle(), newMetadataDef, 1, parent);
        assertEquals(op.canRepeat(), false);
        assertEquals(op.getName(), "カラムの順序変更");
        // The list records the operation exactly as in testSimple1, so the undo and redo flags
        // below follow the same sequence.
        opList.execute(op);

        {
            assertEquals(model.getStyle().getMetadataDefs().length, 2);

            MetadataDef curMetadataDef = model.getStyle().getMetadataDefs()[0];
            assertEquals(curMetadataDef.getName(), "テスト2");
            assertEquals(curMetadataDef.getWidth(), 60);
            assertTrue(curMetadataDef.isVisible());

            curMetadataDef = model.getStyle().getMetadataDefs()[1];
            assertEquals(curMetadataDef.getName(), "テスト1");
            assertEquals(curMetadataDef.getWidth(), 30);
            assertTrue(curMetadataDef.isVisible());

            assertEquals(opList.canUndo(), true);
            assertEquals(opList.canRedo(), false);
            assertEquals(opList.canRepeat(), false);
        }

        // Undo must put テスト1 back at index 0 even though this move went toward the end.
        opList.undo();
        {
            assertEquals(model.getStyle().getMetadataDefs().length, 2);

            MetadataDef curMetadataDef = model.getStyle().getMetadataDefs()[0];
            assertEquals(curMetadataDef.getName(), "テスト1");
            assertEquals(curMetadataDef.getWidth(), 30);
            assertTrue(curMetadataDef.isVisible());

            curMetadataDef = model.getStyle().getMetadataDefs()[1];
            assertEquals(curMetadataDef.getName(), "テスト2");
            assertEquals(curMetadataDef.getWidth(), 60);
            assertTrue(curMetadataDef.isVisible());

            assertEquals(opList.canUndo(), false);
            assertEquals(opList.canRedo(), true);
            assertEquals(opList.canRepeat(), false);
        }

        opList.redo();
        {
            assertEquals(model.getStyle().getMetadataDefs().length, 2);

            MetadataDef curMetadataDef = model.getStyle().getMetadataDefs()[0];
            assertEquals(curMetadataDef.getName(), "テスト2");
            assertEquals(curMetadataDef.getWidth(), 60);
            assertTrue(curMetadataDef.isVisible());

            curMetadataDef = model.getStyle().getMetadataDefs()[1];
            assertEquals(curMetadataDef.getName(), "テスト1");
            assertEquals(curMetadataDef.getWidth(), 30);
            assertTrue(curMetadataDef.isVisible());

            assertEquals(opList.canUndo(), true);
            assertEquals(opList.canRedo(), false);
            assertEquals(opList.canRepeat(), false);
        }

        // As in testSimple1, undoing after redo must again give テスト1 first and leave the operation
        // redoable.
        opList.undo();
        {
            assertEquals(model.getStyle().getMetadataDefs().length, 2);

            MetadataDef curMetadataDef = model.getStyle().getMetadataDefs()[0];
            assertEquals(curMetadataDef.getName(), "テスト1");
            assertEquals(curMetadataDef.getWidth(), 30);
            assertTrue(curMetadataDef.isVisible());

            curMetadataDef = model.getStyle().getMetadataDefs()[1];
            assertEquals(curMetadataDef.getName(), "テスト2");
            assertEquals(curMetadataDef.getWidth(), 60);
            assertTrue(curMetadataDef.isVisible());

            assertEquals(opList.canUndo(), false);
            assertEquals(opList.canRedo(), true);
            assertEquals(opList.canRepeat(), false);
        }

        // Clearing the history with the operation on the redo side leaves nothing to undo or redo.
        opList.reset(true);
        assertEquals(opList.canUndo(), false);
        assertEquals(opList.canRedo(), false);
        assertEquals(opList.canRepeat(), false);
    }

    /**
     * 値付きのケース。
     */
    public void testSimple3() {
        // Three definitions instead of two let this test check that a column outside the moved
        // pair keeps its index.
        final OperationList opList = new OperationList();

        final TreeNode parent = new TreeNode();
        final TreeNode target = new TreeNode();
        parent.add(target);

        assertEquals(parent.getChildrenCount(), 1);
        assertEquals(target.getChildrenCount(), 0);

        // モデルの確認
        final TreeEditorModel model = new TreeEditorModel(parent, new TestDataStore());
        assertNotNull(model.getStyle());
        assertEquals(model.getStyle().getMetadataDefs().length, 0);
        assertSame(model.getRootNode(), parent);

        // レコードの構造を作成する
        MetadataDef newMetadataDef = new MetadataDef();
        newMetadataDef.setName("テスト1");
        newMetadataDef.setWidth(30);
        model.getStyle().addMetadataDef(newMetadataDef);

        newMetadataDef = new MetadataDef();
        newMetadataDef.setName("テスト2");
        newMetadataDef.setWidth(60);
        model.getStyle().addMetadataDef(newMetadataDef);

        // テスト3 sits at index 2 and is neither moved nor the destination, so its definition and its
        // values should stay at index 2 throughout.
        newMetadataDef = new MetadataDef();
        newMetadataDef.setName("テスト3");
        newMetadataDef.setWidth(90);
        model.getStyle().addMetadataDef(newMetadataDef);

        // Values are set by column index on both nodes; the leading 0 or 1 marks the node and the
        // trailing number marks the column, so each text shows where it started after any reorder.
        parent.setMetadata(0, new Metadata("0-値1"));
        parent.setMetadata(1, new Metadata("0-値2"));
        parent.setMetadata(2, new Metadata("0-値3"));

        // The child gets its own values so the checks can tell whether the move, given only the
        // root, also reorders the child's values.
        target.setMetadata(0, new Metadata("1-値1"));
        target.setMetadata(1, new Metadata("1-値2"));
        target.setMetadata(2, new Metadata("1-値3"));

        // チェック
        {
            // Baseline before the move: three definitions in insertion order, and each node's
            // values at the indices they were set at.
            assertEquals(model.getStyle().getMetadataDefs().length, 3);

            MetadataDef curMetadataDef = model.getStyle().getMetadataDefs()[0];
            assertEquals(curMetadataDef.getName(), "テスト1");
            assertEquals(curMetadataDef.getWidth(), 30);
            assertTrue(curMetadataDef.isVisible());

            curMetadataDef = model.getStyle().getMetadataDefs()[1];
            assertEquals(curMetadataDef.getName(), "テスト2");
            assertEquals(curMetadataDef.getWidth(), 60);
            assertTrue(curMetadataDef.isVisible());

            curMetadataDef = model.getStyle().getMetadataDefs()[2];
            assertEquals(curMetadataDef.getName(), "テスト3");
            assertEquals(curMetadataDef.getWidth(), 90);
            assertTrue(curMetadataDef.isVisible());

            assertEquals(parent.getMetadata(0).getText(), "0-値1");
            assertEquals(parent.getMetadata(1).getText(), "0-値2");
            assertEquals(parent.getMetadata(2).getText(), "0-値3");

            assertEquals(target.getMetadata(0).getText(), "1-値1");
            assertEquals(target.getMetadata(1).getText(), "1-値2");
            assertEquals(target.getMetadata(2).getText(), "1-値3");
        }

        // レコードの定義を移動する
        newMetadataDef = model.getStyle().getMetadataDefs()[0];
        // テスト1 at index 0 goes to index 1, so the order becomes テスト2, テスト1, テスト3.
        final MoveMetadataDefOp op = new MoveMetadataDefOp(model.getStyle(), newMetadataDef, 1, parent);
        assertEquals(op.canRepeat(), false);
        assertEquals(op.getName(), "カラムの順序変更");
        // Executing through the list moves the definition and the values together as one recorded
        // operation, so a single undo later reverts both.
        opList.execute(op);

        {
            assertEquals(model.getStyle().getMetadataDefs().length, 3);

            MetadataDef curMetadataDef = model.getStyle().getMetadataDefs()[0];
            assertEquals(curMetadataDef.getName(), "テスト2");
            assertEquals(curMetadataDef.getWidth(), 60);
            assertTrue(curMetadataDef.isVisible());

            curMetadataDef = model.getStyle().getMetadataDefs()[1];
            assertEquals(curMetadataDef.getName(), "テスト1");
            assertEquals(curMetadataDef.getWidth(), 30);
            assertTrue(curMetadataDef.isVisible());

            curMetadataDef = model.getStyle().getMetadataDefs()[2];
            assertEquals(curMetadataDef.getName(), "テスト3");
            assertEquals(curMetadataDef.getWidth(), 90);
            assertTrue(curMetadataDef.isVisible());

            // The values follow their definitions: the root's index 0 now holds 0-値2 and index 1
            // holds 0-値1, while index 2 keeps 0-値3.
            assertEquals(parent.getMetadata(0).getText(), "0-値2");
            assertEquals(parent.getMetadata(1).getText(), "0-値1");
            assertEquals(parent.getMetadata(2).getText(), "0-値3");

            // The child was not passed to the operation, yet its values are swapped the same way,
            // so the move has to reach the root's descendants too.
            assertEquals(target.getMetadata(0).getText(), "1-値2");
            assertEquals(target.getMetadata(1).getText(), "1-値1");
            assertEquals(target.getMetadata(2).getText(), "1-値3");

            assertEquals(opList.canUndo(), true);
            assertEquals(opList.canRedo(), false);
            assertEquals(opList.canRepeat(), false);
        }

        // Undo is checked on definitions and values together.
        opList.undo();
        {
            assertEquals(model.getStyle().getMetadataDefs().length, 3);

            MetadataDef curMetadataDef = model.getStyle().getMetadataDefs()[0];
            assertEquals(curMetadataDef.getName(), "テスト1");
            assertEquals(curMetadataDef.getWidth(), 30);
            assertTrue(curMetadataDef.isVisible());

            curMetadataDef = model.getStyle().getMetadataDefs()[1];
            assertEquals(curMetadataDef.getName(), "テスト2");
            assertEquals(curMetadataDef.getWidth(), 60);
            assertTrue(curMetadataDef.isVisible());

            curMetadataDef = model.getStyle().getMetadataDefs()[2];
            assertEquals(curMetadataDef.getName(), "テスト3");
            assertEquals(curMetadataDef.getWidth(), 90);
            assertTrue(curMetadataDef.isVisible());

            // Undo has to restore the values on both nodes as well as the definition order; if
            // only the definitions went back, the first two columns would show each other's
            // values.
            assertEquals(parent.getMetadata(0).getText(), "0-値1");
            assertEquals(parent.getMetadata(1).getText(), "0-値2");
            assertEquals(parent.getMetadata(2).getText(), "0-値3");

            assertEquals(target.getMetadata(0).getText(), "1-値1");
            assertEquals(target.getMetadata(1).getText(), "1-値2");
            assertEquals(target.getMetadata(2).getText(), "1-値3");

            assertEquals(opList.canUndo(), false);
            assertEquals(opList.canRedo(), true);
            assertEquals(opList.canRepeat(), false);
        }

        // Redo must repeat the whole move, including the value swap on both nodes.
        opList.redo();
        {
            assertEquals(model.getStyle().getMetadataDefs().length, 3);

            MetadataDef curMetadataDef = model.getStyle().getMetadataDefs()[0];
            assertEquals(curMetadataDef.getName(), "テスト2");
            assertEquals(curMetadataDef.getWidth(), 60);
            assertTrue(curMetadataDef.isVisible());

            curMetadataDef = model.getStyle().getMetadataDefs()[1];
            assertEquals(curMetadataDef.getName(), "テスト1");
            assertEquals(curMetadataDef.getWidth(), 30);
            assertTrue(curMetadataDef.isVisible());

            curMetadataDef = model.getStyle().getMetadataDefs()[2];
            assertEquals(curMetadataDef.getName(), "テスト3");
            assertEquals(curMetadataDef.getWidth(), 90);
            assertTrue(curMetadataDef.isVisible());

            // Redo swaps the values in the same way as execute, leaving 0-値3 and 1-値3 at index 2.
            assertEquals(parent.getMetadata(0).getText(), "0-値2");
            assertEquals(parent.getMetadata(1).getText(), "0-値1");
            assertEquals(parent.getMetadata(2).getText(), "0-値3");

            assertEquals(target.getMetadata(0).getText(), "1-値2");
            assertEquals(target.getMetadata(1).getText(), "1-値1");
            assertEquals(target.getMetadata(2).getText(), "1-値3");

            assertEquals(opList.canUndo(), true);
            assertEquals(opList.canRedo(), false);
            assertEquals(opList.canRepeat(), false);
        }

        // A second undo confirms that the value swap on both nodes can be reverted more than once.
        opList.undo();
        {
            assertEquals(model.getStyle().getMetadataDefs().length, 3);

            MetadataDef curMetadataDef = model.getStyle().getMetadataDefs()[0];
            assertEquals(curMetadataDef.getName(), "テスト1");
            assertEquals(curMetadataDef.getWidth(), 30);
            assertTrue(curMetadataDef.isVisible());

            curMetadataDef = model.getStyle().getMetadataDefs()[1];
            assertEquals(curMetadataDef.getName(), "テスト2");
            assertEquals(curMetadataDef.getWidth(), 60);
            assertTrue(curMetadataDef.isVisible());

            curMetadataDef = model.getStyle().getMetadataDefs()[2];
            assertEquals(curMetadataDef.getName(), "テスト3");
            assertEquals(curMetadataDef.getWidth(), 90);
            assertTrue(curMetadataDef.isVisible());

            assertEquals(parent.getMetadata(0).getText(), "0-値1");
            assertEquals(parent.getMetadata(1).getText(), "0-値2");
            assertEquals(parent.getMetadata(2).getText(), "0-値3");

            assertEquals(target.getMetadata(0).getText(), "1-値1");
            assertEquals(target.getMetadata(1).getText(), "1-値2");
            assertEquals(target.getMetadata(2).getText(), "1-値3");

            assertEquals(opList.canUndo(), false);
            assertEquals(opList.canRedo(), true);
            assertEquals(opList.canRepeat(), false);
        }

        // After the reset the history is empty, so none of undo, redo or repeat is available.
        opList.reset(true);
        assertEquals(opList.canUndo(), false);
        assertEquals(opList.canRedo(), false);
        assertEquals(opList.canRepeat(), false);
    }

    /**
     * テスト用の仮ファイルストア。
     */
    private class TestDataStore implements DataStore {

        /** 縮小イメージを作成する。 */
        @Override
        public InputStream createThumbnail(final String filename, final InputStream in, final Dimension size) throws IOException {
            // Thumbnails are passed to SHExtractImage.createThumbnail with the arguments
            // unchanged, so any IOException it throws reaches the caller.
            return SHExtractImage.createThumbnail(filename, in, size);
        }

        /** {@inheritDoc} */
        @Override
        public void dispose() {
        }

        /** {@inheritDoc} */
        @Override
        public InputStream load(String filename) throws IOException {
            // Returns null for every filename; save keeps nothing and remove does nothing, so this
            // store never has content to give back.
            return null;
        }

        /** {@inheritDoc} */
        @Override
        public void remove(String filename) {
        }

        /** {@inheritDoc} */
        @Override
        public String save(String defaultName, InputStream in) throws IOException {
            // Returns null rather than a stored name, without reading the given stream.
            return null;
        }
    }
}
