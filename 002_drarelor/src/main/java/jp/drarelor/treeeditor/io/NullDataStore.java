/*
 * Stands in as a data store that keeps nothing: loads and thumbnails yield empty streams, saves
 * return an empty name, and dispose and remove do nothing.
 */
package jp.drarelor.treeeditor.io;

import java.awt.Dimension;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

import jp.drarelor.treeeditor.DataStore;

public class NullDataStore implements DataStore {

    public NullDataStore() {
    }

    @Override
    public void dispose() {
    }

    @Override
    public InputStream load(String filename) throws IOException {
        // Each call returns a new empty stream, so readers see end of input at once instead of
        // null.
        return new ByteArrayInputStream(new byte[0]);
    }

    @Override
    public String save(String defaultName, InputStream in) throws IOException {
        // The input stream is neither read nor closed.
        return "";
    }

    @Override
    public void remove(String filename) {
    }

    @Override
    public InputStream createThumbnail(String filename, InputStream in, Dimension preferredSize) throws IOException {
        return new ByteArrayInputStream(new byte[0]);
    }

}
