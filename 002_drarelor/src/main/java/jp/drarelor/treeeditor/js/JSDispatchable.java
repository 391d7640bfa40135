package jp.drarelor.treeeditor.js;

/**
 * JavaScriptのイベントを発行するオブジェクト
 */
public interface JSDispatchable {

  /**
   * イベントリスナを登録する。
   * @param type イベントの種類
   * @param l リスナ
   */
  public void addEventListener(String type, JSEventListener l);

  /**
   * イベントリスナを削除する。
   * @param type イベントの種類
   * @param l リスナ
   */
  public void removeEventListener(String type, JSEventListener l);

}
