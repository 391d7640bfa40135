package jp.drarelor.treeeditor.js.io;

import jp.drarelor.treeeditor.FileManager;
import jp.drarelor.treeeditor.TreeEditorModel;
import jp.drarelor.treeeditor.io.ModelStatus;
import jp.drarelor.treeeditor.js.ToplevelObject;

/**
 * JavaScriptに渡すファイル書き込み処理コンテキストです。
 */
public class JSSaveContext extends JSFileContext {

    private String path;        // 書き込み対象のパス。
    private JSModel model;      // ファイル書き込み対象のモデル。

    /**
     * コンストラクタ。
     * @param owner オーナーオブジェクト。
     * @param path 書き込み対象のパス。
     * @param fileManager FileManager
     * @param model 書き込み対象のモデル。
     * @param taskStatus ModelStatus
     */
    public JSSaveContext(ToplevelObject owner, String path,
            FileManager fileManager,
            TreeEditorModel model, ModelStatus taskStatus) {
        super(fileManager, taskStatus);
        if (owner == null ||
                path == null ||
                model == null) {
            throw new IllegalArgumentException();
        }
        // owner is used only to build the wrapper and is not kept.
        this.path = path;
        // The model is wrapped in a JSSaveModel. Scripts can read the tree, but createTreeNode and
        // setRootNode throw.
        this.model = new JSSaveModel(owner, model);
    }

    /**
     * 書き込み対象のModelを返します。
     * @return Model。
     */
    public JSModel getModel() {
        return model;
    }

    /**
     * 書き込み対象のパスを返します。
     * @return パス。
     */
    public String getPath() {
        return path;
    }
}
