/*
 * Tests ChangeBackgroundOp on a node's own background and on a metadata cell's background. Each
 * runs execute, undo, redo, undo and reset on an OperationList. Both colors start at -1 and switch
 * to 16777215. After each step the tests check the color, that the node's update time is
 * unchanged, and which of undo, redo and repeat are available.
 */
package jp.drarelor.treeeditor.op;

import jp.drarelor.tarp.desktop.op.OperationList;
import jp.drarelor.treeeditor.Metadata;
import jp.drarelor.treeeditor.TreeNode;

import junit.framework.TestCase;

/**
 * ChangeBackgroundOpのテスト集
 */
public class ChangeBackgroundOpTest extends TestCase {
    /**
     * 単純な操作。内容の変更のみを行う。
     */
    public void testSimple() {
        OperationList opList = new OperationList();

        TreeNode target = new TreeNode();
        assertEquals(target.getBackground(), -1);

        // 操作で更新時刻が変わらないことを確かめるため待機する。
        long lastUpdateTime = target.getUpdate_time();
        try {
            Thread.sleep(1000);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }

        // 第1の操作
        ChangeBackgroundOp op1 = new ChangeNodeBackgroundOp(target,
                16777215, target.getBackground());
        assertEquals(op1.canRepeat(), false);

        // 操作後の処理確認
        opList.execute(op1);
        assertEquals(target.getBackground(), 16777215);
        // A background change must leave the node's update time untouched.
        assertEquals(target.getUpdate_time(), lastUpdateTime);
        assertEquals(opList.canUndo(), true);
        assertEquals(opList.canRedo(), false);
        assertEquals(opList.canRepeat(), false);

        // 元に戻す
        opList.undo();
        assertEquals(target.getBackground(), -1);
        assertEquals(target.getUpdate_time(), lastUpdateTime);
        assertEquals(opList.canUndo(), false);
        assertEquals(opList.canRedo(), true);
        assertEquals(opList.canRepeat(), false);

        // やり直し
        opList.redo();
        assertEquals(target.getBackground(), 16777215);
        assertEquals(target.getUpdate_time(), lastUpdateTime);
        assertEquals(opList.canUndo(), true);
        assertEquals(opList.canRedo(), false);
        assertEquals(opList.canRepeat(), false);

        // もう1度戻す
        opList.undo();
        assertEquals(target.getBackground(), -1);
        assertEquals(target.getUpdate_time(), lastUpdateTime);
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
     * メタデータの場合の背景色変更。
     */
    public void testMetadata() {
        OperationList opList = new OperationList();

        // Column 0 is filled before the operation is built, so there is a cell whose background
        // can change.
        TreeNode target = new TreeNode();
        Metadata mt = new Metadata();
        mt.setText("Test");
        target.setMetadata(0, mt);
        assertEquals(mt.getBackground(), -1);
        long lastUpdateTime = target.getUpdate_time();
        try {
            Thread.sleep(1000);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }

        // 第1の操作
        ChangeBackgroundOp op1 = new ChangeMetadataBackgroundOp(target,
                0, 16777215, mt.getBackground());
        assertEquals(op1.canRepeat(), false);

        // 操作後の処理確認
        opList.execute(op1);
        // The metadata is fetched again after each step instead of reusing mt, so the check reads
        // whatever object the node now holds at column 0.
        mt = target.getMetadata(0);
        assertEquals(mt.getBackground(), 16777215);
        assertEquals(target.getUpdate_time(), lastUpdateTime);
        assertEquals(opList.canUndo(), true);
        assertEquals(opList.canRedo(), false);
        assertEquals(opList.canRepeat(), false);

        // 元に戻す
        opList.undo();
        mt = target.getMetadata(0);
        assertEquals(mt.getBackground(), -1);
        assertEquals(target.getUpdate_time(), lastUpdateTime);
        assertEquals(opList.canUndo(), false);
        assertEquals(opList.canRedo(), true);
        assertEquals(opList.canRepeat(), false);

        // やり直し
        opList.redo();
        mt = target.getMetadata(0);
        assertEquals(mt.getBackground(), 16777215);
        assertEquals(target.getUpdate_time(), lastUpdateTime);
        assertEquals(opList.canUndo(), true);
        assertEquals(opList.canRedo(), false);
        assertEquals(opList.canRepeat(), false);

        // もう1度戻す
        opList.undo();
        mt = target.getMetadata(0);
        assertEquals(mt.getBackground(), -1);
        assertEquals(target.getUpdate_time(), lastUpdateTime);
        assertEquals(opList.canUndo(), false);
        assertEquals(opList.canRedo(), true);
        assertEquals(opList.canRepeat(), false);

        // リセット
        opList.reset(true);
        assertEquals(opList.canUndo(), false);
        assertEquals(opList.canRedo(), false);
        assertEquals(opList.canRepeat(), false);
    }
}
