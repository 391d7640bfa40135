/*
 * Declares what a model location offers: a ModelPath for resolving links, a parent path and a
 * description.
 */
package jp.drarelor.treeeditor.io;

public interface ModelLocation {
    public ModelPath getPath();

    public String getParentPath();

    public String getDescription();

}
