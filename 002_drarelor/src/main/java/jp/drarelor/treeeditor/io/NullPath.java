/*
 * Resolves paths when a model has no file location, using neither a base directory nor
 * canonicalization.
 */
package jp.drarelor.treeeditor.io;

import java.io.IOException;
import java.net.URL;

public class NullPath implements ModelPath {

    @Override
    public String getRelativePath(String absoluteURL) throws IOException {
        if (absoluteURL == null) {
            throw new IllegalArgumentException();
        }
        // The absolute URL's path part is returned whole, so it is never made relative; a
        // malformed URL throws MalformedURLException.
        URL url = new URL(absoluteURL);
        return url.getPath();
    }

    @Override
    public String resolveRelativePath(String relativePath) throws IOException {
        if (relativePath == null) {
            throw new IllegalArgumentException();
        }
        return "file:" + relativePath;
    }

}
