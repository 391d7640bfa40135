/*
 * Implements TaskStatus with methods that do nothing, for tasks whose progress is not shown.
 */
package jp.drarelor.tarp.desktop.ui;

/**
 * 進行状況を表示しない場合に使う、何もしない TaskStatus です。
 */
public class NullTaskStatus implements TaskStatus {

    @Override
    public void begin(String name, int max, boolean indeterminate) {
    }

    @Override
    public void progress() {
    }

    @Override
    public void end() {
    }

    @Override
    public TaskStatus[] beginSubTask(String name, int num) {
        // Returns num separate no-op statuses so callers can use one per sub-task; a num of 0
        // gives an empty array.
        TaskStatus[] result = new TaskStatus[num];
        for (int i = 0; i < num; i++) {
            result[i] = new NullTaskStatus();
        }
        return result;
    }
}
