package jp.drarelor.tarp.desktop.ui;

/**
 * タスクの進行状況の通知先です。
 */
public interface TaskStatus {

    /**
     * 処理の開始を通知します。
     * @param name 処理名
     * @param max 進行の総数
     * @param indeterminate 総数が不定の場合 true
     */
    public void begin(String name, int max, boolean indeterminate);

    /**
     * 処理が 1 つ進んだことを通知します。
     */
    public void progress();

    /**
     * 処理の終了を通知します。
     */
    public void end();

    /**
     * 指定数のサブタスクを開始し、それぞれの通知先を返します。
     * @param name サブタスク名
     * @param num サブタスク数
     * @return サブタスクの通知先
     */
    public TaskStatus[] beginSubTask(String name, int num);
}
