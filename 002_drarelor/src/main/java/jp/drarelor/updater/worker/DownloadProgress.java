/*
 * Immutable snapshot of one package download published by the download worker: the package entry,
 * bytes received so far and the expected total. The worker sends one with progress 0 before
 * copying, then one after each chunk with the running byte count.
 */
package jp.drarelor.updater.worker;

import jp.drarelor.updater.site.PackageEntry;

/**
 * パッケージダウンロードの進行状況を表す情報を保持します。
 * 
 */
public class DownloadProgress {
    
    /**  パッケージ項目  */
    private PackageEntry packageEntry;
    
    /**  アーカイブデータのダウンロードの進行状況  */
    private int downloadProgress;
    
    /**  アーカイブデータのダウンロードサイズ  */
    private int downloadSize;
    
    /**
     * <code>DownloadProgress</code> オブジェクトを作成します。
     * 
     * @param packageEntry 
     *          ダウンロード対象となるパッケージ項目
     * @param downloadProgress
     *          アーカイブデータのダウンロードの進行状況
     *          （0からすべて取得完了の場合は、<code>downloadSize</code>と
     *          等しくなります。）
     * @param downloadSize
     *          アーカイブデータのダウンロードサイズ
     */
    public DownloadProgress(PackageEntry packageEntry, int downloadProgress,
            int downloadSize) {
        this.packageEntry = packageEntry;
        this.downloadProgress = downloadProgress;
        this.downloadSize = downloadSize;
    }

    public PackageEntry getPackageEntry() {
        return packageEntry;
    }
    /**
     * Comes from the fetched content's length cast to int.
     */
    public int getDownloadSize() {
        return downloadSize;
    }
    public int getDownloadProgress() {
        return downloadProgress;
    }
}
