/*
 * Declares the confirmation step shared by loaders and savers, which returns whether the operation
 * on the given location should go ahead.
 */
package jp.drarelor.treeeditor.io;

import jp.drarelor.treeeditor.TreeEditorFrame;

public interface ModelIO {

    public boolean showConfirmDialog(TreeEditorFrame ownerFrame, ModelLocation location);
}
