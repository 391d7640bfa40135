/*
 * Declares a filter that can normalize a path, accept a file and describe itself.
 */
package jp.drarelor.treeeditor.io;

import java.io.File;

public interface LocalFileFilter {
    public String normalize(String path);

    public boolean accept(File path);

    public String getDescription();
}
