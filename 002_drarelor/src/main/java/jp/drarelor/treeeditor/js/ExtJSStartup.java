/*
 * Loads the script files found directly in an ext directory, resolved against the working
 * directory, in name order. The loader has no id, version, class loader, persistent directory or
 * settings of its own.
 */
package jp.drarelor.treeeditor.js;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import jp.drarelor.treeeditor.TreeEditorFrame;

/**
 * ext直下のコンポーネント読み込みに関する定義.
 * 
 *
 */
public class ExtJSStartup extends JSStartup {

    private static final String EXT_DIR = "ext";
    
    /**
     * インスタンス生成する.
     * 
     * @param owner アプリケーションのコレクション
     */
    public ExtJSStartup(JSAppCollection owner) {
        super(owner);
    }
    
    /**{@inheritDoc} */
    @Override
    public String getId() { 
        
        return null; 
    }

    /**{@inheritDoc} */
    @Override
    public String getVersion() {

        return null;
    }

    /**{@inheritDoc} */
    @Override
    protected File[] listJsFiles() {

        File extDir = new File(EXT_DIR);
        String[] filenames = extDir.list();
        // list returns null when ext is missing or is not a directory, which gives no scripts.
        if (filenames == null) return new File[0];
        // Example: ["b.js", "A.JS", "notes.txt"] sorts to ["A.JS", "b.js", "notes.txt"] because
        // String order puts upper case first; the extension test below, which ignores case, then
        // keeps A.JS and b.js.
        Arrays.sort(filenames);  // 名前順に読み込む
        ArrayList<File> result = new ArrayList<File>();
        for (String filename : filenames) {
            if (! filename.toLowerCase().endsWith(".js")) continue;
            
            result.add(new File(extDir, filename));
        }
        
        return result.toArray(new File[0]);
    }
    
    /**{@inheritDoc} */
    @Override
    protected ClassLoader getClassLoader() {

        return null;  // extは別クラスローダは要らない
    }

    /**{@inheritDoc} */
    @Override
    protected File getBaseDir() {
        
        return new File(EXT_DIR);
    }

    /**{@inheritDoc} */
    @Override
    protected File getPersistentDir() {
        
        return null;
    }

    /**{@inheritDoc} */
    @Override
    protected JSSettings createSettings(TreeEditorFrame frame) {
        
        // The frame is still checked even though no settings are built.
        if (frame == null) throw new IllegalArgumentException();
        
        return null; // extは設定持たない
    }
}
