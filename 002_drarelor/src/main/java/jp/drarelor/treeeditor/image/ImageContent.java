/*
 * Holds an image as a tree node's rich content. The bytes live in a DataStore under the key kept
 * in data, while the file name, trim rectangle and display size are plain fields. Setters change a
 * field only when the new value differs, and then call notifyChanged. copyContent and
 * importContent both read the bytes from a source store, write them into a destination store, and
 * carry the metadata over. dispose removes the stored bytes and clears the key, after which the
 * stream methods return null.
 */
package jp.drarelor.treeeditor.image;

import java.awt.Dimension;
import java.awt.Rectangle;
import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import jp.drarelor.treeeditor.AbstractRichContent;
import jp.drarelor.treeeditor.DataStore;
import jp.drarelor.treeeditor.RichContent;
import jp.drarelor.treeeditor.RichContentFactory;
import jp.drarelor.treeeditor.TreeNode;
import jp.drarelor.treeeditor.TreeNodeDataManager;

public class ImageContent extends AbstractRichContent {

    private static final long serialVersionUID = 1L;

    /**
     * Set directly by the stream constructor, so that assignment raises no change notice.
     */
    private String filename;
    /**
     * Key returned by DataStore.save. It is null when no bytes are stored, and every read path
     * checks for that first.
     */
    private String data = null;

    /**
     * Both stay null until set, and copies pass null values on unchanged.
     */
    private Rectangle trim;
    private Dimension size;

    /**
     * Set in the no-argument constructor, which the stream constructor also runs through this().
     */
    private long instanceCreateTime;

    public ImageContent() {
        super();
        this.filename = null;
        this.trim = null;
        this.size = null;
        this.instanceCreateTime = System.currentTimeMillis();
    }

    /**
     * The bytes are saved before the file name is assigned, so if save throws, no object is
     * created.
     */
    public ImageContent(DataStore dataStore, String filename, InputStream in)
            throws IOException {

        this();
        this.data = dataStore.save(filename, in);
        this.filename = filename;
    }

    /**
     * Returns at once when data is null, so calling it a second time does nothing.
     */
    public void dispose(DataStore dataStore) {
        if (this.data == null) {
            return;
        }

        dataStore.remove(this.data);
        this.data = null;
    }

    /**
     * Copies the stream one byte at a time into memory. It returns null when there is no stored
     * key. Errors while closing are ignored, so only read errors reach the caller.
     */
    public byte[] getData(DataStore dataStore) throws IOException {
        InputStream in = null;
        try {
            in = getInputStream(dataStore);
            if (in == null) {
                return null;
            }

            BufferedInputStream bufIn = new BufferedInputStream(in);
            ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
            int ch = -1;
            while ((ch = bufIn.read()) >= 0) {
                byteOut.write(ch);
            }
            return byteOut.toByteArray();

        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    // do nothing.
                }
                in = null;
            }
        }
    }

    public InputStream getInputStream(DataStore dataStore) throws IOException {
        if (this.data == null) {
            return null;
        }

        return dataStore.load(this.data);
    }

    public String getData() {
        return this.data;
    }

    /**
     * Replaces only the key; it does not copy the bytes under the old key or remove them from any
     * store.
     */
    public void setData(String data) throws IOException {

        if (isNoChange(this.data, data)) {
            return;
        }

        this.data = data;
        notifyChanged();
    }

    public String getFilename() {
        return this.filename;
    }

    public void setFilename(String filename) {

        if (isNoChange(this.filename, filename)) {
            return;
        }

        this.filename = filename;
        notifyChanged();
    }

    public Rectangle getTrim() {
        return this.trim;
    }

    public void setTrim(Rectangle trim) {

        // Compares by value, so setting new Rectangle(0, 0, 10, 10) over an equal rectangle
        // returns here without notifying.
        if (isNoChange(this.trim, trim)) {
            return;
        }

        this.trim = trim;
        notifyChanged();
    }

    public Dimension getSize() {
        return this.size;
    }

    public void setSize(Dimension size) {

        if (isNoChange(this.size, size)) {
            return;
        }

        this.size = size;
        notifyChanged();
    }

    public long getInstanceCreateTime() {
        return this.instanceCreateTime;
    }

    /**
     * Content with no name or no key becomes an empty ImageContent. Otherwise its bytes are saved
     * into destStore under a fresh key. Trim and size are copied either way.
     */
    public RichContent copyContent(DataStore sourceStore, DataStore destStore)
            throws IOException {
        InputStream in = null;
        try {
            ImageContent content = null;
            if (this.filename == null || this.data == null) {
                content = new ImageContent();
            } else {
                in = sourceStore.load(this.data);
                content = new ImageContent(destStore, this.filename, in);
            }
            content.setTrim(this.trim);
            content.setSize(this.size);
            return content;

        } catch (IOException e) {
            // Any IOException from the load or the save leaves as an unchecked RuntimeException.
            throw new RuntimeException(e);

        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    // do nothing.
                }
                in = null;
            }
        }
    }

    /**
     * Unlike copyContent, creation goes through the factory that the context node gives for
     * ImageContent. It passes the old key and a source stream, which is null when this content has
     * no data. The stream is closed in finally on every path.
     */
    public RichContent importContent(TreeNode context, DataStore sourceStore,
            DataStore destStore) throws IOException {

        RichContentFactory factory = context.getRichContentFactory(
                ImageContent.class);
        InputStream in = null;
        try {
            in = getInputStream(sourceStore);
            RichContent content = factory.create(destStore, new Object[]{
                this.data, in});
            // The factory may return any RichContent, but only an ImageContent can take the
            // metadata below.
            if (! (content instanceof ImageContent)) {
                throw new IllegalStateException();
            }

            ImageContent imageContent = (ImageContent) content;
            imageContent.setFilename(this.filename);
            imageContent.setSize(this.size);
            imageContent.setTrim(this.trim);
            return imageContent;
        } finally {
            TreeNodeDataManager.close(in);
            in = null;
        }
    }

    /**
     * Treats two nulls as equal and a null against a non-null as a change. Otherwise it uses
     * equals.
     */
    private boolean isNoChange(Object o1, Object o2) {
        if (o1 == null && o2 == null) {
            return true;
        } else if (o1 != null && o2 != null) {
            if (o1.equals(o2)) {
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }
}
