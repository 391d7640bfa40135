/*
 * Operation.OnFinishHandler whose finished callback ignores every notification.
 */
package jp.drarelor.tarp.desktop.op;

/**
 * 終了通知を受けても何もしないハンドラ
 */
public class NullOnFinishHandler implements Operation.OnFinishHandler {

  public void finished(Operation source) {
  }
}
