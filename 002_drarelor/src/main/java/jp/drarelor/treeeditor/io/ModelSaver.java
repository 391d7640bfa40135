/*
 * Extends the confirmation step with writing a model to a location while reporting progress.
 */
package jp.drarelor.treeeditor.io;

import java.io.IOException;

import jp.drarelor.treeeditor.FileManager;
import jp.drarelor.treeeditor.TreeEditorModel;

public interface ModelSaver extends ModelIO {

    public void save(ModelLocation path, FileManager fileManager, TreeEditorModel model, ModelStatus taskStatus) throws IOException;
}
