/*
 * Modal dialog for editing a list of strings, used for combo-box choices. The constructor copies
 * the given items into a list model. showDialog builds the layout, blocks while the dialog is
 * visible, and then reads the model back. The add, edit and remove actions change only that model,
 * and add and edit ask for a name through ItemNameDialog. OK and Cancel set the canceled flag and
 * hide the dialog, which ends the blocking call.
 */
package jp.drarelor.treeeditor.userdocument.combobox;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.border.EmptyBorder;

/**
 * コンボボックスアイテムの設定用ダイアログ
 *
 */
public class ComboBoxItemDialog extends JDialog {

    private static final long serialVersionUID = 0x0001L;

    private JFrame frame;
    private DefaultListModel listModel;
    /**
     * Read by showDialog after the modal call returns; true means the edits are discarded and null
     * is returned.
     */
    private boolean canceled;

    public ComboBoxItemDialog(JFrame ownerFrame, List<String> items) {
        super(ownerFrame, "選択肢の編集", true);

        this.frame = ownerFrame;

        this.listModel = new DefaultListModel();
        this.canceled = false;

        for (String item : items) {
            this.listModel.addElement(item);
        }
    }

    /**
     * ダイアログを表示する。
     *
     * @return 編集された項目
     */
    public List<String> showDialog() {
        // The list view is handed to the edit and remove actions, which act on its selected row;
        // all three item actions write to the shared listModel, which the view displays.
        JList list = new JList(this.listModel);

        JPanel c = new JPanel(new BorderLayout(4, 4));
        c.setBorder(new EmptyBorder( 4, 4, 4, 4 ));

        // 項目編集ボタン
        JPanel editPanel = new JPanel(new FlowLayout());
        editPanel.add(new JButton(new AddAction()));
        editPanel.add(new JButton(new EditAction(list)));
        editPanel.add(new JButton(new RemoveAction(list)));
        c.add(editPanel, BorderLayout.NORTH);

        // リスト編集部をスクロールビューに配置する
        JScrollPane content = new JScrollPane(list);
        c.add(content, BorderLayout.CENTER);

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
        // Width is raised to at least 500 pixels and the height is kept; for example a packed size
        // of 320x200 becomes 500x200.
        setSize(
                Math.max(size.width, 500),
                size.height);

        setLocationRelativeTo(this.frame);

        // Preset to canceled so that closing the window any way other than OK, such as with the
        // title-bar close button, makes showDialog return null.
        this.canceled = true;

        // The dialog is modal, so this call blocks until OKAction, CancelAction or a window close
        // hides it.
        setVisible(true);

        if (this.canceled) {
            return null;
        }

        // A new list is returned in model order, each element converted with toString; an empty
        // model gives an empty list, not null.
        List<String> r = new ArrayList<String>();

        for (int i=0; i<this.listModel.getSize(); i++) {
            r.add(this.listModel.getElementAt(i).toString());
        }

        return r;
    }

    /**
     * 項目の追加
     */
    private class AddAction extends AbstractAction {

        private static final long serialVersionUID = 0x0001L;

        public AddAction() {
            super("追加...");
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            if (e == null) {
                throw new IllegalArgumentException();
            }

            // A null result means the name dialog was canceled and nothing is added; an empty name
            // is still appended at the end.
            ItemNameDialog dlg = new ItemNameDialog(ComboBoxItemDialog.this, "新規選択肢");
            String r = dlg.showDialog();
            if (r == null) {
                return;
            }

            ComboBoxItemDialog.this.listModel.addElement(r);
        }

    }

    /**
     * 項目の編集
     */
    private class EditAction extends AbstractAction {

        private static final long serialVersionUID = 0x0001L;

        private JList list;

        public EditAction(JList list) {
            super("編集...");

            if (list == null) {
                throw new IllegalArgumentException();
            }

            this.list = list;
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            if (e == null) {
                throw new IllegalArgumentException();
            }

            // Nothing happens when no row is selected; the same holds for RemoveAction.
            Object value = this.list.getSelectedValue();
            if (value == null) {
                return;
            }

            ItemNameDialog dlg = new ItemNameDialog(ComboBoxItemDialog.this, value.toString());
            String newValue = dlg.showDialog();
            if (newValue == null) {
                return;
            }

            // The entry is replaced in place by taking its index, removing it and inserting the
            // new name there. indexOf and removeElement both use the first equal element, so for
            // [a, b, a] with the last a selected, the first a is replaced.
            int index = ComboBoxItemDialog.this.listModel.indexOf(value);
            ComboBoxItemDialog.this.listModel.removeElement(value);
            ComboBoxItemDialog.this.listModel.add(index, newValue);
        }

    }

    /**
     * 項目の削除。
     */
    private class RemoveAction extends AbstractAction {

        private static final long serialVersionUID = 0x0001L;

        private JList list;

        public RemoveAction(JList list) {
            super("削除");

            if (list == null) {
                throw new IllegalArgumentException();
            }

            this.list = list;
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            if (e == null) {
                throw new IllegalArgumentException();
            }

            Object value = this.list.getSelectedValue();
            if (value == null) {
                return;
            }

            // removeElement drops the first element equal to the selected value.
            ComboBoxItemDialog.this.listModel.removeElement(value);
        }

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

            // Cleared before hiding so that showDialog, which resumes when the dialog is hidden,
            // returns the edited list.
            ComboBoxItemDialog.this.canceled = false;
            ComboBoxItemDialog.this.setVisible(false);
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

            // Hiding returns control to showDialog, which then returns null and leaves the
            // caller's list untouched.
            ComboBoxItemDialog.this.canceled = true;
            ComboBoxItemDialog.this.setVisible(false);
        }

    }

}
