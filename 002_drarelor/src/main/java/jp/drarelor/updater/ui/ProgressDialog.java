/*
 * A fixed-size progress dialog that the user cannot close, with a message line, a note line and a
 * progress bar stacked vertically. Most setters can be called from any thread: on the event
 * dispatch thread they act at once, otherwise they queue the change with invokeLater. setProgress
 * keeps the last requested value in progressValue under the dialog's lock, so repeated equal
 * values are not posted again.
 */
package jp.drarelor.updater.ui;

import java.awt.Container;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;

/**
 * プログレスダイアログ。
 * <p>処理進捗ダイアログ。
 */
public class ProgressDialog extends JDialog {
    
    private JLabel messageLabel;
    private JLabel noteLabel;
    private JProgressBar progressBar;
    
    /**
     * Last value requested through setProgress or setMinimum. It starts at -1, so a first
     * setProgress(-1) is skipped as unchanged.
     */
    private int progressValue = -1;
    
    /** Creates new ProgressDialog */
    public ProgressDialog(Frame frame, String title, String caption) {
        super(frame, true);
        init(title, caption);
    }
    
    /** Creates new ProgressDialog */
    public ProgressDialog(Dialog dialog, String title, String caption) {
        super(dialog, true);
        init(title, caption);
    }
    
    private void init(String title, String caption) {
        setTitle(title);
        initContentPane(getContentPane());
        setMessage(caption);
        // pack must run before getSize so the width check below sees the packed size.
        pack();
        
        // 指定されたキャプションの長さが短い場合、サイズを調整する。
        Dimension size = getSize();
        // This enforces a minimum width of 200. A packed width of 150 becomes 200, while 320 is
        // kept.
        setSize(Math.max(200, size.width), size.height);
        setModalityType(ModalityType.DOCUMENT_MODAL);
        setResizable(false);
        // ユーザーによるクローズ操作をさせない。
        setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
    }
    
    private void initContentPane(Container c) {
        
        // All components share column 1. Rows 1 to 3 have weighty 0, so any extra height goes to
        // the row 4 filler.
        c.setLayout(new GridBagLayout());
        
        {
            // The label starts as a space rather than empty, for the same layout reason as in
            // setMessageImpl.
            messageLabel = new JLabel(" ");
            GridBagConstraints gc = new GridBagConstraints();
            gc.gridx = 1;
            gc.gridy = 1;
            gc.weightx = 1.0;
            gc.weighty = 0.0;
            gc.fill = GridBagConstraints.HORIZONTAL;
            gc.insets = new Insets(5, 10, 2, 10);
            c.add(messageLabel,gc);
        }
        {
            // Unlike messageLabel, the note starts empty.
            noteLabel = new JLabel("");
            GridBagConstraints gc = new GridBagConstraints();
            gc.gridx = 1;
            gc.gridy = 2;
            gc.weightx = 1.0;
            gc.weighty = 0.0;
            gc.fill = GridBagConstraints.HORIZONTAL;
            gc.insets = new Insets(2, 10, 5, 10);
            c.add(noteLabel,gc);
        }
        {
            progressBar = new JProgressBar();
            GridBagConstraints gc = new GridBagConstraints();
            gc.gridx = 1;
            gc.gridy = 3;
            gc.weightx = 1.0;
            gc.weighty = 0.0;
            gc.fill = GridBagConstraints.HORIZONTAL;
            gc.insets = new Insets(5, 10, 5, 10);
            c.add(progressBar,gc);
        }
        {
            // This empty panel takes weighty 1.0 and absorbs spare vertical space, keeping the
            // labels and bar packed at the top.
            JPanel bottomDummy = new JPanel();
            GridBagConstraints gc = new GridBagConstraints();
            gc.gridx = 1;
            gc.gridy = 4;
            gc.weightx = 1.0;
            gc.weighty = 1.0;
            gc.fill = GridBagConstraints.BOTH;
            c.add(bottomDummy,gc);
        }
    }
    
    /**
     * Direct call on the event dispatch thread, otherwise deferred. A call from another thread
     * returns before the label changes.
     */
    public void setMessage(final String message) {
        if (SwingUtilities.isEventDispatchThread()) {
            setMessageImpl(message);
        } else {
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    setMessageImpl(message);
                }
            });
        }
    }
    
    private void setMessageImpl(String message) {
        if (message == null || message.isEmpty()) {
            // 最小限の文字を表示させないとプログレスバーの位置が変動するのでスペースを挿入。
            message = " ";
        }
        messageLabel.setText(message);
    }

    public void setNote(final String message) {
        if (SwingUtilities.isEventDispatchThread()) {
            setNoteImpl(message);
        } else {
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    setNoteImpl(message);
                }
            });
        }
    }
    
    private void setNoteImpl(String message) {
        if (message == null || message.isEmpty()) {
            message = "";
        }
        noteLabel.setText(message);
    }
    
    /**
     * This reads the bar directly without going through the event queue. A setMaximum queued from
     * another thread may not have been applied yet.
     */
    public int getMaximun() {
        return progressBar.getMaximum();
    }
    
    public void setMaximum(final int n) {
        if (SwingUtilities.isEventDispatchThread()) {
            progressBar.setMaximum(n);
        } else {
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    progressBar.setMaximum(n);
                }
            });
        }
    }
    
    /**
     * Besides the bar's minimum, this resets progressValue to n. A later setProgress(n) is then
     * treated as unchanged and skipped.
     */
    public void setMinimum(final int n) {
        if (SwingUtilities.isEventDispatchThread()) {
            progressBar.setMinimum(n);
            
            synchronized (this) {
                // 更新の要/否の最低値の変更時にも、状態を同期する。
                progressValue = n;
            }
        } else {
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    progressBar.setMinimum(n);

                    synchronized (this) {
                        // 更新の要/否の最低値の変更時にも、状態を同期する。
                        progressValue = n;
                    }
                }
            });
        }
    }
    
    /**
     * Unlike setMinimum, this leaves progressValue untouched.
     */
    public void setProgressRange(final int min, final int max) {
        if (SwingUtilities.isEventDispatchThread()) {
            progressBar.setMinimum(min);
            progressBar.setMaximum(max);
        } else {
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    progressBar.setMinimum(min);
                    progressBar.setMaximum(max);
                }
            });
        }
    }
    
    public void setIndeterminate(final boolean indeterminate) {
        if (SwingUtilities.isEventDispatchThread()) {
            progressBar.setIndeterminate(indeterminate);
        } else {
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    progressBar.setIndeterminate(indeterminate);
                }
            });
        }
    }
    
    /**
     * This runs on the caller's thread with no event-queue hand-off. validate re-lays out the
     * content so the rows close up or reopen.
     */
    public void setVisibleProgressBar(boolean visible) {
        progressBar.setVisible(visible);
        validate();
    }
    
    /**
     * The check and the store happen under one lock, so only a changed value reaches the bar.
     * Calling setProgress(5) twice posts one update.
     */
    public void setProgress(final int n) {
        synchronized(this) {
            if (progressValue == n) {
                return;
            }
            
            progressValue = n;
        }
        
        if (SwingUtilities.isEventDispatchThread()) {
            progressBar.setValue(n);
        } else {
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    progressBar.setValue(n);
                }
            });
        }
    }
}
