/*
 * Adapts a TaskStatus into a ModelStatus. Progress calls pass straight through to the wrapped
 * status, while warning and info messages are collected into two separate lists. After the work,
 * showResultDialog shows the collected warnings and then the infos as dialogs owned by a frame.
 * Nothing clears the lists, so a second call shows the same messages again along with any new
 * ones.
 */
package jp.drarelor.treeeditor.action;

import java.util.ArrayList;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import jp.drarelor.tarp.desktop.ui.TaskStatus;
import jp.drarelor.treeeditor.TreeEditorFrame;
import jp.drarelor.treeeditor.io.ModelStatus;

/**
 * タスクの進行状況を通知し、警告や情報メッセージを蓄積して処理結果として表示します。
 */
public class DefaultModelStatus implements ModelStatus {

    private TaskStatus taskStatus;
    private MessageList warnings;
    private MessageList infos;

    /**
     * コンストラクタ。
     * @param taskStatus タスク進行状況を通知するステータスオブジェクト。
     * @throws IllegalArgumentException パラメータ taskStatus に null を指定した場合。
     */
    public DefaultModelStatus(TaskStatus taskStatus) {
        if (taskStatus == null) {
            throw new IllegalArgumentException();
        }

        this.taskStatus = taskStatus;
        this.warnings = new MessageList();
        this.infos = new MessageList();
    }

    /**
     * 操作対象のTreeEditorFrameをオーナとし、処理結果通知ダイアログを表示します。
     * @param ownerFrame ダイアログのオーナ
     */
    public void showResultDialog(TreeEditorFrame ownerFrame) {
        if (ownerFrame == null) {
            throw new IllegalArgumentException();
        }

        
        MessageTask task = new MessageTask(ownerFrame);

        // Dialogs must open on the Swing event thread. From any other thread the task is queued,
        // and this method returns before the dialogs are shown.
        if (SwingUtilities.isEventDispatchThread()) {
            task.run();
        } else {
            SwingUtilities.invokeLater(task);
        }

    }

    @Override
    public void begin(String name, int max, boolean indeterminate) {
        taskStatus.begin(name, max, indeterminate);
    }

    @Override
    public void progress() {
        taskStatus.progress();
    }

    @Override
    public void end() {
        taskStatus.end();
    }

    @Override
    public TaskStatus[] beginSubTask(String name, int num) {
        // Only the name is checked here; num is passed on unchecked.
        if (name == null) {
            throw new IllegalArgumentException();
        }

        return taskStatus.beginSubTask(name, num);
    }

    @Override
    public void warning(String message) {
        if (message == null) {
            throw new IllegalArgumentException();
        }

        warnings.add(message);
    }

    @Override
    public void info(String message) {
        if (message == null) {
            throw new IllegalArgumentException();
        }

        infos.add(message);
    }

    // 警告・情報メッセージのダイアログを順に表示する
    private class MessageTask implements Runnable {

        private TreeEditorFrame frame;

        private MessageTask(TreeEditorFrame frame) {
            this.frame = frame;
        }

        @Override
        public void run() {

            // Warnings come before infos, and each non-empty list opens its own modal dialog. With
            // both present, the info dialog appears only after the warning dialog is closed.
            warnings.showResultDialog(frame, "警告メッセージが通知されました:", JOptionPane.WARNING_MESSAGE);
            infos.showResultDialog(frame, "メッセージが通知されました:", JOptionPane.INFORMATION_MESSAGE);
        }
    }

    /**
     * Keeps messages in the order they were added, duplicates included.
     */
    private class MessageList {

        private ArrayList<String> messages;

        public MessageList() {
            messages = new ArrayList<String>();
        }

        public void showResultDialog(TreeEditorFrame ownerFrame, String title, int messageType) {
            if (ownerFrame == null || title == null) {
                throw new IllegalArgumentException();
            }

            
            // An empty list shows no dialog at all, so a run with no messages of this kind stays
            // silent.
            if (messages.size() == 0) {
                return;
            }

            // Builds the title line followed by one line per message, each prefixed with an
            // asterisk. For warnings A and B the text is the title, then "* A", then "* B", each
            // on its own line.
            StringBuffer buf = new StringBuffer();
            buf.append(title);
            buf.append("\n");

            for (String message : messages) {
                buf.append("* ");
                buf.append(message);
                buf.append("\n");
            }

            JOptionPane.showMessageDialog(
                    ownerFrame,
                    buf,
                    "処理結果",
                    messageType);
        }

        public void add(String message) {
            if (message == null) {
                throw new IllegalArgumentException();
            }

            messages.add(message);
        }
    }
}
