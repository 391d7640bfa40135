/*
 * Keeps an ordered registry of model types and picks, for a given path, the type that handles it.
 * findTypeByPath scans from the newest registration backwards, so getLocation, getLoader and
 * getSaver all follow the same precedence. getLocalFilters wraps the types' filters for a Swing
 * file chooser, keeping only the types that support the requested operations. The methods that
 * change or scan the list are synchronized on the manager.
 */
package jp.drarelor.treeeditor.io;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import javax.swing.filechooser.FileFilter;

public class ModelTypeManager {
    /**
     * The two flags are distinct bits, so getLocalFilters can be asked for both at once with
     * SAVE_SUPPORT | LOAD_SUPPORT, which is 3.
     */
    public static final int SAVE_SUPPORT = 1;
    public static final int LOAD_SUPPORT = 1 << 1;

    /**
     * Registers only ZTEType.
     */
    public static ModelTypeManager createDefault() {
        ModelTypeManager manager = new ModelTypeManager();
        manager.addModelType(new ZTEType());
        return manager;
    }

    private ArrayList<ModelType> modelTypes = new ArrayList<ModelType>();

    public synchronized void addModelType(ModelType modelType) {
        if (modelType == null) {
            throw new IllegalArgumentException();
        }
        modelTypes.add(modelType);
    }

    public synchronized void insertModelType(ModelType modelType, ModelType refType) {
        if ((modelType == null) || (refType == null)) {
            throw new IllegalArgumentException();
        }
        // refType must already be registered: indexOf returns -1 otherwise, and add then throws
        // IndexOutOfBoundsException. The new type goes just before refType, so it is found after
        // refType in lookups.
        modelTypes.add(modelTypes.indexOf(refType), modelType);
    }

    public synchronized void removeModelType(ModelType modelType) {
        if (modelType == null) {
            throw new IllegalArgumentException();
        }
        modelTypes.remove(modelType);
    }

    public synchronized ModelType[] listModelTypes() {
        // Returns a copy of the list, so changing the array leaves the registry as it is.
        return modelTypes.toArray(new ModelType[0]);
    }

    public ModelLocation getLocation(String path) throws IOException {
        if (path == null) {
            throw new IllegalArgumentException();
        }
        ModelType type = findTypeByPath(path);
        if (type == null) {
            // Unlike getLoader and getSaver, which return null, an unmatched path is treated as an
            // invalid argument here.
            throw new IllegalArgumentException();
        }
        return type.getLocation(path);
    }

    public FileFilter[] getLocalFilters(int flags) {
        ArrayList<FileFilter> filters = new ArrayList<FileFilter>();
        for (ModelType t : modelTypes) {
            LocalFileFilter localFileFilter = t.getLocalFilter();
            if (localFileFilter == null) {
                continue;
            }
            FileFilter filter = new FilterWrapper(localFileFilter);
            // The loader and saver are fetched only to test for null. With flags 3 a type needs
            // both; with flags 0 every type that has a filter is kept.
            if (((flags & LOAD_SUPPORT) != 0) && (t.getLoader() == null)) {
                continue;
            }
            if (((flags & SAVE_SUPPORT) != 0) && (t.getSaver() == null)) {
                continue;
            }
            filters.add(filter);
        }
        return filters.toArray(new FileFilter[0]);
    }

    public ModelLoader getLoader(String path) {
        if (path == null) {
            throw new IllegalArgumentException();
        }
        ModelType type = findTypeByPath(path);
        if (type == null) {
            return null;
        }
        return type.getLoader();
    }

    public ModelSaver getSaver(String path) {
        if (path == null) {
            throw new IllegalArgumentException();
        }
        ModelType type = findTypeByPath(path);
        if (type == null) {
            return null;
        }
        return type.getSaver();
    }

    private synchronized ModelType findTypeByPath(String path) {
        if (path == null) {
            throw new IllegalArgumentException();
        }
        // later-registered types take precedence
        for (int i = modelTypes.size() - 1; i >= 0; i--) {
            ModelType t = modelTypes.get(i);
            if (t.accept(path)) {
                return t;
            }
        }
        return null;
    }

    /**
     * Adapts a LocalFileFilter to Swing's FileFilter and passes normalize and getDescription
     * straight through.
     */
    private class FilterWrapper extends FileFilter implements LocalFileFilter {
        private LocalFileFilter filter;

        public FilterWrapper(LocalFileFilter filter) {
            if (filter == null) {
                throw new IllegalArgumentException();
            }
            this.filter = filter;
        }

        @Override
        public boolean accept(File f) {
            if (f == null) {
                throw new IllegalArgumentException();
            }
            // Directories are always accepted so that the file chooser still shows folders to
            // browse into.
            if (f.isDirectory()) {
                return true;
            }
            return filter.accept(f);
        }

        @Override
        public String getDescription() {
            return filter.getDescription();
        }

        @Override
        public String normalize(String path) {
            if (path == null) {
                throw new IllegalArgumentException();
            }
            return filter.normalize(path);
        }
    }
}
