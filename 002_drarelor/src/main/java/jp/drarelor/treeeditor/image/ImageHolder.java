/*
 * Read-only view of an image for labels and drag and drop. It gives the name, tooltip, size and
 * trim, and opens the content and image streams from a given DataStore.
 */
package jp.drarelor.treeeditor.image;

import java.awt.Dimension;
import java.awt.Rectangle;
import java.io.IOException;
import java.io.InputStream;

import jp.drarelor.treeeditor.DataStore;

public interface ImageHolder {

    public boolean isImageContent();

    public InputStream getContentInputStream(DataStore dataStore)
            throws IOException;

    public InputStream getImageInputStream(DataStore dataStore)
            throws IOException;

    public String getFilename();

    public String getToolTipText();

    public Dimension getSize();

    public Rectangle getTrim();
}
