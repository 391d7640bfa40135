/*
 * Keeps saved data as byte arrays in a HashMap keyed by generated names, so nothing outlives the
 * instance. save returns the name that load and remove later take. Thumbnails are delegated to
 * SHExtractImage.
 */
package jp.drarelor.treeeditor;

import java.awt.Dimension;
import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

import jp.drarelor.treeeditor.attachment.win32.SHExtractImage;

/**
 * <p>
 * データ格納場所のダミー実装。このクラスではデータはメモリ上のマップに
 * 保持されます。
 * </p>
 */
public class DummyDataStore implements DataStore {

    /** データマップ */
    private HashMap<String, byte[]> dataMap;

    /**
     * インスタンスを初期化します。
     */
    public DummyDataStore() {
        dataMap = new HashMap<String, byte[]>();
    }

    /**
     * {@inheritDoc}
     */
    public InputStream createThumbnail(String absolutePath, InputStream in, Dimension size) throws IOException {
        return SHExtractImage.createThumbnail(absolutePath, in, size);
    }

    /**
     * {@inheritDoc}
     */
    public void dispose() {
        // Do nothing.
    }

    /**
     * {@inheritDoc}
     */
    public InputStream load(String absolutePath) throws IOException {
        byte[] dt = dataMap.get(absolutePath);
        // An unknown name is reported as IOException rather than null; each load returns a new
        // stream over the stored bytes.
        if (dt == null) throw new IOException();
        return new ByteArrayInputStream(dt);
    }

    /**
     * {@inheritDoc}
     */
    public void remove(String absolutePath) {
        dataMap.remove(absolutePath);
    }

    /**
     * {@inheritDoc}
     */
    public String save(String filename, InputStream in) throws IOException {
        /* Create buffer. */
        ByteArrayOutputStream bout = new ByteArrayOutputStream();
        // The whole stream is read, one byte at a time through a buffer, before a name is chosen;
        // closing in is left to the caller.
        BufferedInputStream bufin = new BufferedInputStream(in);
        int ch = -1;
        while ((ch = bufin.read()) != -1) bout.write(ch);

        /* Examine a store name. */
        int count = 0;
        // Names are img, the current millisecond, an underscore and a counter; if img123_0 is
        // taken, the loop tries img123_1, and so on.
        String prefix = "img" + System.currentTimeMillis() + "_";
        while (dataMap.containsKey(prefix + count) && count < Integer.MAX_VALUE - 1) count++;
        String newName = prefix + count;
        // Reached only when every counter up to Integer.MAX_VALUE - 1 is already in use for this
        // prefix.
        if (dataMap.containsKey(newName)) throw new IllegalStateException();

        /* Store. */
        byte[] dt = bout.toByteArray();
        dataMap.put(newName, dt);
        return newName;
    }
}
