package jp.drarelor.treeeditor.js;

import jp.drarelor.treeeditor.config.DocumentStyle;
import jp.drarelor.treeeditor.js.model.JSTreeNode;

/**
 * JavaScriptに提供するTreeEditorドキュメントの定義.
 * 
 */
public interface IJSDocument {

    /**
     * ルートノードを取得する.
     * 
     * @return ノード
     * @see jp.drarelor.treeeditor.js.model.JSTreeNode
     */
    JSTreeNode getRootNode();
    
    /**
     * ルートノードを設定する.
     * 
     * @param root ノード
     */
    void setRootNode(JSTreeNode root);
    
    /**
     * 設定を取得する.
     * 
     * @return 設定
     * @see jp.drarelor.treeeditor.config.DocumentStyle
     */
    DocumentStyle getInternalDocumentStyle();
    
    /**
     * 渡された名称に基づいて、新規ノードを作成する.
     * 
     * @param name 名称
     * @return ノード（未設定）
     */
    JSTreeNode createTreeNode(String name);
}
