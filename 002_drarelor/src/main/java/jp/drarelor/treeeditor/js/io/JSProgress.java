/*
 * Wraps a TaskStatus so that scripts can only call progress on it; a null status is rejected at
 * construction.
 */
package jp.drarelor.treeeditor.js.io;

import jp.drarelor.tarp.desktop.ui.TaskStatus;

/**
 * JavaScriptからTaskStatusオブジェクトの操作を範囲を制限して行うための
 * 操作処理を定義したオブジェクトです。
 */
public class JSProgress {

    private TaskStatus status;

    /**
     * コンストラクタ。
     * @param status {@link TaskStatus}オブジェクト。
     */
    public JSProgress(TaskStatus status) {
        if (status == null) {
            throw new IllegalArgumentException();
        }
        this.status = status;
    }

    /**
     * ステータスを進めます。
     */
    public void progress() {
        status.progress();
    }
}
