package jp.drarelor.treeeditor.io;

import java.io.File;
import java.util.ArrayList;

/**
 * 拡張子（大文字小文字を区別しない）でファイルを選ぶフィルタです。
 */
public class ExtensionFileFilter implements LocalFileFilter {

    private ArrayList<String> extensions = new ArrayList<String>();

    private String description = "";

    /**
     * 拡張子を追加します。
     * @param extension ピリオドを含まない拡張子
     */
    public void addExtension(String extension) {
        if (extension == null) {
            throw new IllegalArgumentException();
        }
        extensions.add(extension.toLowerCase());
    }

    public void setDescription(String description) {
        this.description = description;
    }

    @Override
    public String getDescription() {
        return description;
    }

    @Override
    public boolean accept(File path) {
        if (path == null) {
            throw new IllegalArgumentException();
        }
        String name = path.getName().toLowerCase();
        for (String ext : extensions) {
            if (name.endsWith("." + ext)) {
                return true;
            }
        }
        return false;
    }

    /**
     * どの拡張子にも合わないパスには最初の拡張子を付けます。
     */
    @Override
    public String normalize(String path) {
        if (path == null) {
            throw new IllegalArgumentException();
        }
        if (extensions.isEmpty() || accept(new File(path))) {
            return path;
        }
        return path + "." + extensions.get(0);
    }
}
