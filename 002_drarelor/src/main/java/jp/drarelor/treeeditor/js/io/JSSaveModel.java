package jp.drarelor.treeeditor.js.io;

import jp.drarelor.treeeditor.TreeEditorModel;
import jp.drarelor.treeeditor.config.DocumentStyle;
import jp.drarelor.treeeditor.js.ToplevelObject;
import jp.drarelor.treeeditor.js.model.JSTreeNode;

/**
 * JavaScriptに渡す、書き込み時のモデルです。
 */
public class JSSaveModel extends JSModel {

    /**
     * コンストラクタ。
     * @param owner オーナーオブジェクト。
     * @param model 参照用のModel。
     */
    public JSSaveModel(ToplevelObject owner, TreeEditorModel model) {
        super(owner, model);
    }

    /**
     * このModelのルートノードを返します。
     * @return ルートノード。
     */
    public JSTreeNode getRootNode() {
        // Each call creates a new JSTreeNode around the current root of the model being saved.
        return new JSTreeNode(owner, refModel, refModel.getRootNode());
    }

    /**
     * JavaScriptから使うTreeNodeを作成します。
     * 読み込み用のModel（{@link JSLoadModel}）でのみ使用可能です。
     * @param text 新規ノードのテキスト。
     * @return 新規ノード。
     */
    public JSTreeNode createTreeNode(String text) {
        // A save model cannot build or replace nodes. This and setRootNode always throw
        // UnsupportedOperationException.
        throw new UnsupportedOperationException();
    }

    /**
     * このModelのルートノードを設定します。
     * 読み込み用のModel（{@link JSLoadModel}）でのみ使用可能です。
     * @param rootNode ルートノード。
     */
    public void setRootNode(JSTreeNode rootNode) {
        throw new UnsupportedOperationException();
    }

    @Override
    public DocumentStyle getInternalDocumentStyle() {
        return refModel.getStyle();
    }
}
