/*
 * Declares the conversion between absolute URLs and paths relative to a model's location.
 */
package jp.drarelor.treeeditor.io;

import java.io.IOException;

public interface ModelPath {
    public String getRelativePath(String absoluteURL) throws IOException;

    public String resolveRelativePath(String relativePath) throws IOException;
}
