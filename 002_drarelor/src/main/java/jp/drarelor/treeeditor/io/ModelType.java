/*
 * Declares a kind of model file: how it maps paths to locations and accepts them, how it is
 * described and filtered, and which loader and saver handle it.
 */
package jp.drarelor.treeeditor.io;

import java.io.IOException;

public interface ModelType {
    public ModelLocation getLocation(String path) throws IOException;

    public String getDescription();

    public boolean accept(String path);

    public LocalFileFilter getLocalFilter();

    public ModelLoader getLoader();

    public ModelSaver getSaver();
}
