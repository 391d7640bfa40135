/*
 * Runs system-level scripts: the .js files directly in the ext directory, taken in sorted order.
 * It returns null for the class loader, the persistent directory and the settings.
 */
package jp.drarelor.treeeditor.js;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import jp.drarelor.treeeditor.TreeEditorFrame;

/**
 * JavaScriptファイル起動 システム観点でのJavaScriptファイル
 * extフォルダに直接ファイルを置く
 */
public class ExtJSStartup extends JSStartup {
    
    /** 拡張ディレクトリ */
    private static final String EXT_DIR = "ext";

    @Override
    protected File[] listJsFiles() {
        // A relative path, so the directory is resolved against the process's current working
        // directory; a missing directory gives an empty list.
        final File extDir = new File(EXT_DIR);
        final String[] filenames = extDir.list();
        // 拡張ディレクトリがない場合
        if (filenames == null)
            return new File[0];
        Arrays.sort(filenames);
        final ArrayList<File> result = new ArrayList<File>();
        for (int i = 0; i < filenames.length; i++) {
            String filename = filenames[i];
            if (filename.toLowerCase().endsWith(".js"))
                result.add(new File(extDir, filename));
        }
        return result.toArray(new File[0]);
    }

    @Override
    protected ClassLoader getClassLoader() {
        // 親クラスローダで読み込む
        return null;
    }

    @Override
    protected File getBaseDir() {
        return new File(EXT_DIR);
    }
    
    
    @Override
    protected File getPersistentDir() {
        return null;
    }

    @Override
    protected JSSettings createSettings(TreeEditorFrame frame) {
        if (frame == null)
            throw new IllegalArgumentException();
        // Only null-checks the frame; these scripts get no settings object.
        return null;
    }

}
