/*
 * Base class for model types that live in local files. Subclasses supply the filter, loadFile and
 * saveFile; this class turns string paths and ModelLocation objects into File objects and calls
 * them. The loader and saver are inner classes, so each one delegates to the enclosing type's
 * loadFile, saveFile and confirm hooks. The confirm hooks approve every request unless a subclass
 * overrides them.
 */
package jp.drarelor.treeeditor.io;

import java.io.File;
import java.io.IOException;

import jp.drarelor.treeeditor.DataStore;
import jp.drarelor.treeeditor.FileManager;
import jp.drarelor.treeeditor.TreeEditorFrame;
import jp.drarelor.treeeditor.TreeEditorModel;

public abstract class LocalFileType implements ModelType {

    public LocalFileType() {
    }

    @Override
    public final ModelLocation getLocation(String path) throws IOException {
        if (path == null) {
            throw new IllegalArgumentException();
        }
        return new FileModelLocation(new File(path));
    }

    @Override
    public final String getDescription() {
        return getLocalFilter().getDescription();
    }

    @Override
    public final boolean accept(String path) {
        if (path == null) {
            throw new IllegalArgumentException();
        }
        // Paths that cannot be canonicalized are rejected before the filter is consulted.
        if (!FileModelLocation.isFilePath(path)) {
            return false;
        }
        LocalFileFilter filter = getLocalFilter();
        // A local file type must supply a filter, so a null filter counts as a broken subclass
        // here.
        if (filter == null) {
            throw new IllegalStateException();
        }
        return filter.accept(new File(path));
    }

    @Override
    public final ModelLoader getLoader() {
        return new ModelLoaderImpl();
    }

    @Override
    public final ModelSaver getSaver() {
        return new ModelSaverImpl();
    }

    /**
     * The default approves every load; subclasses override it to ask the user first.
     * showSaveConfirmDialog works the same way for saving.
     */
    protected boolean showLoadConfirmDialog(TreeEditorFrame ownerFrame, File path) {
        if ((ownerFrame == null) || (path == null)) {
            throw new IllegalArgumentException();
        }
        return true;
    }

    protected boolean showSaveConfirmDialog(TreeEditorFrame ownerFrame, File path) {
        if ((ownerFrame == null) || (path == null)) {
            throw new IllegalArgumentException();
        }
        return true;
    }

    /**
     * Called by the loader only after all four arguments were checked for null.
     */
    protected abstract TreeEditorModel loadFile(File path, FileManager fileManager, DataStore dataStore, ModelStatus taskStatus) throws IOException;

    protected abstract void saveFile(File path, FileManager fileManager, TreeEditorModel model, ModelStatus taskStatus) throws IOException;

    private class ModelLoaderImpl implements ModelLoader {

        public ModelLoaderImpl() {
        }

        @Override
        public TreeEditorModel load(ModelLocation path, FileManager fileManager, DataStore dataStore, ModelStatus taskStatus) throws IOException {
            if ((path == null) || (fileManager == null) || (dataStore == null) || (taskStatus == null)) {
                throw new IllegalArgumentException();
            }
            // The location is turned into a file through toString, which for FileModelLocation is
            // the canonical path.
            return loadFile(new File(path.toString()), fileManager, dataStore, taskStatus);
        }

        @Override
        public boolean showConfirmDialog(TreeEditorFrame ownerFrame, ModelLocation location) {
            if ((ownerFrame == null) || (location == null)) {
                throw new IllegalArgumentException();
            }
            return showLoadConfirmDialog(ownerFrame, new File(location.toString()));
        }

        @Override
        public FrameInitializer getFrameInitializer() {
            return new DefaultFrameInitializer();
        }
    }

    /**
     * Mirrors the loader: it checks the arguments, converts the location through toString and
     * delegates to saveFile and showSaveConfirmDialog.
     */
    private class ModelSaverImpl implements ModelSaver {

        public ModelSaverImpl() {
        }

        @Override
        public void save(ModelLocation path, FileManager fileManager, TreeEditorModel model, ModelStatus taskStatus) throws IOException {
            if ((path == null) || (fileManager == null) || (model == null) || (taskStatus == null)) {
                throw new IllegalArgumentException();
            }
            saveFile(new File(path.toString()), fileManager, model, taskStatus);
        }

        @Override
        public boolean showConfirmDialog(TreeEditorFrame ownerFrame, ModelLocation location) {
            if ((ownerFrame == null) || (location == null)) {
                throw new IllegalArgumentException();
            }
            return showSaveConfirmDialog(ownerFrame, new File(location.toString()));
        }
    }
}
