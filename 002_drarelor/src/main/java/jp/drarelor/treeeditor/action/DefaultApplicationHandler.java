/*
 * Opens each requested file in turn. A file loads into the first active frame if that frame is
 * empty. Otherwise it loads into a newly created frame that shares that frame's update service
 * loader and update service. Each load is a LoadTask started and awaited from the first frame, and
 * a new frame is then given focus later on the event thread.
 */
package jp.drarelor.treeeditor.action;

import java.io.File;
import java.util.List;

import javax.swing.SwingUtilities;

import jp.drarelor.appletk.ApplicationHandler;
import jp.drarelor.treeeditor.TreeEditor;
import jp.drarelor.treeeditor.TreeEditorFrame;

public class DefaultApplicationHandler implements ApplicationHandler {

    @Override
    public void handleOpenFiles(List<File> files) {
        if(files == null) throw new IllegalArgumentException();

        TreeEditorFrame parentFrame = TreeEditor.getActiveFrames().get(0);

        for(File f : files){
            String path = f.getPath();
            TreeEditorFrame loadTargetFrame = parentFrame;
            int loadMode = LoadTask.MODE_UNKNOWN;

            // isEmpty is checked again for every file, so within one call the choice between
            // reusing the frame and making a new one can change from file to file.
            if(parentFrame.isEmpty()) {
                // 空のフレームにそのまま読み込む
                loadMode = LoadTask.MODE_CLOSE_AND_OPEN;
                loadTargetFrame = parentFrame;
            } else {
                // 新しいフレームを作って読み込む
                loadMode = LoadTask.MODE_OPEN;
                loadTargetFrame = TreeEditor.createNewFrame(
                        parentFrame.getUpdateServiceLoader(), parentFrame.getUpdateService());
            }

            parentFrame.startTaskAndWait(new LoadTask(loadMode, loadTargetFrame,
                        path, parentFrame.getNewBounds()));

            if(parentFrame != loadTargetFrame){
                SwingUtilities.invokeLater(new FocusRequester(loadTargetFrame));
            }
        }
    }

}
