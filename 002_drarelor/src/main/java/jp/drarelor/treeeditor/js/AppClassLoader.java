/*
 * Class loader that starts with no URLs, has jar or zip files added one at a time and delegates to
 * the given parent. When search directories are set, a native library name is mapped to the
 * platform file name and the first match under those directories is returned; otherwise the
 * superclass lookup decides.
 */
package jp.drarelor.treeeditor.js;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.List;

import jp.drarelor.updater.util.FileUtil;

/**
 * アプリケーション用のクラスローダー.
 * 追加したjar/zipからクラスとリソースを読み、ネイティブライブラリを検索ディレクトリから探す.
 */
public class AppClassLoader extends URLClassLoader {

    private File[] libraryPaths = null;

    /** コンストラクタ **/
    public AppClassLoader(ClassLoader parent) {
        super(new URL[0], parent);
    }

    /**
     * @param file URLクラスローダに追加するファイル
     */
    public void addFile(File file) throws MalformedURLException {
        // Relative files resolve against the working directory when turned into a URL.
        addURL(file.toURI().toURL());
    }

    /**
     * ネイティブライブラリの検索ディレクトリを設定
     * @param libraryPaths 検索ディレクトリ
     */
    public void setLibraryPaths(File[] libraryPaths) {
        this.libraryPaths = libraryPaths;
    }

    /**
     * 開いているjar/zipを閉じる. 以後このローダーは使えない.
     * @throws IOException 閉じられなかった場合
     */
    public void dispose() throws IOException {
        close();
    }

    @Override
    protected String findLibrary(String libname) {
        if (libraryPaths == null)
            return super.findLibrary(libname);
        // For "foo" this is "foo.dll" on Windows and "libfoo.so" on Linux.
        final String libfname = System.mapLibraryName(libname);
        for (final File dir : libraryPaths) {
            final List<File> libraryList = FileUtil.findFiles(dir, new FileFilter() {
                @Override
                public boolean accept(File pathname) {
                    return pathname.getName().equals(libfname);
                }

            });
            // Directories are tried in array order and the first file found in the first matching
            // one wins.
            if (!libraryList.isEmpty())
                return libraryList.get(0).getAbsolutePath();
        }
        return super.findLibrary(libname);
    }

}
