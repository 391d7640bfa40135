package jp.drarelor.tarp.desktop.ui;

/**
 * ProgressDialog などで実行される、進行状況を通知する処理です。
 */
public interface Task {

    /**
     * タスク名を返します。
     * @return タスク名
     */
    public String getName();

    /**
     * 処理を実行します。
     * @param status 進行状況の通知先
     */
    public void run(TaskStatus status);
}
