package jp.drarelor.treeeditor;

import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * zip入力データストア.
 * <p>Zip stream から任意のデータへのアクセスは未サポートのため、
 * 全て読み込んで内部にストアする。
 */
public class ZipInputDataStore extends DefaultDataStore {

    /**
     * Zip入力データストアを構築する。
     * @param fileManager データを read/write/destroy するファイルマネージャ
     * @param in 入力ストリーム
     * @exception IOException IOエラー
     */
    public ZipInputDataStore(final FileManager fileManager,
            final InputStream in)
    throws IOException {

        super(fileManager);

        // The whole stream is read in the constructor; nothing is read from in afterwards.
        load(in);
    }

    /**
     * 読み込み処理を行う。
     * @param in 入力ストリーム
     * @exception IOException IOエラー
     */
    private void load(final InputStream in)
    throws IOException {

        ZipInputStream zipIn = new ZipInputStream(in);
        ZipEntry entry = null;
        while ((entry = zipIn.getNextEntry()) != null) {
            // Each entry is stored under its zip name; zipIn yields only that entry's bytes until
            // closeEntry().
            save(entry.getName(), zipIn);
            zipIn.closeEntry();
        }
    }
}
