/*
 * A base for link resolvers that keeps one on/off flag for the whole resolver. The Link argument
 * of isEnable and setEnable is only checked for null and does not select a separate flag.
 */
package jp.drarelor.treeeditor.link;

import jp.drarelor.treeeditor.io.Link;

/**
 * @see LinkResolver
 */
public abstract class AbstractLinkResolver implements
        LinkResolver {

    /**
     * Starts as true in the constructor and changes only through setEnable.
     */
    private boolean enable;

    public AbstractLinkResolver() {
        enable = true;
    }


    @Override
    public boolean isEnable(final Link url) {
        if (url == null) {
            throw new IllegalArgumentException();
        }

        return enable;
    }


    @Override
    public void setEnable(final Link url, final boolean enable) {
        if (url == null) {
            throw new IllegalArgumentException();
        }

        this.enable = enable;
    }

}
