/*
 * Always asks for a destination, unlike the in-place path of SaveActionListener.save. The chooser
 * starts where ActionUtils.initCurrentDirectory puts it and gets the zip filter. The chosen name
 * then goes through SaveActionListener.getApplicableFileFilter and checkSavable before a SaveTask
 * starts. A cancelled dialog, a refused confirmation or a declined overwrite returns false.
 */
package jp.drarelor.treeeditor.action;

import java.awt.event.ActionEvent;
import java.io.File;
import java.io.IOException;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.filechooser.FileFilter;

import jp.drarelor.tarp.desktop.ui.ExceptionDialog;
import jp.drarelor.treeeditor.TreeEditorActionListener;
import jp.drarelor.treeeditor.TreeEditorContext;
import jp.drarelor.treeeditor.TreeEditorFrame;
import jp.drarelor.treeeditor.io.LocalFileFilter;

/**
 * 名前をつけて保存のアクションリスナー。
 */
public class SaveAsActionListener extends TreeEditorActionListener {
    
    /**
     * 名前をつけて保存を実行します。
     * @param parent 親フレーム
     * @param context コンテキスト
     * @return 転送が開始されたら{@code true}、キャンセルしたなどの理由で
     *         開始されなかったら{@code false}
     * @throws IOException ファイルI/Oエラーが発生した場合
     */
    public static boolean saveAs(final TreeEditorFrame parent,
                                final TreeEditorContext context)
                                        throws IOException {

        final JFileChooser chooser = new JFileChooser();
        ActionUtils.initCurrentDirectory(parent, context, chooser);
        
        ActionUtils.addZipExtension(context.getModelTypeManager(),
                chooser, JFileChooser.SAVE_DIALOG);// zipフィルタを加える
        
        if (chooser.showSaveDialog(parent)
                == JFileChooser.APPROVE_OPTION) {
            String filename = chooser.getSelectedFile().getAbsolutePath();
            // dir comes from the chooser's current directory, not from the selected file's parent,
            // and becomes the frame's directory after a successful save.
            final String dir
                = chooser.getCurrentDirectory().getAbsolutePath();
            
            final FileFilter rawFilter = chooser.getFileFilter();
            
            // 拡張子がなく、選択しているフィルタが拡張可能フィルタなら
            // 拡張子を付与
            final LocalFileFilter filter = SaveActionListener.getApplicableFileFilter(
                    parent, rawFilter, filename);
            // If getSaver finds nothing for the typed name, the filter's normalize rewrites it. If
            // a saver exists, the name is kept exactly as typed.
            if (filter != null && context.getModelTypeManager().getSaver(
                    filename) == null) { // 保存アダプターがあれば無視
                filename = filter.normalize(filename);
            }
            
            if (!SaveActionListener.checkSavable(parent, parent,
                    context.getModelTypeManager().getLocation(filename))) {
                return false;
            }
            
            final File existsFile = new File(filename);
            int writeflag = 0;
            // Only an existing file triggers the overwrite prompt, and any answer but YES_OPTION
            // returns false without saving.
            if (!existsFile.exists()) {
                writeflag = JOptionPane.YES_OPTION;
            } else {
                writeflag = ActionUtils.showFileExistsDialog(parent);
            }
            if (writeflag == JOptionPane.YES_OPTION) {
                final SaveTask task = new SaveTask(
                        parent, dir, filename);
                task.execute();
                return true;
            }
        }
        return false;
    }

    @Override
    public void actionPerformed(final ActionEvent event) {
        // The return value is not used; only IOException is caught and shown.
        try {
            saveAs(parent, context);
        } catch (final IOException e) {
            ExceptionDialog.showDialogOnEventDispatchThread(e);
        }
    }

}
