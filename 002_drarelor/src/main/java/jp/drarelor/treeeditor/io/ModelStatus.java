/*
 * Extends the task status with warning and info messages reported while a model is loaded or
 * saved.
 */
package jp.drarelor.treeeditor.io;

import jp.drarelor.tarp.desktop.ui.TaskStatus;

public interface ModelStatus extends TaskStatus {

    public void warning(String msg);

    public void info(String msg);
}
