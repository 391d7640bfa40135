/*
 * Holds a file's bytes in a temporary file from the FileManager, together with its name, its own
 * modification time and its node's update time. create copies a stream into that file.
 * getContentInputStream opens a new stream over it on each call. dispose deletes the file, and
 * after that neither the name nor a stream can be obtained.
 */
package jp.drarelor.treeeditor.attachment;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import jp.drarelor.treeeditor.FileManager;
import jp.drarelor.treeeditor.TreeNodeDataManager;

/**
 * コンテントを保持する
 *
 */
public class TempContent {

    /**
     * コンテントファイルの生成
     *
     * @param fileManager ファイル管理オブジェクト
     * @param filename ファイル名
     * @param lastModified コンテントの更新日時
     * @param nodeLastModified ノードの更新日時
     * @param contentIn 入力ストリーム
     * @return コンテント
     * @throws IOException 入出力エラーの場合
     */
    public static TempContent create(FileManager fileManager, String filename, long lastModified, long nodeLastModified, InputStream contentIn) throws IOException {
        if (fileManager == null || filename == null || contentIn == null)
            throw new IllegalArgumentException();

        // The caller keeps ownership of contentIn and must close it; only the output stream is
        // closed here.
        File tempContentFile = fileManager.createTempFile();
        OutputStream contentOut = null;

        try {
            contentOut = new FileOutputStream(tempContentFile);

            BufferedInputStream bufIn = new BufferedInputStream(contentIn);
            BufferedOutputStream bufOut = new BufferedOutputStream(contentOut);

            int ch = -1;
            // Copies byte by byte through the buffers until read returns -1, so an empty stream
            // gives an empty file.
            while ((ch = bufIn.read()) >= 0)
                bufOut.write(ch);

            // The buffer is flushed before returning so every byte reaches the file; the finally
            // block then closes the underlying FileOutputStream.
            bufOut.flush();
            return new TempContent(filename, lastModified, nodeLastModified, tempContentFile);
        } finally {
            TreeNodeDataManager.close(contentOut);
            contentOut = null;
        }
    }


    /** ファイル名 */
    private String filename;
    /** ファイルの最終更新日時 */
    private long lastModified;
    /** ノードの最終更新日時 */
    private long nodeLastModified;
    /** コンテントファイル */
    private File tempContentFile;


    /**
     * コンストラクタ
     *
     * @param filename ファイル名
     * @param lastModified ファイルの更新時刻
     * @param nodeLastModified ノードの更新時刻
     * @param tempContentFile コンテントファイル
     */
    public TempContent(String filename, long lastModified, long nodeLastModified, File tempContentFile) {
        if (filename == null || tempContentFile == null)
            throw new IllegalArgumentException();

        this.filename = filename;
        this.lastModified = lastModified;
        this.nodeLastModified = nodeLastModified;
        this.tempContentFile = tempContentFile;
    }

    /**
     * コンテントを開放
     */
    public void dispose() {
        if (tempContentFile != null) {
            // Nulling the fields turns a repeated dispose into a no-op and makes getFilename and
            // getContentInputStream throw IllegalStateException.
            tempContentFile.delete();
            tempContentFile = null;
        }
        filename = null;
    }

    /**
     * コンテントのファイル名を取得
     *
     * @return ファイル名
     */
    public String getFilename() {
        if (filename == null)
            throw new IllegalStateException();

        return filename;
    }

    /**
     * 元ファイルを最後に更新した時刻を取得
     *
     * @return 最終更新日時
     */
    public long getLastModified() {
        return lastModified;
    }

    /**
     * このコンテントを保持していたノードの最終更新日時を取得
     *
     * @return 最終更新日時
     */
    public long getNodeLastModified() {
        return nodeLastModified;
    }

    /**
     * コンテントのストリームを取得
     *
     * @return ストリーム
     * @throws IOException 入出力中にエラーが生じた場合
     */
    public InputStream getContentInputStream() throws IOException {
        if (tempContentFile == null)
            throw new IllegalStateException();

        // Returns a new stream on each call, which the caller must close.
        return new FileInputStream(tempContentFile);
    }
}
