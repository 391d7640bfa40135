/*
 * Extends the confirmation step with loading a model from a location and with the initializer that
 * prepares the frame for it.
 */
package jp.drarelor.treeeditor.io;

import java.io.IOException;

import jp.drarelor.treeeditor.DataStore;
import jp.drarelor.treeeditor.FileManager;
import jp.drarelor.treeeditor.TreeEditorModel;

public interface ModelLoader extends ModelIO {

    public TreeEditorModel load(ModelLocation path, FileManager fileManager, DataStore dataStore, ModelStatus taskStatus) throws IOException;

    public FrameInitializer getFrameInitializer();
}
