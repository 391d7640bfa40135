/*
 * Test context that runs each event-dispatch request at once on the calling thread and ignores the
 * async flag, so work under test has finished when the call returns; it keeps the panel it was
 * given.
 */
package jp.drarelor.treeeditor.op;

import jp.drarelor.treeeditor.ITreeEditorPanel;
import jp.drarelor.treeeditor.TreeEditorContext;

/**
 * {@link CreateNodeOpTest} のダミーパネルが返すコンテキストです。
 * イベントディスパッチスレッドでの処理をその場で実行します。
 */
class CreateNodeOpTestDummyPanelClosure extends TreeEditorContext {

    final ITreeEditorPanel panel;

    CreateNodeOpTestDummyPanelClosure(ITreeEditorPanel panel) {
        this.panel = panel;
    }

    @Override
    public void invokeEventDispatchThread(Runnable worker, boolean async) {
        worker.run();
    }

    @Override
    public void invokeLaterEventDispatchThread(Runnable worker) {
        worker.run();
    }
}
