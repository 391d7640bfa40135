/*
 * Converts between absolute file URLs and paths relative to the directory that holds a model file.
 * The static factories return a NullPath instead when given null, so callers always receive a
 * usable ModelPath. getRelativePath makes a slash-joined relative path, and resolveRelativePath
 * turns such a path back into an absolute file URL.
 */
package jp.drarelor.treeeditor.io;

import java.io.File;
import java.io.IOException;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;
import java.util.StringTokenizer;

public class FilePath implements ModelPath {

    private File file;

    /**
     * The constructors reject null, so a null argument is routed to NullPath here rather than
     * failing.
     */
    public static ModelPath getPath(String path) {
        if (path == null) {
            return new NullPath();
        }

        return new FilePath(path);
    }

    public static ModelPath getPath(File file) {
        if (file == null) {
            return new NullPath();
        }

        return new FilePath(file);
    }

    private FilePath(File file) {
        if (file == null) {
            throw new IllegalArgumentException();
        }
        this.file = file;
    }

    private FilePath(String path) {
        if (path == null) {
            throw new IllegalArgumentException();
        }
        file = new File(path);
    }

    @Override
    public String getRelativePath(String absoluteURL) throws IOException {
        if (absoluteURL == null) {
            throw new IllegalArgumentException();
        }
        try {
            URL uri = new URL(absoluteURL);
            File targetFile = new File(uri.toURI());
            String targetCanonicalPath = targetFile.getCanonicalPath();
            // Paths are made relative to the model file's parent directory, not to the file
            // itself.
            String myCanonicalPath = file.getParentFile().getCanonicalPath();
            StringTokenizer targetCanonicalPathElems = new StringTokenizer(targetCanonicalPath, "/\\");
            StringTokenizer myCanonicalPathElems = new StringTokenizer(myCanonicalPath, "/\\");
            // If either path has no elements, the target's absolute canonical path is returned.
            if ((targetCanonicalPathElems.countTokens() == 0) || (myCanonicalPathElems.countTokens() == 0)) {
                return targetCanonicalPath;
            }
            // compare drive
            String targetDrive = targetCanonicalPathElems.nextToken();
            String myDrive = myCanonicalPathElems.nextToken();
            if (!targetDrive.equals(myDrive)) {
                // different!
                return targetCanonicalPath;
            }

            // compare local path
            String targetLastPathElem = null;
            String myLastPathElem = null;
            // Walks both paths in step until one runs out or an element differs; at the first
            // difference, that element of each path is remembered and the walk stops.
            while (targetCanonicalPathElems.hasMoreTokens() && myCanonicalPathElems.hasMoreTokens()) {
                String targetPathElem = targetCanonicalPathElems.nextToken();
                String myPathElem = myCanonicalPathElems.nextToken();
                if (!targetPathElem.equals(myPathElem)) {
                    // different!
                    targetLastPathElem = targetPathElem;
                    myLastPathElem = myPathElem;
                    break;
                }
            }
            ArrayList<String> pathList = new ArrayList<String>();
            // One ".." is added for the differing element of the model directory and one more for
            // each element still left after it.
            if (myLastPathElem != null) {
                pathList.add("..");
            }
            while (myCanonicalPathElems.hasMoreTokens()) {
                myCanonicalPathElems.nextToken();
                pathList.add("..");
            }
            // Example: model directory /home/u/docs and target /home/u/img/p.png differ at
            // docs/img, which gives "..", then "img", then "p.png", joined as ../img/p.png. A
            // target /home/u/docs/sub/x.png yields sub/x.png.
            if (targetLastPathElem != null) {
                pathList.add(targetLastPathElem);
            }
            while (targetCanonicalPathElems.hasMoreTokens()) {
                String elem = targetCanonicalPathElems.nextToken();
                pathList.add(elem);
            }
            // An empty list means the target is the model directory itself.
            if (pathList.size() == 0) {
                // same path!
                return ".";
            }
            StringBuffer buf = new StringBuffer();
            for (String elem : pathList) {
                if (buf.length() > 0) {
                    buf.append("/");
                }
                buf.append(elem);
            }
            return buf.toString();
        } catch (URISyntaxException e) {
            throw new IOException(e);
        }
    }

    @Override
    public String resolveRelativePath(String relativePath) throws IOException {
        if (relativePath == null) {
            throw new IllegalArgumentException();
        }
        try {
            return new File(file.getParentFile(), relativePath).getCanonicalFile().toURI().toURL().toExternalForm();
        } catch (IOException e) {
            e.printStackTrace();
            return "file:" + relativePath;
        }
    }
}
