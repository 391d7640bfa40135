/*
 * Represents a local file as a model location by storing only its canonical path string. The
 * description, the string form, the ModelPath, the parent path, equality and the hash are all
 * derived from that one string.
 */
package jp.drarelor.treeeditor.io;

import java.io.File;
import java.io.IOException;

public class FileModelLocation implements ModelLocation {

    private String filePath;

    /**
     * Returns true exactly when canonicalizing the path throws no IOException; the canonical
     * string itself is discarded.
     */
    public static boolean isFilePath(String path) {
        if (path == null) {
            throw new IllegalArgumentException();
        }
        try {
            File f = new File(path);
            f.getCanonicalPath();
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    public FileModelLocation(File file) throws IOException {
        if (file == null) {
            throw new IllegalArgumentException();
        }
        // Storing the canonical form makes two File objects that name the same file through
        // different relative spellings compare equal and hash alike.
        this.filePath = file.getCanonicalPath();
    }

    @Override
    public String getDescription() {
        return filePath;
    }

    @Override
    public ModelPath getPath() {
        return FilePath.getPath(new File(filePath));
    }

    @Override
    public String getParentPath() {
        // getParentFile returns null for a path with no parent, such as a filesystem root, and
        // getPath then throws NullPointerException.
        return new File(filePath).getParentFile().getPath();
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (!(obj instanceof FileModelLocation)) {
            return false;
        }
        FileModelLocation location = (FileModelLocation) obj;
        return this.filePath.equals(location.filePath);
    }

    @Override
    public int hashCode() {
        return filePath.hashCode();
    }

    @Override
    public String toString() {
        return filePath.toString();
    }

}
