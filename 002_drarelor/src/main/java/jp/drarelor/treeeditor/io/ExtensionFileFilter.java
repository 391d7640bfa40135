/*
 * Accepts files whose names end in one of the registered extensions, ignoring case, and can append
 * the first registered extension to a path that matches none of them.
 */
package jp.drarelor.treeeditor.io;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 拡張子でファイルを選ぶフィルタ.
 */
public class ExtensionFileFilter implements LocalFileFilter {

    private List<String> extensions = new ArrayList<String>();
    private String description;

    /**
     * 拡張子を加える.
     * @param extension ドットを除いた拡張子
     */
    public void addExtension(String extension) {
        if (extension == null) {
            throw new IllegalArgumentException();
        }
        // Stored lowercase so accept only has to lowercase the file name; duplicates are kept.
        extensions.add(extension.toLowerCase());
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getDescription() {
        return description;
    }

    public boolean accept(File path) {
        if (path == null) {
            throw new IllegalArgumentException();
        }
        String name = path.getName().toLowerCase();
        for (String ext : extensions) {
            // The dot is added here, so "txt" matches "a.TXT" but not "atxt".
            if (name.endsWith("." + ext)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 拡張子が無い場合は最初の拡張子を付ける.
     */
    public String normalize(String path) {
        if (path == null) {
            throw new IllegalArgumentException();
        }
        // With no extensions every path is returned unchanged; with extensions [xml, txt], "memo"
        // becomes "memo.xml" while "memo.txt" stays as it is.
        if (extensions.isEmpty() || accept(new File(path))) {
            return path;
        }
        return path + "." + extensions.get(0);
    }
}
