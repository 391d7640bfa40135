package jp.drarelor.treeeditor.notify;

/**
 * 通知パターンを定義する。
 */
public interface NotifyPattern {
    /**
     * 通知を受理するかどうか調べる。
     * これがtrueを返した場合の登録済み処理は通知を受け取る。
     * @param notify 通知内容
     * @return 受け取る場合true
     */
    public boolean match(Notify notify);
}
