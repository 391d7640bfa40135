/*
 * Static helpers for file dialogs. One points a chooser at the frame's current directory or at the
 * configured default. One installs the local file filters of a model type and preselects the
 * first. One asks whether to overwrite an existing file and returns the chosen option.
 */
package jp.drarelor.treeeditor.action;

import java.awt.Component;
import java.io.File;

import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.filechooser.FileFilter;

import jp.drarelor.treeeditor.TreeEditorConfig;
import jp.drarelor.treeeditor.TreeEditorContext;
import jp.drarelor.treeeditor.TreeEditorFrame;
import jp.drarelor.treeeditor.io.FileModelLocation;
import jp.drarelor.treeeditor.io.ModelTypeManager;

public class ActionUtils {

    /**  現在適用しているディレクトリを設定
     */
    public static void initCurrentDirectory(TreeEditorFrame frame, TreeEditorContext context,
            JFileChooser fileChooser) {

        // A current directory that is neither null nor a file path leaves the chooser's directory
        // unchanged.
        if (frame.getCurrentDirectory() == null) {
            //カレントディレクトリが無い場合は設定の既定ファイルを設定
            TreeEditorConfig config = context.getConfig();
            fileChooser.setCurrentDirectory(config.getDefaultFile());

        } else if (FileModelLocation.isFilePath(frame.getCurrentDirectory())) {
            //ファイルパスの場合

            File file = new File(frame.getCurrentDirectory());
            fileChooser.setCurrentDirectory(file);
        }
    }


    public static void addZipExtension(ModelTypeManager manager,JFileChooser fileChooser, int modelType) {

        if ((manager == null) || (fileChooser==null))throw new IllegalArgumentException();

        FileFilter f = null;

        // Filters are added in the manager's order, and only the first is kept for selection.
        for (FileFilter filter: manager.getLocalFilters(modelType)){
            fileChooser.addChoosableFileFilter(filter);
            if (f==null){
                f = filter;
            }
        }
        // When the type has no filters, the chooser keeps its current filter.
        if (f!=null)
            fileChooser.setFileFilter(f);

    }

    /** ファイルが既に存在状態だった場合にダイアログを表示
    @return 選択されたオプションの値。閉じられた場合はJOptionPane.CLOSED_OPTION*/
    public static int showFileExistsDialog(Component comp){
        String msg = "ファイルが既に存在しています。上書きしますか?";
        String title = "ファイルが存在している。";
        JOptionPane pane = new JOptionPane(msg, JOptionPane.INFORMATION_MESSAGE, JOptionPane.YES_NO_CANCEL_OPTION);
        JDialog dialog =pane.createDialog(comp, title);
        // createDialog returns a modal dialog, so this call blocks until the user answers or
        // closes it.
        dialog.setVisible(true);

        Object value = pane.getValue();
        // Closing the dialog leaves no Integer value; otherwise the YES, NO or CANCEL option value
        // comes back.
        if (!(value instanceof Integer)) return JOptionPane.CLOSED_OPTION;
        return (Integer)value;
    }


}
