/*
 * Runs one save on the frame's task runner and reports the outcome once startTaskAndWait returns.
 * run changes the model path, looks up the location and saver for the path, and saves. It then
 * updates the frame's directory, filename, title and edit flag. Any exception in run is stored and
 * rethrown by execute into an ExceptionDialog; otherwise the status object's result dialog is
 * shown.
 */
package jp.drarelor.treeeditor.action;

import java.io.FileReader;
import java.io.IOException;

import jp.drarelor.tarp.desktop.ui.ExceptionDialog;
import jp.drarelor.tarp.desktop.ui.Task;
import jp.drarelor.tarp.desktop.ui.TaskStatus;
import jp.drarelor.treeeditor.TreeEditorFrame;
import jp.drarelor.treeeditor.io.FilePath;
import jp.drarelor.treeeditor.io.ModelLocation;
import jp.drarelor.treeeditor.io.ModelSaver;
import jp.drarelor.treeeditor.io.ModelTypeManager;

/**
 * データの保存処理を行うタスク。
 */
public class SaveTask implements Task {

    private TreeEditorFrame parent;
    private String dir;
    private String path;
    
    /**
     * Carries a failure from run over to execute, which reads it after the wait ends.
     */
    private Exception saveException;
    /**
     * Created just before saver.save, so it stays null when run fails earlier.
     */
    private DefaultModelStatus lastModelStatus;

    /**
     * {@link SaveTask}を構築します。
     * 
     * @param parent 親フレーム
     * @param dir 保存先ディレクトリ
     * @param path 保存先フルパス
     */
    public SaveTask(final TreeEditorFrame parent,
            final String dir, final String path) {
        this.parent = parent;
        this.dir = dir;
        this.path = path;
        this.saveException = null;
        lastModelStatus = null;
    }

    /**
     * タスクを実行します。
     */
    public void execute() {
        // The stored exception is checked before the status, so a failed save shows only the
        // exception, never the result dialog.
        try {
            // タスクを実行して待機する
            parent.startTaskAndWait(this);

            // 実行時の例外があったらここにスロー
            if (saveException != null) {
                throw saveException;
            }
            // ステータス表示
            if (lastModelStatus != null) {
                lastModelStatus.showResultDialog(parent);
            }
        } catch (final Exception e) {
            // 表示するのみ
            (new ExceptionDialog(e)).show();
        }
    }
    
    /**
     * タスク名を返します。
     * @return タスク名
     */
    @Override
    public String getName() {
        return "保存中";
    }

    /**
     * ワークスレッドから呼び出されるメソッド。
     */
    @Override
    public void run(final TaskStatus status) {

        FileReader fr = null;
        try {
            // パスを変更
            parent.getModel().changePath(parent.getContext(),
                    FilePath.getPath(path) );

            // The model path has already been changed at this point, so it stays changed even when
            // the lookup or the save below throws.
            final ModelTypeManager modelTypeManager = parent.getContext(
                    ).getModelTypeManager();
            final ModelLocation location = modelTypeManager.getLocation(path);
            final ModelSaver saver = modelTypeManager.getSaver(path);
            
            // A null from either lookup aborts with IllegalStateException, which lands in
            // saveException like any other error.
            if (location == null || saver == null) {
                throw new IllegalStateException();
            }

            // 保存
            this.lastModelStatus = new DefaultModelStatus(status);
            saver.save(location, parent.getContext().getSystemFileManager(), 
                parent.getModel(), this.lastModelStatus);

            // These frame updates run only after save returns normally, and the edit flag is
            // cleared last.
            parent.setCurrentDirectory(dir);
            parent.setCurrentFilename(location, TreeEditorFrame.FILE_OP_SAVE);
            parent.setFrameTitle(location.getDescription());

            parent.setEditFlag(false);
            
        } catch (final Exception e) {
            this.saveException = e;
        } finally {
            if (fr != null) {
                try { fr.close(); } catch (IOException e) {}
            }
        }
    }
    
}
