/*
 * Holds a link's URL as written together with its absolute form. Both constructors reject null,
 * and the one-argument constructor uses the same string for both, so neither getter ever returns
 * null.
 */
package jp.drarelor.treeeditor.io;

public class Link {
    private String url;
    private String absoluteURL;

    public Link(String url, String absoluteURL) {
        if ((url == null) || (absoluteURL == null)) {
            throw new IllegalArgumentException();
        }
        this.url = url;
        this.absoluteURL = absoluteURL;
    }

    public Link(String url) {
        if (url == null) {
            throw new IllegalArgumentException();
        }
        this.url = url;
        this.absoluteURL = url;
    }

    public String getUrl() {
        return url;
    }

    public String getAbsoluteURL() {
        return absoluteURL;
    }

    @Override
    public String toString() {
        return "Link[" + url + "(Absolute: " + absoluteURL + ")]";
    }
}
