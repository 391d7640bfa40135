/*
 * Static helpers for common dialogs: warning and error messages, exception reports and file
 * choosers. The message and exception helpers check whether they run on the Swing event thread; if
 * not, they post the work with invokeLater and return at once. An exception report uses
 * ExceptionDialog when no message text is given, and DetailMessageDialog with the stack trace as
 * detail otherwise. All the file-open overloads lead into one showOpenMultiFileDialog that sets up
 * a JFileChooser and returns the chosen files, or null.
 */
package jp.drarelor.widget;

import java.awt.Component;
import java.awt.Frame;
import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.filechooser.FileFilter;

import jp.drarelor.tarp.desktop.ui.ExceptionDialog;

/**
 * ダイアログ表示用ユーティリティ
 */
public class DialogUtils {

    /**
     * The private constructor keeps callers to the static members.
     */
    private DialogUtils() {}

    public static void showWarningMessageDialog( String message ) {
        showWarningMessageDialog( null, message );
    }

    /**
     * On the event thread, the modal JOptionPane blocks until the user dismisses it. From any
     * other thread, the call returns before the dialog appears.
     */
    public static void showWarningMessageDialog( final Component parentCompoent, final String message ) {
        if( SwingUtilities.isEventDispatchThread() ) {
            JOptionPane.showMessageDialog(
                    parentCompoent, new JLabel(message), "警告", JOptionPane.WARNING_MESSAGE );
        } else {
            SwingUtilities.invokeLater( new Runnable() {
                public void run() {
                    JOptionPane.showMessageDialog(
                            parentCompoent, new JLabel(message), "警告", JOptionPane.WARNING_MESSAGE );
                }
            });
        }
    }

    public static void showErrorMessageDialog( String message ) {
        showErrorMessageDialog( null, message );
    }

    /**
     * Follows the same threading rules as the warning variant, with an error icon and an error
     * title.
     */
    public static void showErrorMessageDialog( final Component parentComponent, final String message ) {
        if( SwingUtilities.isEventDispatchThread() ) {
            JOptionPane.showMessageDialog(
                    parentComponent, new JLabel(message), "エラー", JOptionPane.ERROR_MESSAGE );
        } else {
            SwingUtilities.invokeLater( new Runnable() {
                public void run() {
                    JOptionPane.showMessageDialog(
                            parentComponent, new JLabel(message), "エラー", JOptionPane.ERROR_MESSAGE );
                }
            });
        }
    }

    /**
     * These overloads pass null for whichever of the parent or message is missing. A null message
     * later becomes empty and selects ExceptionDialog.
     */
    public static void showExceptionDialog( Throwable e ) {
        showExceptionDialog( (Component)null, (String)null, e );
    }

    public static void showExceptionDialog( String message, Throwable e ) {
        showExceptionDialog( (Component)null, message, e );
    }

    public static void showExceptionDialog( Component parentComponent, Throwable e ) {
        showExceptionDialog( parentComponent, (String)null, e );
    }

    /**
     * This can be called straight from a background thread's catch block; the dialog then opens
     * later on the event thread.
     */
    public static void showExceptionDialog( final Component parentComponent, final String message, final Throwable e ) {
        if( SwingUtilities.isEventDispatchThread() ) {
            showExceptionDialogImpl( parentComponent, message, e );
        } else {
            SwingUtilities.invokeLater( new Runnable() {
                public void run() {
                    showExceptionDialogImpl( parentComponent, message, e );
                }
            });
        }
    }

    private static void showExceptionDialogImpl( Component parentComponent, String message, Throwable e ) {

        // Null and empty messages are treated alike, and both take the ExceptionDialog path.
        if( message == null ) {
            message = "";
        }

        if( message.isEmpty() ) {
            Frame frame = null;
            if( parentComponent != null ) {
                // ExceptionDialog takes a Frame owner, so the component's frame is looked up; with
                // no parent component, the owner is null.
                frame = JOptionPane.getFrameForComponent(parentComponent);
            }
            ExceptionDialog dialog = new ExceptionDialog( frame, e );
            // The message is always the empty string here, because this branch runs only for an
            // empty message.
            dialog.setMessage( message );
            dialog.showMessage();
            // Disposes the dialog after showMessage to release its window resources.
            dialog.dispose();
        } else {
            // A non-empty message is shown as the main text, with the stack trace as collapsible
            // detail.
            DetailMessageDialog.showMessageDialog(parentComponent, "エラー", message, JOptionPane.ERROR_MESSAGE, e);
        }
    }

    public static File showOpenFileDialog( Component parentComponent, File currentDirectory, final String[] exts, final String description ) {
        // A single-file chooser with no file preselected.
        return showOpenFileDialog( parentComponent, currentDirectory, (File)null, exts, description );
    }

    public static File showOpenFileDialog( Component parentComponent, File currentDirectory, File selectedFile, final String[] exts, final String description ) {
        // Each extension is matched with endsWith against the lower-cased file name. Extensions
        // must therefore be lower case and include any dot: ".txt" matches "Notes.TXT", while
        // ".TXT" matches nothing. With null or empty exts no filter is built.
        final FileFilter fileFilter = (exts != null && exts.length > 0 )
            ? new FileFilter() {
                @Override
                public String getDescription() {
                    return description;
                }

                @Override
                public boolean accept( File f ) {
                    // Directories always pass, so the user can still open folders to navigate.
                    if( f.isDirectory() ) return true;
                    if( exts == null || exts.length == 0 ) return true;
                    for( int i = 0; i < exts.length; ++i ) {
                        if( f.getName().toLowerCase().endsWith( exts[i] ) ) {
                            return true;
                        }
                    }
                    return false;
                }
            }
            : null;
        // Both branches keep the accept-all filter; the custom filter, when there is one, is also
        // made the current filter.
        if( fileFilter == null ) {
        return showOpenFileDialog(
                parentComponent,
                currentDirectory,
                selectedFile,
                new FileFilter[0],
                null,
                true
                );
        } else {
            return showOpenFileDialog(
                    parentComponent,
                    currentDirectory,
                    selectedFile,
                    new FileFilter[]{ fileFilter },
                    fileFilter,
                    true
                    );
        }
    }

    public static File showOpenFileDialog(
            Component parentComponent,
            File currentDirectory,
            FileFilter[] fileFilters,
            FileFilter defaultFilter,
            boolean acceptAllFileFilter ) {
        return showOpenFileDialog(
                parentComponent,
                currentDirectory,
                (File)null,
                fileFilters,
                defaultFilter,
                acceptAllFileFilter
        );
    }

    /**
     * Runs the chooser in single-selection mode and reduces the result to its first file. A null
     * result covers both cancel and an approved dialog with nothing selected.
     */
    public static File showOpenFileDialog(
            Component parentComponent,
            File currentDirectory,
            File selectedFile,
            FileFilter[] fileFilters,
            FileFilter defaultFilter,
            boolean acceptAllFileFilter ) {

        File[] selectedFiles = null;
        if( selectedFile != null ) {
            selectedFiles = new File[]{ selectedFile };
        }

        File[] files = showOpenMultiFileDialog(
                parentComponent,
                currentDirectory,
                selectedFiles,
                fileFilters,
                defaultFilter,
                acceptAllFileFilter,
                false );

        if( files == null ) return null;
        if( files.length == 0 ) return null;
        return files[0];
    }

    public static File[] showOpenMultiFileDialog(
            Component parentComponent,
            File currentDirectory,
            FileFilter[] fileFilters,
            FileFilter defaultFilter,
            boolean acceptAllFileFilter ) {
        // Multi-selection with no files preselected.
        return showOpenMultiFileDialog(
                parentComponent,
                currentDirectory,
                (File[])null,
                fileFilters,
                defaultFilter,
                acceptAllFileFilter,
                true );
    }


    public static File[] showOpenMultiFileDialog(
            Component parentComponent,
            File currentDirectory,
            File[] selectedFiles,
            FileFilter[] fileFilters,
            FileFilter defaultFilter,
            boolean acceptAllFileFilter ) {
            // Same as the full overload with multi-selection turned on.
            return showOpenMultiFileDialog(
                    parentComponent,
                    currentDirectory,
                    selectedFiles,
                    fileFilters,
                    defaultFilter,
                    acceptAllFileFilter,
                    true );
    }

    public static File[] showOpenMultiFileDialog(
            Component parentComponent,
            File currentDirectory,
            FileFilter[] fileFilters,
            FileFilter defaultFilter,
            boolean acceptAllFileFilter,
            boolean multiSelection ) {
        // Passes no preselected files and leaves the selection mode to the caller.
        return showOpenMultiFileDialog(
                parentComponent,
                currentDirectory,
                (File[])null,
                fileFilters,
                defaultFilter,
                acceptAllFileFilter,
                multiSelection );
    }

    public static File[] showOpenMultiFileDialog(
            Component parentComponent,
            File currentDirectory,
            File[] selectedFiles,
            FileFilter[] fileFilters,
            FileFilter defaultFilter,
            boolean acceptAllFileFilter,
            boolean multiSelection ) {

        JFileChooser chooser = new JFileChooser();
        chooser.setMultiSelectionEnabled( multiSelection );

        // A null currentDirectory is passed straight to JFileChooser, which then uses the user's
        // default directory.
        chooser.setCurrentDirectory( currentDirectory );
        if( selectedFiles != null ) {
            chooser.setSelectedFiles( selectedFiles );
        }

        // fileFilters must not be null, because it is iterated directly, but it may be empty. The
        // default filter is applied after all filters are added, so it ends up as the selected
        // filter.
        for( int i = 0; i < fileFilters.length; ++i ) {
            chooser.addChoosableFileFilter( fileFilters[i] );
        }
        chooser.setAcceptAllFileFilterUsed( acceptAllFileFilter );
        if( defaultFilter != null ) {
            chooser.setFileFilter( defaultFilter );
        }

        // showOpenDialog blocks until the user approves or cancels; any result other than approve
        // gives null.
        if( chooser.showOpenDialog( parentComponent ) == JFileChooser.APPROVE_OPTION ) {
            if( multiSelection ) {
                return chooser.getSelectedFiles();
            } else {
                // In single-selection mode an approved dialog can still report no file, and then
                // null is returned.
                if( chooser.getSelectedFile() != null ) {
                    return new File[]{ chooser.getSelectedFile() };
                }
            }
        }
        return null;
    }
}
