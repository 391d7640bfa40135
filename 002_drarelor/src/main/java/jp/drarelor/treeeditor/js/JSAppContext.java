package jp.drarelor.treeeditor.js;

import org.mozilla.javascript.Scriptable;

/**
 * JavaScriptライブラリ向けに、Beitelを提供するクラス.
 * 
 *
 */
public interface JSAppContext {

    /**
     * このコンテキストに関連づけられたアプリケーションを取得する.
     * 
     * @return オブジェクト
     */
    JSApp getMyApplication();
    
    /**
     * スコープを取得する.
     * 
     * @return オブジェクト
     */
    Scriptable getScope();
    
    /**
     * JSランナーを取得する.
     * 
     * @return ランナー
     */
    JSRunner getJSRunner();
    
    /**
     * JavaScriptアプリケーションが生成したオブジェクトを登録する.
     * 
     * @param <T> 種別
     * @param comp コンポーネント
     * @param context 組み込み時のコンテキスト
     */
    <T> void registerJSComponent(T comp, JSComponent.AttachContext<T> context);
    
    /**
     * JavaScriptアプリケーションが生成したオブジェクトを解放する.
     * 
     * @param <T> 種別
     * @param comp 追加したコンポーネント
     */
    <T> void unregisterJSComponent(T comp);
    
}
