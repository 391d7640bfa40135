package jp.drarelor.treeeditor.notify;

/**
 * 通知送達に対して処理を行うクラス。
 */
public interface NotifyHandler {
    /**
     * 通知を処理する。
     * @param notify パラメーター
     */
    public void run(Notify notify);
}
