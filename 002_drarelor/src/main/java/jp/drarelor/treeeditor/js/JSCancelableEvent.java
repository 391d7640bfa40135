package jp.drarelor.treeeditor.js;

/**
 * 実行抑止を行うことのできるイベント.
 *
 */
public interface JSCancelableEvent extends JSEvent {

    /**
     * 通常実行される動作をキャンセルする. 
     */
    void preventDefault(); 
}
