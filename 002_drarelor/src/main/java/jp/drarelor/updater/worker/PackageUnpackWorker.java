/*
 * Extracts a zip archive into a target directory on a SwingWorker background thread, optionally
 * placing entries under a path prefix. The constructor splits the prefix at every point into
 * left/right pairs, which complementPrefix uses to prepend whatever part of the prefix an entry
 * name lacks. unZip totals entry sizes, then extracts each entry through unZipEntry, which rejects
 * paths resolving outside the target directory and records directory names. Directory timestamps
 * are applied once every entry is written.
 */
package jp.drarelor.updater.worker;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.swing.SwingWorker;

/**
 * インストール対象パッケージの解凍を実行します。
 * 
 */
public class PackageUnpackWorker
        extends SwingWorker<Boolean, UnpackProgress> {
    
    /**  アーカイブファイル  */
    private File archiveFile;
    
    /**  インストール対象ディレクトリ  */
    private File destDir;
    
    /**
     * Empty when no prefix is given, so complementPrefix leaves entry names unchanged.
     */
    private PathPrefix[] prefixes = new PathPrefix[0];
    
    /** アーカイブ内パスのカット処理を行う接頭辞 */
    private String pathPrefix = null;
    
    private List<LastModified> lastModifiedList
        = new ArrayList<LastModified>();
    
    /**
     * Directory names after prefix complementing, in archive order.
     */
    private List<String> directoryList
        = new ArrayList<String>();
    
    /**
     * 
     * ファイルまたはディレクトリの最終更新日時を表す内部クラスです。
     *
     */
    private static class LastModified {
        public LastModified(File file, long time) {
            this.file = file;
            this.time = time;
        }
        /**  ファイルまたはディレクトリを表すオブジェクト  */
        public File file;
        /**  更新日時(ミリ秒)  */
        public long time;
    }
    
    /**
     * One split of the prefix: leftPrefix is the leading part an entry may lack, rightPrefix the
     * part it must already start with; each ends with "/" unless empty.
     */
    private static class PathPrefix {
        public String leftPrefix;
        public String rightPrefix;
    }
    
    /**
     * <code>PackageUnpackWorker</code> オブジェクトを作成します。
     * 
     * @param archiveFile 解凍対象アーカイブファイル
     * @param destDir インストール対象ディレクトリ
     * @param pathPrefix アーカイブパス置換処理に使用するパス接頭辞
     */
    public PackageUnpackWorker(
            File archiveFile, File destDir, String pathPrefix) {
        this.archiveFile = archiveFile;
        this.destDir = destDir;
        
        // One leading and one trailing slash are dropped, then pair i puts the first i path
        // elements on the left and the rest on the right. For "/a/b/" the pairs are ("", "a/b/"),
        // ("a/", "b/") and ("a/b/", "").
        if (pathPrefix != null) {
            if (pathPrefix.startsWith("/")) {
                pathPrefix = pathPrefix.substring(1);
            }
            if (pathPrefix.endsWith("/")) {
                pathPrefix = pathPrefix.substring(0, pathPrefix.length() - 1);
            }
            this.pathPrefix = pathPrefix;
            
            final String[] pathElements = pathPrefix.split("/");
            final PathPrefix[] prefixes = new PathPrefix[pathElements.length + 1];
            for (int i = 0; i < pathElements.length + 1; ++i) {
                StringBuilder left = new StringBuilder();
                StringBuilder right = new StringBuilder();
                for (int j = 0; j < i; ++j) {
                    left.append("/").append(pathElements[j]);
                }
                left.append("/");
                for (int j = i; j < pathElements.length; ++j) {
                    right.append("/").append(pathElements[j]);
                }
                right.append("/");
                
                final PathPrefix prefix = new PathPrefix();
                prefix.leftPrefix = left.toString();
                prefix.rightPrefix = right.toString();
                if (prefix.leftPrefix.length() > 0)
                    prefix.leftPrefix = prefix.leftPrefix.substring(1);
                if (prefix.rightPrefix.length() > 0)
                    prefix.rightPrefix = prefix.rightPrefix.substring(1);
                prefixes[i] = prefix;
            }
            this.prefixes = prefixes;
        }
    }

    /**
     * 解凍したディレクトリのリストを取得します。
     * 
     * @return 解凍したディレクトリのリスト
     */
    public List<String> getDirectoryList() {
        return directoryList;
    }
    
    protected Boolean doInBackground() throws Exception {
        unZip(archiveFile);
        return true;
    }
    
    private void unZip(File archiveFile) throws IOException {
        ZipFile zipFile = null;
        try {
            zipFile = new ZipFile(archiveFile);
            
            // The first pass only sums sizes; ZipEntry.getSize returns -1 for an unknown size,
            // which is added as is.
            Enumeration en = zipFile.entries();
            final int entryCount = zipFile.size();
            long totalSize = 0;
            while (en.hasMoreElements()) {
                ZipEntry entry = (ZipEntry) en.nextElement();
                totalSize += entry.getSize();
            }
            // Initial snapshot with no entry name and zero progress announces the entry count and
            // total size.
            publish(new UnpackProgress(null, 0, entryCount, 0, totalSize));
            
            long unzippedSize = 0;
            en = zipFile.entries();
            int count = 0;
            // Cancellation is checked before each entry, so a cancelled run leaves earlier entries
            // extracted.
            while (en.hasMoreElements() && !isCancelled()) {
                ZipEntry entry = (ZipEntry) en.nextElement();
                InputStream in = null;
                try {
                    in = zipFile.getInputStream(entry);
                    unZipEntry(in, entry, count, entryCount,
                            unzippedSize, totalSize);
                    // Progress advances by the declared entry size after the entry is written, not
                    // by bytes counted inside unZipEntry.
                    unzippedSize += entry.getSize();
                    ++count;
                    
                    publish(new UnpackProgress(entry.getName(),
                            count, entryCount, unzippedSize, totalSize));
                    setProgress((int) (unzippedSize * 100.0 / totalSize));
                } finally {
                    if (in != null)
                        in.close();
                }
            }
            
            // ディレクトリの最終更新日時の反映
            for (LastModified lastModified : lastModifiedList) {
                lastModified.file.setLastModified(lastModified.time);
            }
        } finally {
            if (zipFile != null)
                zipFile.close();
        }
    }
    
    private void unZipEntry(InputStream is, ZipEntry entry, int count,
            int entryCount, long unzippedSize, long totalSize)
            throws IOException {
        final String name = complementPrefix(entry);
        File destFile = new File(destDir, name);
        // インストール対象ディレクトリの外への書き込みを防ぐ
        final String destDirPath = destDir.getCanonicalPath();
        final String destFilePath = destFile.getCanonicalPath();
        // Canonical paths resolve "..", so an entry like "../x" lands outside and is rejected.
        // Adding the separator keeps a sibling such as "/opt/app2" from passing as inside
        // "/opt/app".
        if (!destFilePath.equals(destDirPath)
                && !destFilePath.startsWith(destDirPath + File.separator)) {
            throw new IOException("Entry is outside of the target directory: "
                    + entry.getName());
        }
        if (entry.isDirectory()) {
            if (!destFile.exists())
                destFile.mkdirs();
            // ディレクトリの最終更新日時の記録
            final long time = entry.getTime();
            // getTime returns -1 when the entry has no time; such directories keep the time set by
            // the file system.
            if (time >= 0) {
                LastModified lastModified = new LastModified(destFile, time);
                lastModifiedList.add(lastModified);
            }
            directoryList.add(name);
        } else {
            // Parent directories are created here too, since an archive need not list directory
            // entries before their files.
            File dir = destFile.getParentFile();
            if (!dir.exists())
                dir.mkdirs();
            
            int readSize = 0;
            byte[] buf = new byte[8192];
            FileOutputStream fos = null;
            BufferedOutputStream bos = null;
            BufferedInputStream bis = null;
            try {
                bis = new BufferedInputStream(is);
                fos = new FileOutputStream(destFile);
                bos = new BufferedOutputStream(fos);
                // unzippedSize is a local copy, so per-chunk snapshots report the running total
                // without changing the caller's count; count is still the index of the entry being
                // written.
                while ((readSize = bis.read(buf)) > 0) {
                    bos.write(buf, 0, readSize);
                    unzippedSize += readSize;
                    publish(new UnpackProgress(entry.getName(), count,
                            entryCount, unzippedSize, totalSize));
                }
                bos.close();
            } finally {
                if (bos != null) {
                    try {
                        bos.flush();
                        bos.close();
                    } catch (IOException ignore) {
                    }
                } else if (fos != null) {
                    try {
                        fos.close();
                    } catch (IOException ignore) {
                    }
                }
                destFile.setLastModified(entry.getTime());
            }
        }
    }

    /**
     * For files, the first pair whose rightPrefix the name starts with decides, and its leftPrefix
     * is prepended. With prefix "a/b", "b/x.txt" becomes "a/b/x.txt", "a/b/x.txt" stays, and
     * "x.txt" matches the last pair, whose empty rightPrefix matches any name, giving "a/b/x.txt".
     * Directories are accepted once leftPrefix plus name starts with the prefix or equals a
     * leftPrefix: "b/" becomes "a/b/", "a/" stays "a/".
     */
    private String complementPrefix(ZipEntry entry) {
        String name = entry.getName();
        if (entry.isDirectory()) {
            for (PathPrefix prefix : prefixes) {
                String dirname = prefix.leftPrefix + name;
                if (dirname.startsWith("/"))
                    dirname = dirname.substring(1);
                if (!dirname.endsWith("/"))
                    dirname += "/";
                if (dirname.startsWith(pathPrefix)
                        || isDirNameStartsWithPrefix(dirname)) {
                    name = dirname;
                    break;
                }
            }
        } else {
            for (PathPrefix prefix : prefixes) {
                if (name.startsWith(prefix.rightPrefix)) {
                    if (prefix.leftPrefix.length() > 0) {
                        name = prefix.leftPrefix + name;
                    }
                    break;
                }
            }
        }
        return name;
    }
    
    /**
     * True only when the name equals one of the leftPrefix values; for prefix "a/b" those are "",
     * "a/" and "a/b/".
     */
    private boolean isDirNameStartsWithPrefix(String name) {
        for (PathPrefix prefix : prefixes) {
            if (name.equals(prefix.leftPrefix))
                return true;
        }
        return false;
    }
}
