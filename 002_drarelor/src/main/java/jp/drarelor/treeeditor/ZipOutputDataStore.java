/*
 * Writes each saved stream as a new entry of a zip stream wrapped around the given output, so the
 * store only writes: load and remove throw UnsupportedOperationException. Thumbnail requests go to
 * the owner store after their null checks. save records every requested name in a map, so a
 * repeated name gets a random UUID suffix and no entry is overwritten. dispose must be called
 * last, because it flushes and closes the zip stream and, through it, the given output.
 */
package jp.drarelor.treeeditor;

import java.awt.Dimension;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Zipストリームに書き込むデータストア。
 */
public class ZipOutputDataStore implements DataStore {

    private DataStore ownerStore;
    private ZipOutputStream out;

    /** キーとなるファイル名が重複しないように、保存済みのファイル名を記録する。
	条件1: 初回は指定された名前のまま ["about.html"]
	条件2: 同じキーで呼び出された場合はUUIDを付加した一意な名前 ["about.html.e3b32221ad03b"]*/
    private Map<String, Integer> values;

    public ZipOutputDataStore(DataStore ownerStore, OutputStream out) throws IOException{
        if ((ownerStore == null) || (out==null))
            throw new IllegalArgumentException();
        this.ownerStore = ownerStore;
        // Every entry goes through this one zip stream, and closing it also closes the caller's
        // stream.
        this.out = new ZipOutputStream(out);
        values = new HashMap<String, Integer>();

    }

	/** 指定されたInputStreamから、指定されたサイズのイメージを作成して返します。*/
    public InputStream createThumbnail(String filename, InputStream in, Dimension size) throws IOException {
        if ((filename == null) || (in==null) || (size == null))
            throw new IllegalArgumentException();
        return ownerStore.createThumbnail(filename, in, size);
    }

    /** Zipストリームを閉じます。*/
    public void dispose() {
        try{
            out.flush();
            out.close();
        }catch (IOException ioe){
        throw new RuntimeException(ioe);
        }
    }

    public InputStream load(String filename) throws IOException {
        throw new UnsupportedOperationException();
    }

    public void remove(String filename) {
        throw new UnsupportedOperationException();
    }

    public String save(String defaultName, InputStream in) throws IOException {

        // A non-null index means the name was saved before. The stored value counts repeats (0 on
        // the first save, 1 on the second, and so on), but only whether it is present decides the
        // entry name.
        Integer index = values.get(defaultName);
        String name = defaultName;
        int nextIndex = 0;
        if (index != null){
            //重複したキー
            nextIndex = index.intValue() + 1;
            // Example: a second save of "a.png" yields "a.png." followed by a random UUID, so the
            // zip never holds two entries with the same name.
            name = defaultName +"." + UUID.randomUUID();
        }

        values.put(defaultName, nextIndex);
        ZipEntry zipEntry = new ZipEntry(name);
        // The entry is opened before the copy, so every byte written below lands in it.
        out.putNextEntry(zipEntry);
        BufferedInputStream bufIn = new BufferedInputStream(in);
        // This buffer is flushed but not closed, because closing it would close the zip stream and
        // make every later save fail.
        BufferedOutputStream bufOut = new BufferedOutputStream(out);
        int ch = -1;
        while((ch=bufIn.read()) >= 0){
            bufOut.write(ch);
        }
        // The flush must come before closeEntry. Otherwise bytes still held in the buffer would be
        // written after the entry is closed.
        bufOut.flush();

        out.closeEntry();

        // Callers get the name actually used, which differs from defaultName on a repeat.
        return name;
    }



}
