/*
 * Declares a single callback that receives the editor context, the model, the model's previous
 * path and the root node; implementations may fail with IOException.
 */
package jp.drarelor.treeeditor.io;

import java.io.IOException;

import jp.drarelor.treeeditor.TreeEditorContext;
import jp.drarelor.treeeditor.TreeEditorModel;
import jp.drarelor.treeeditor.TreeNode;

public interface DependsModelPath {

    public void changePath(TreeEditorContext context, TreeEditorModel model, ModelPath previousPath, TreeNode rootNode) throws IOException;
}
