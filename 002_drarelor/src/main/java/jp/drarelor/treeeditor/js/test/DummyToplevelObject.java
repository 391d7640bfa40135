/*
 * Stands in for the script top-level object in tests. It owns one CompositeOp named "test", which
 * collects the edits that the JS wrapper objects make, and undo rolls all of them back at once.
 * getScope and getFileManager throw, and the panel and context lookups return null, so tests that
 * use it must not need those.
 */
package jp.drarelor.treeeditor.js.test;

import jp.drarelor.tarp.desktop.op.NullOnFinishHandler;
import jp.drarelor.treeeditor.FileManager;
import jp.drarelor.treeeditor.TreeEditorContext;
import jp.drarelor.treeeditor.TreeNode;
import jp.drarelor.treeeditor.TreeNodePanel;
import jp.drarelor.treeeditor.js.ToplevelObject;
import jp.drarelor.treeeditor.op.CompositeOp;

import org.mozilla.javascript.Scriptable;

/**
 * ToplevelObjectテスト用ダミーオブジェクト
 */
public class DummyToplevelObject implements ToplevelObject {
    /**
     * 複合処理
     */
    private CompositeOp op;

    /**
     * コンストラクタ
     */
    public DummyToplevelObject() {
        op = new CompositeOp("test");
    }

    /**
     * 複合処理に記録された操作をアンドゥする
     */
    public void undo() {
        // Undoes everything recorded since construction or since the last reset.
        op.executeUndo(new NullOnFinishHandler());
    }

    /**
     * 操作をリセットする
     */
    public void reset() {
        if (op != null) {
            // The old op is disposed before being replaced, so a later undo covers only the edits
            // made after reset.
            op.dispose();
            op = null;
        }
        op = new CompositeOp("test");
    }

    /**
     * ファイルマネージャを返す
     * @return 返さない
     * @exception UnsupportedOperationException いつも
     */
    @Override
    public FileManager getFileManager() {
        throw new UnsupportedOperationException();
    }

    /**
     * 編集処理／操作を返す
     * @return 操作の所有オブジェクト
     */
    @Override
    public CompositeOp getOwnerOp() {
        // Wrapper objects built with this dummy record their edits into this op, which undo later
        // reverses.
        return op;
    }

    /**
     * 本オブジェクトの変数スコープを返す
     * @return 返さない
     * @exception UnsupportedOperationException いつも
     */
    @Override
    public Scriptable getScope() {
        throw new UnsupportedOperationException();
    }

    /**
     * 指定のノードに対応するパネルを取得する
     * @param node 取得するパネルに対応するノードオブジェクト
     * @return 常にnull
     */
    @Override
    public TreeNodePanel getPanelByNode(TreeNode node) {
        return null;
    }

    /**
     * コンテキスト情報を返す
     * @return 常にnull
     */
    @Override
    public TreeEditorContext getContext() {
        return null;
    }
}
