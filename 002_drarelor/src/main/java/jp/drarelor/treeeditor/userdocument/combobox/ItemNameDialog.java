/*
 * Modal dialog that asks for one item name; ComboBoxItemDialog shows it when adding or editing a
 * choice. The constructor puts the given text into the field. showDialog builds the layout, blocks
 * while the dialog is visible, and returns the field's text if OK hid it, or null otherwise.
 */
package jp.drarelor.treeeditor.userdocument.combobox;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;

/**
 * アイテム名入力用ダイアログ
 *
 */
public class ItemNameDialog extends JDialog {

    private static final long serialVersionUID = 0x0001L;

    private JDialog frame;
    private JTextField nameField;
    /**
     * Checked after the modal call returns; only OKAction clears it.
     */
    private boolean canceled;

    public ItemNameDialog(JDialog ownerFrame, String text) {
        super(ownerFrame, "アイテム名の設定", true);

        this.frame = ownerFrame;

        this.nameField = new JTextField(text);
        this.canceled = false;
    }

    /**
     * ダイアログを表示する。
     *
     * @return 編集された項目
     */
    public String showDialog() {
        JPanel c = new JPanel(new BorderLayout(4, 4));
        c.setBorder(new EmptyBorder( 4, 4, 4, 4 ));

        // アイテム名のラベルを追加する
        c.add(new JLabel("アイテム名を指定してください"), BorderLayout.NORTH);

        // アイテム名を編集するコンポーネントを中央に配置する
        c.add(this.nameField, BorderLayout.CENTER);

        // 最下段ボタン
        JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttonPanel.add(new JButton(new OKAction()));
        buttonPanel.add(new JButton(new CancelAction()));
        c.add(buttonPanel, BorderLayout.SOUTH);
        
        Container pane = getContentPane();
        pane.setLayout(new BorderLayout());
        pane.add(c, BorderLayout.CENTER);

        pack();

        // ダイアログのサイズが小さい場合には拡大する
        Dimension size = getSize();
        // Width is raised to at least 500 pixels while the height stays; a packed size of 260x120
        // becomes 500x120.
        setSize(
                Math.max(size.width, 500),
                size.height);

        setLocationRelativeTo(this.frame);

        // Preset so that closing the window without pressing OK, such as with the title-bar close
        // button, counts as a cancel.
        this.canceled = true;
        // The dialog is modal, so this call blocks until one of the actions or a window close
        // hides it.
        setVisible(true);

        if (this.canceled) {
            return null;
        }

        // The text is returned as typed, with no trimming, so an empty field gives an empty
        // string, not null.
        return this.nameField.getText();
    }

    private class OKAction extends AbstractAction {

        private static final long serialVersionUID = 0x0001L;

        public OKAction() {
            super("OK");
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            if (e == null) {
                throw new IllegalArgumentException();
            }

            // Clearing the flag before hiding lets showDialog, which resumes when the dialog is
            // hidden, return the text.
            ItemNameDialog.this.canceled = false;
            ItemNameDialog.this.setVisible(false);
        }

    }

    private class CancelAction extends AbstractAction {

        private static final long serialVersionUID = 0x0001L;

        public CancelAction() {
            super("キャンセル");
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            if (e == null) {
                throw new IllegalArgumentException();
            }

            // Hiding returns control to showDialog, which then returns null, so the caller adds or
            // changes nothing.
            ItemNameDialog.this.canceled = true;
            ItemNameDialog.this.setVisible(false);
        }

    }

}
