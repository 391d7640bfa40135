/*
 * Declares the step that prepares an editor frame for a freshly loaded model, given its location,
 * title and context.
 */
package jp.drarelor.treeeditor.io;

import jp.drarelor.treeeditor.TreeEditorFrame;
import jp.drarelor.treeeditor.TreeEditorModel;
import jp.drarelor.treeeditor.TreeEditorModelContext;

public interface FrameInitializer {

    public void initialize(TreeEditorFrame targetFrame, ModelLocation file, String title, TreeEditorModel model, TreeEditorModelContext modelContext);
}
