package jp.drarelor.treeeditor.js;

/**
 * JavaScriptに対応したコンポーネント
 *
 */
public interface JSComponent<T> {
    
  /**
   * コアオブジェクトを返す。
   * @return コアオブジェクト
   */
  T getCore();
  
  
  /**
   * 能動オブジェクトのタイプ名を返す。
   * @return タイプ名
   */
  String getType();
  
  
  /**
   * 自分の親を返す。 親を無視してオブジェクトをツリー上に挿入できるタイプの場合はnullを返すことがある。
   * @return 自分の親
   */
  JSComponent<T> getParentNode();

  /**
   * 親への組み込み用にコアオブジェクトを返す。
   * @param ctx 親から切り離すための文脈
   * @return コアオブジェクト
   */
  T getCoreForAttach(AttachContext<T> ctx);

  /**
   * 親からの切り離し用にコアオブジェクトを返す。
   * @return コアオブジェクト
   */
  T getCoreForDetach();

  /**
   * 組み込まれたコアオブジェクトを親から切り離す文脈
   */
  interface AttachContext<T> {
    /**
     * Receives the core that must be removed from its current parent before it is attached
     * elsewhere.
     */
    void detachFromParent(T core);
  }

}
