package jp.drarelor.treeeditor.js;

import jp.drarelor.treeeditor.TreeEditorFrame;

/**
 * ツリーエディタに接続されている、JavaScriptアプリケーションを表現するクラス.
 * 
 *
 */
public interface JSApp {
    
    /** リロード種別 */
    enum DetachMode {
        /** 全てリセットする */
        FULL,
        
        /** 通常のリロードを行う */
        AS_NEEDED
    }
    
    /**
     * プラグインの一意なIDを返す.
     * 
     * @return ID
     */
    String getId();
    
    /**
     * このオブジェクトが管理するリソースのバージョン.
     * 
     * @return バージョン文字列
     */
    String getVersion();
    
    /**
     * フレームにアプリケーションを組み込む.
     * 
     * @param frame フレーム
     */
    void attach(TreeEditorFrame frame);
    
    /**
     * フレームからアプリケーションを切り離す.
     * 
     * @param frame フレーム
     * @param full リロード種別
     * @return 切り離した場合はtrue
     */
    boolean detach(TreeEditorFrame frame, DetachMode full);
}
