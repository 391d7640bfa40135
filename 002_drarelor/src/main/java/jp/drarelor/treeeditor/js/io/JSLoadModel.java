/*
 * Load-side model that lets a script build a tree inside refModel, the scratch model created by
 * JSLoadContext. createTreeNode and importTreeNode produce nodes that belong to refModel, and
 * setRootNode chooses which one is the root. createModel then imports that root under a
 * caller-supplied context node and store, and builds the final TreeEditorModel with refModel's
 * style. Because of this, setRootNode must be given a non-null node before createModel is called.
 */
package jp.drarelor.treeeditor.js.io;

import java.io.IOException;

import jp.drarelor.tarp.desktop.ui.NullTaskStatus;
import jp.drarelor.tarp.desktop.ui.TaskStatus;
import jp.drarelor.treeeditor.DataStore;
import jp.drarelor.treeeditor.TreeEditorModel;
import jp.drarelor.treeeditor.TreeNode;
import jp.drarelor.treeeditor.config.DocumentStyle;
import jp.drarelor.treeeditor.js.ToplevelObject;
import jp.drarelor.treeeditor.js.model.JSTreeNode;

/**
 * JavaScriptに渡す、読み込み時のモデルです。
 */
public class JSLoadModel extends JSModel {

    /**
     * コンストラクタ。
     * @param owner オーナーオブジェクト。
     * @param refModel 参照用のModel。
     */
    public JSLoadModel(ToplevelObject owner, TreeEditorModel refModel) {
        super(owner, refModel);
    }

    /**
     * このModelのスタイルを返します。
     * @return DocumentStyle。
     */
    public DocumentStyle getInternalDocumentStyle() {
        // このModelのスタイルを返す。
        return refModel.getStyle();
    }

    /**
     * JavaScriptから使う {@link JSTreeNode} を作成します。
     * @param text 新規ノードのテキスト。
     * @return 新規ノード。
     */
    public JSTreeNode createTreeNode(String text) {
        // Null text is rejected, so every node created here has text set.
        if (text == null) {
            throw new IllegalArgumentException();
        }
        // 新しいノードを作成。
        TreeNode node = refModel.createNewNode();
        node.setText(text);
        return new JSTreeNode(owner, refModel, node);
    }

    /**
     * 指定されたノードをインポートして、
     * この{@link TreeEditorModel}に属する新しい{@link TreeNode}を返します。
     * @param node インポート対象のノード。
     * @return インポートされたノード。
     * @throws IOException インポートに失敗。
     */
    public JSTreeNode importTreeNode(JSTreeNode node)
            throws IOException {
        // 指定されたノードをインポート。
        if (node == null) {
            throw new IllegalArgumentException();
        }
        // A fresh node of this model receives the import, which copies data from the source node's
        // DataStore into refModel's store; NullTaskStatus means no progress is reported.
        TreeNode myNode = refModel.createNewNode();
        return new JSTreeNode(owner, refModel,
                myNode.importNode(node.getCore(), 
                node.getModel().getDataStore(),
                refModel.getDataStore(), new NullTaskStatus()));
    }

    /**
     * このModelのルートノードを設定します。
     * @param node ルートノード。
     */
    public void setRootNode(JSTreeNode node) {
        // Passing null clears the root, and createModel will then throw.
        if (node == null) {
            rootNode = null;
        } else {
            rootNode = node.getCore();
        }
    }

    /**
     * このModelのルートノードを返します。
     * @return ルートノード。
     */
    public JSTreeNode getRootNode() {
        // Builds a new wrapper on each call; if no root is set, it wraps null.
        return new JSTreeNode(owner, refModel, rootNode);
    }

    // ルートノード。
    private TreeNode rootNode = null;

    /**
     * Performs a second import, from refModel's store into store, and reports progress to
     * taskStatus; an IOException from the import is passed on.
     */
    protected TreeEditorModel createModel(TreeNode contextNode,
            DataStore store, TaskStatus taskStatus) throws IOException {
        // モデルを作成。
        if (contextNode == null ||
                store == null ||
                taskStatus == null) {
            throw new IllegalArgumentException();
        }

        // Rejects the call when no root has been set through setRootNode.
        if (rootNode == null) {
            throw new IllegalStateException();
        }

        // ノードをインポート。
        TreeNode importedNode = contextNode.importNode(rootNode,
                refModel.getDataStore(), store, taskStatus);

        // モデルを作成。
        return new TreeEditorModel(importedNode, refModel.getStyle(), store);
    }
}
