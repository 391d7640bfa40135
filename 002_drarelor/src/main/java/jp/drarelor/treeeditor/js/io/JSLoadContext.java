/*
 * Gives a load script its target path, the DataStore to use, and one empty model to fill in.
 * createModel builds a TreeEditorModel from a new root TreeNode, the configured default style or
 * DocumentStyle.getDefault() when none is configured, and this context's DataStore. It then wraps
 * that model in a JSLoadModel and keeps it as lastModel. Only one model can be created per
 * context, and getLastModel returns it to subclasses and to this package.
 */
package jp.drarelor.treeeditor.js.io;

import jp.drarelor.treeeditor.DataStore;
import jp.drarelor.treeeditor.FileManager;
import jp.drarelor.treeeditor.TreeEditorContext;
import jp.drarelor.treeeditor.TreeEditorModel;
import jp.drarelor.treeeditor.TreeNode;
import jp.drarelor.treeeditor.config.DocumentStyle;
import jp.drarelor.treeeditor.io.ModelStatus;
import jp.drarelor.treeeditor.js.ToplevelObject;

/**
 * JavaScriptに渡すファイル読み込み処理コンテキストです。
 */
public class JSLoadContext extends JSFileContext {

    private ToplevelObject owner;       // オーナーオブジェクト。
    private TreeEditorContext ownerContext;
                                        // アプリケーションコンテキスト。
    private String path;                // 読み込み対象のパス。
    private DataStore dataStore;        // コンテキストで使うDataStore。
    private JSLoadModel lastModel;      // 直近に作成したModel。

    /**
     * コンストラクタ。
     * @param owner オーナーオブジェクト。
     * @param ownerContext アプリケーションコンテキスト。
     * @param path 読み込み対象のパス。
     * @param fileManager FileManager
     * @param dataStore コンテキストで使うDataStore。
     * @param taskStatus ModelStatus
     */
    public JSLoadContext(ToplevelObject owner, TreeEditorContext ownerContext,
            String path, FileManager fileManager, DataStore dataStore,
            ModelStatus taskStatus) {
        super(fileManager, taskStatus);
        if (owner == null ||
                ownerContext == null ||
                path == null ||
                dataStore == null) {
            throw new IllegalArgumentException();
        }
        this.owner = owner;
        this.ownerContext = ownerContext;
        this.path = path;
        this.dataStore = dataStore;

        lastModel = null;
    }

    /**
     * このコンテキストでデフォルトスタイルを持つ新規の
     * モデルを作成します。
     * モデルの作成は一度までです。
     * @return 新規のモデル。
     * @throws IllegalStateException 既にモデルが作成済み。
     */
    public JSModel createModel() {
        // A second call throws IllegalStateException and lastModel keeps the first model.
        if (lastModel != null) {
            // 既に前のモデルがある。
            throw new IllegalStateException();
        }

        // 空のモデルを作成。
        TreeEditorModel refModel = null;
        // When the config provides a style, setHoistedLines(null) is called on the object returned
        // by getDefaultDocumentStyle itself.
        DocumentStyle defaultStyle = ownerContext.getConfig()
                .getDefaultDocumentStyle();
        // 設定にスタイルが無い場合は既定のスタイルを使う。
        if (defaultStyle == null) {
            defaultStyle = DocumentStyle.getDefault();
        } else {
            // ホイスト行は引き継がない。
            defaultStyle.setHoistedLines(null);
        }
        // The model starts with an empty TreeNode as its root.
        refModel = new TreeEditorModel(new TreeNode(), defaultStyle,
                dataStore);
        JSLoadModel model = new JSLoadModel(owner, refModel);
        lastModel = model;

        return model;
    }

    /**
     * 読み込み対象のパスを返します。
     * @return パス。
     */
    public String getPath() {
        return path;
    }

    /**
     * このコンテキストで使うDataStoreを返します。
     * @return DataStore。
     */
    public DataStore getDataStore() {
        return dataStore;
    }

    /**
     * 直近に作成したModelを返します。
     * @return Model。
     */
    protected JSLoadModel getLastModel() {
        // Null until createModel has succeeded.
        return lastModel;
    }
}
