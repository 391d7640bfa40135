package jp.drarelor.treeeditor.js;

/**
 * 常駐型JavaScriptアプリケーションを提供するプラグインのコレクションを表すクラス.
 * 
 * @see JSComponent
 * 
 */
public interface JSAppCollection {
    
    /**
     * 指定したアプリケーションが起動したことを通知する.
     *  
     * @param app アプリケーション
     */
    void notifyActivated(JSApp app);
    
    /**
     * 指定したアプリケーションが終了したことを通知する.
     * 
     * @param app アプリケーション
     */
    void notifyDeactivated(JSApp app);
    
    /**
     * アプリケーションを列挙する.
     * 
     * @return オブジェクト
     */
    Iterable<JSApp> getApplications();
}
