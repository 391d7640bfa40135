package jp.drarelor.updater.event;

import java.util.EventListener;

/**
 * パッケージ更新通知リスナーです。
 */
public interface UpdateNotifierListener extends EventListener {

  /**
   * パッケージ更新イベントを処理します。
   *
   * @param evt パッケージ更新イベント
   */
  void packageUpdated(UpdateNotifierEvent evt);
}
