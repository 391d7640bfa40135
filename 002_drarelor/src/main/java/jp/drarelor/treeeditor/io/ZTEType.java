/*
 * Handles zipped editor files with the zte extension. It builds a new extension filter on each
 * call and passes canonical paths to TreeNodeDataManager for loading and saving.
 */
package jp.drarelor.treeeditor.io;

import java.io.File;
import java.io.IOException;

import jp.drarelor.treeeditor.DataStore;
import jp.drarelor.treeeditor.FileManager;
import jp.drarelor.treeeditor.TreeEditorModel;
import jp.drarelor.treeeditor.TreeNodeDataManager;

public class ZTEType extends LocalFileType {

    @Override
    public LocalFileFilter getLocalFilter() {
        ExtensionFileFilter zipFilter = new ExtensionFileFilter();
        // substring(1) drops the leading dot, leaving the bare extension zte.
        zipFilter.addExtension(".zte".substring(1));
        zipFilter.setDescription("Zipped TreeEditor files");
        return zipFilter;
    }

    @Override
    protected TreeEditorModel loadFile(File path, FileManager fileManager, DataStore dataStore, ModelStatus taskStatus) throws IOException {
        if ((path == null) || (fileManager == null) || (dataStore == null) || (taskStatus == null)) {
            throw new IllegalArgumentException();
        }
        // Canonicalizing may itself throw IOException before TreeNodeDataManager is called.
        return TreeNodeDataManager.load(fileManager, path.getCanonicalPath(), dataStore, taskStatus);
    }

    @Override
    protected void saveFile(File path, FileManager fileManager, TreeEditorModel model, ModelStatus taskStatus) throws IOException {
        if ((path == null) || (fileManager == null) || (model == null) || (taskStatus == null)) {
            throw new IllegalArgumentException();
        }
        // The file manager is checked for null but is not passed on to save.
        TreeNodeDataManager.save(model, path.getCanonicalPath(), taskStatus);
    }

}
