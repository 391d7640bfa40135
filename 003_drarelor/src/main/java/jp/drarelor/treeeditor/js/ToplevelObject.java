package jp.drarelor.treeeditor.js;

import jp.drarelor.treeeditor.FileManager;
import jp.drarelor.treeeditor.TreeNode;
import jp.drarelor.treeeditor.TreeNodePanel;
import jp.drarelor.treeeditor.op.CompositeOp;

import org.mozilla.javascript.Scriptable;

/**
 * JavaScript用トップレベルオブジェクト
 */
public interface ToplevelObject {
    
    /**
     * Rhinoのスコープを取得する。
     *
     * @return
     */
    public abstract Scriptable getScope();
    
    
    /**
     * 現在有効なFileManagerを取得する。
     *
     * @return
     */
    public abstract FileManager getFileManager();
    
    
    /**
     * 実行中の複合処理オブジェクトを取得する。
     *
     * @return
     */
    public abstract CompositeOp getOwnerOp();
    
    
    /**
     * 指定の編集対象ノードに紐づけられる表示ノードを取得する。
     * 
     * @param node
     * @return
     */
    public abstract TreeNodePanel getPanelByNode(TreeNode node);

}
