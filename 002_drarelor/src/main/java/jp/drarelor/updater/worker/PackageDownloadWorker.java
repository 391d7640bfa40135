/*
 * Downloads a package archive on a SwingWorker background thread. The constructor resolves the
 * archive URL against the package's site URL. doInBackground streams the content into the
 * destination file, publishing DownloadProgress snapshots and a percentage through setProgress,
 * and returns that file as the worker's result.
 */
package jp.drarelor.updater.worker;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;

import javax.swing.SwingWorker;

import jp.drarelor.updater.site.Content;
import jp.drarelor.updater.site.PackageEntry;
import jp.drarelor.updater.site.UpdateSiteFetcher;

/**
 * アップデート対象のパッケージをダウンロードするワーカです。
 * 
 */
public class PackageDownloadWorker
        extends SwingWorker<File,DownloadProgress> {
    
    /**  ダウンロード対象パッケージ項目  */
    private PackageEntry packageEntry;
    
    /**  保存先ファイル  */
    private File destFile;
    
    /**
     * Archive location resolved once in the constructor and reused by doInBackground.
     */
    private URL url;
    
    /**  アップデートサイト取得処理  */
    private UpdateSiteFetcher fetcher;
    
    /**
     * <code>PackageDownloadWorker</code> オブジェクトを作成します。
     * 
     * @param fetcher アップデートサイトを取得するインスタンス
     * @param packageEntry ダウンロード対象となるパッケージ項目
     * @param destFile アーカイブ保存先ファイル
     * @throws MalformedURLException URLの構文がおかしい
     */
    public PackageDownloadWorker(final UpdateSiteFetcher fetcher,
            final PackageEntry packageEntry, final File destFile)
            throws MalformedURLException {
        this.fetcher = fetcher;
        this.packageEntry = packageEntry;
        this.destFile = destFile;
        this.url = new URL(packageEntry.getSiteURL(),
                packageEntry.getArchiveURL());
    }

    public PackageEntry getPackageEntry() {
        return packageEntry;
    }
    public File getDestFile() {
        return destFile;
    }
    public URL getURL() {
        return url;
    }
    
    protected File doInBackground() throws Exception {
        final File destFile = this.destFile;
        downloadArchive(url, destFile);
        return destFile;
    }
    /**
     * ダウンロードを実行します。
     * 
     * @param url ダウンロード対象のパッケージアーカイブURL
     * @param destFile ダウンロード先ファイル
     * @throws IOException 入出力例外
     */
    private void downloadArchive(URL url, File destFile)
            throws IOException {
        InputStream in = null;
        OutputStream out = null;
        try {
            Content content = fetcher.getContent(url);
            int contentLength = (int) content.getContentLength();
            // The first snapshot carries progress 0 so listeners learn the total before any bytes
            // arrive.
            publish(new DownloadProgress(packageEntry, 0, contentLength));
            
            in = content.getInputStream();
            out = new FileOutputStream(destFile);
            
            int readBytes = 0;
            int progressBytes = 0;
            byte[] buf = new byte[2048];
            while ((readBytes = in.read(buf)) >= 0) {
                // Cancellation is checked after each read, so the loop stops with the file holding
                // only the bytes written so far.
                if (isCancelled()) {
                    break;
                }
                out.write(buf, 0, readBytes);
                progressBytes += readBytes;
                publish(new DownloadProgress(
                        packageEntry, progressBytes, contentLength));
                // The percentage is set only for a positive length, avoiding division by zero;
                // 1024 of 4096 bytes gives 25.
                if (contentLength > 0) {
                    setProgress((int) (progressBytes * 100.0
                            / (double) contentLength));
                }
            }
        } finally {
            if (in != null) {
                in.close();
            }
            if (out != null) {
                out.close();
            }
        }
    }
}
