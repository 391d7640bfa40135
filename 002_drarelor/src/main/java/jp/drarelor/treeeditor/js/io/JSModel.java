/*
 * Base for the load and save models passed to scripts. It holds the owning top-level object and
 * the TreeEditorModel that the wrapper works on; both must be non-null, and subclasses read them
 * as protected fields.
 */
package jp.drarelor.treeeditor.js.io;

import jp.drarelor.treeeditor.TreeEditorModel;
import jp.drarelor.treeeditor.js.IJSDocument;
import jp.drarelor.treeeditor.js.ToplevelObject;

/**
 * JavaScriptに渡す読み書き処理のモデルの抽象オブジェクトです。
 */
public abstract class JSModel implements IJSDocument {

    /**
     * コンストラクタ。
     * @param owner オーナーオブジェクト。
     * @param refModel 参照用のModel。
     */
    public JSModel(ToplevelObject owner, TreeEditorModel refModel) {
        if (owner == null ||
                refModel == null) {
            throw new IllegalArgumentException();
        }

        this.owner = owner;
        this.refModel = refModel;
    }

    protected ToplevelObject owner;     // オーナーオブジェクト。
    protected TreeEditorModel refModel; // 参照用のModel。
}
