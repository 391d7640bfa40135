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

}
