/*
 * Checks the arguments and then hands the frame, location, title, model and model context
 * unchanged to TreeNodeUtil.initModel; LocalFileType's loader returns this class as its frame
 * initializer.
 */
package jp.drarelor.treeeditor.io;

import jp.drarelor.treeeditor.TreeEditorFrame;
import jp.drarelor.treeeditor.TreeEditorModel;
import jp.drarelor.treeeditor.TreeEditorModelContext;
import jp.drarelor.treeeditor.TreeNodeUtil;

public class DefaultFrameInitializer implements FrameInitializer {

    public DefaultFrameInitializer() {
    }

    @Override
    public void initialize(TreeEditorFrame targetFrame, ModelLocation file, String title, TreeEditorModel model,
            TreeEditorModelContext modelContext) {
        // The location is the only argument allowed to be null; any other null argument is
        // rejected before initModel runs.
        if ((targetFrame == null) || (title == null) || (model == null) || (modelContext == null)) {
            throw new IllegalArgumentException();
        }

        TreeNodeUtil.initModel(targetFrame, file, title, model, modelContext);
    }

}
