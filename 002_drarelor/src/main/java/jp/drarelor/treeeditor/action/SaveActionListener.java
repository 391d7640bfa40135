/*
 * Saves the frame's model by handing a directory and full path to a SaveTask, either writing
 * straight back to the file being edited or asking for a destination in a save dialog. save writes
 * in place only when the frame has a current directory and filename and the ModelTypeManager has a
 * saver for that name. Otherwise it opens a JFileChooser with the zip filter added.
 * getApplicableFileFilter may then let a filter normalize the chosen name, checkSavable asks for
 * confirmation, and an existing file needs an overwrite prompt. SaveAsActionListener reuses the
 * two public helpers.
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
import jp.drarelor.treeeditor.TreeEditorConfig;
import jp.drarelor.treeeditor.TreeEditorContext;
import jp.drarelor.treeeditor.TreeEditorFrame;
import jp.drarelor.treeeditor.TreeNodeDataManager;
import jp.drarelor.treeeditor.io.LocalFileFilter;
import jp.drarelor.treeeditor.io.ModelIO;
import jp.drarelor.treeeditor.io.ModelLocation;
import jp.drarelor.treeeditor.io.ModelType;
import jp.drarelor.treeeditor.io.ModelTypeManager;
import jp.drarelor.treeeditor.io.ZTEType;

/**
 * 上書き保存ボタンのアクションリスナー。
 */
public class SaveActionListener extends TreeEditorActionListener {
    
    /**
     * 上書き保存を実行します。
     * 
     * <p>転送先ファイルの選択やファイルタイプの選択など対話的操作を行う
     * 場合はEDT上から呼び出さなければなりません。</p>
     * @param parent 親フレーム
     * @param context コンテキスト
     * @return 転送が開始されたら{@code true}、キャンセルしたなどの理由で
     *         開始されなかったら{@code false}
     * @throws IOException ファイルI/Oエラーが発生した場合
     */
    public static boolean save(final TreeEditorFrame parent,
                                    final TreeEditorContext context)
                                        throws IOException {
        
        // Null input fails with IllegalArgumentException before any dialog is opened.
        if (parent == null || context == null) {
            throw new IllegalArgumentException();
        }

        // 名前をつけて保存ダイアログを準備
        final JFileChooser chooser = new JFileChooser();
        
        // Without a current directory the chooser starts at the config's default file, and the
        // in-place save below is never reached.
        if (parent.getCurrentDirectory() == null) {
            final TreeEditorConfig config = context.getConfig();
            chooser.setCurrentDirectory(config.getDefaultFile());
        } else {
            final String currentFilename =
                parent.getCurrentFilename();
            if (currentFilename != null) { // 編集中のファイルがあり
                // A saver for the current name means the file is written back without any dialog,
                // using the frame's own directory and filename. A refused confirmation returns
                // false.
                if (context.getModelTypeManager().getSaver(
                        currentFilename) != null) {// 保存可能な形式であれば
                    if (!checkSavable(parent, parent,
                            context.getModelTypeManager().getLocation(
                                    currentFilename))) {
                        return false;
                    }
                    final SaveTask task = new SaveTask(parent,
                            parent.getCurrentDirectory(),
                            currentFilename);
                    task.execute();
                    return true;
                }
                // The current file has no saver, so the dialog proposes a name derived through
                // replaceZipExt.
                final File file = replaceZipExt(currentFilename);
                chooser.setSelectedFile(file);
            } else {
                final File file = new File(
                        parent.getCurrentDirectory());
                chooser.setCurrentDirectory(file);
            }
        }
        
        ActionUtils.addZipExtension(context.getModelTypeManager(),
                chooser, JFileChooser.SAVE_DIALOG);// zipフィルタを加える
        
        // Cancel or any result other than APPROVE_OPTION falls through to return false.
        if (chooser.showSaveDialog(parent)
                == JFileChooser.APPROVE_OPTION) {
            final FileFilter rawFilter = chooser.getFileFilter();
            String filename = chooser.getSelectedFile().getAbsolutePath();
            final String dir = chooser.getCurrentDirectory().getAbsolutePath();
            
            // 拡張子がなく、選択しているフィルタが拡張可能フィルタなら
            // 拡張子を付与
            final LocalFileFilter filter = getApplicableFileFilter(
                    parent, rawFilter, filename);
            if (filter != null && context.getModelTypeManager().getSaver(
                    filename) == null) { // 保存アダプターがあれば無視
                filename = filter.normalize(filename);
            }
            
            // The confirmation uses the final, possibly normalized name. checkSavable throws
            // IllegalArgumentException if getLocation gives null or no saver matches that name.
            if (!checkSavable(parent, parent,
                    context.getModelTypeManager().getLocation(filename))) {
                return false;
            }
            
            final File existsFile = new File(filename);
            int writeflag = 0;
            // A file that does not exist needs no prompt. For an existing one, only a YES_OPTION
            // answer from showFileExistsDialog starts the task.
            if (!existsFile.exists()) {
                writeflag = JOptionPane.YES_OPTION;
            } else {
                writeflag = ActionUtils.showFileExistsDialog(parent);
            }
            if (writeflag == JOptionPane.YES_OPTION) {
                // dir is the chooser's current directory, which SaveTask stores as the frame's
                // directory after a successful save.
                final SaveTask task = new SaveTask(parent, dir, filename);
                task.execute();
                return true;
            }
        }
        return false;
    }
    
    // 保存可能かを確認する
    public static boolean checkSavable(final TreeEditorFrame parent,
                                final TreeEditorFrame targetFrame,
                                final ModelLocation path) {
        // Returns the answer of the confirmation dialog shown by the saver for path.toString(). A
        // null parent or path, or a path with no saver, throws IllegalArgumentException.
        if (parent == null || path == null) {
            throw new IllegalArgumentException();
        }
        
        final ModelIO io = parent.getContext().getModelTypeManager(
                ).getSaver(path.toString());
        if (io == null) {
            throw new IllegalArgumentException();
        }
        return io.showConfirmDialog(parent, path);
    }
    
    /**
     * Picks the filter allowed to rewrite a file name. It returns the chooser's filter if that is
     * a LocalFileFilter, null if the path already has a saver, and otherwise the ZTEType's local
     * filter. Example: with a non-LocalFileFilter selected and a name no saver accepts, the
     * ZTEType filter is returned.
     */
    public static LocalFileFilter getApplicableFileFilter(final TreeEditorFrame parent,
                                        final FileFilter defaultFilter,
                                        final String path) {
        if (parent == null || path == null) {
            throw new IllegalArgumentException();
        }
        
        if (defaultFilter != null
                && defaultFilter instanceof LocalFileFilter) {
            return (LocalFileFilter) defaultFilter;
        }
        
        // デフォルトフィルタ以外が選択されているが、保存アダプターが
        // 使える場合は処理しない
        final ModelTypeManager modelTypeManager
            = parent.getContext().getModelTypeManager();
        final ModelIO io = modelTypeManager.getSaver(path);
        if (io != null) {
            return null;
        }
        
        // 拡張可能フィルタを探す
        ZTEType defaultType = null;
        // The loop does not stop at a match, so if several types are ZTEType the last one listed
        // wins. If none is found, IllegalStateException is thrown.
        for (final ModelType t : modelTypeManager.listModelTypes()) {
            if (t instanceof ZTEType) {
                defaultType = (ZTEType) t;
            }
        }
        if (defaultType == null) {
            throw new IllegalStateException();
        }
        return defaultType.getLocalFilter();
    }

    /**
     * Only the bare name and ".zte" go to replaceExt, and the result is placed back under the
     * original parent directory.
     */
    private static File replaceZipExt(final String path) {
        final File file = new File(path);
        final String newfilename = TreeNodeDataManager.replaceExt(
                    file.getName(), ".zte");
        return new File(file.getParentFile(), newfilename);
    }

    @Override
    public void actionPerformed(final ActionEvent event) {
        // The boolean result is ignored. IOException is shown on the event dispatch thread, while
        // failures inside the task are reported by SaveTask itself.
        try {
            save(parent, context);
        } catch (final IOException e) {
            ExceptionDialog.showDialogOnEventDispatchThread(e);
        }
    }

}
