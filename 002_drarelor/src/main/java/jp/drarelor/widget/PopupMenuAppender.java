/*
 * Mouse listener that builds a fresh edit popup on each popup trigger and shows it at the mouse
 * position on the text component given to the constructor. Each entry calls that component's own
 * cut, copy, paste or selectAll, and entries are enabled from the selection and editability read
 * just before the menu is built.
 */
package jp.drarelor.widget;

import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.AbstractAction;
import javax.swing.JPopupMenu;
import javax.swing.text.JTextComponent;

/**
 * テキスト部品に切り取り・コピー・貼り付け・すべて選択のポップアップメニューを付けます.
 * 使い方: textField.addMouseListener(new PopupMenuAppender(textField));
 */
public class PopupMenuAppender extends MouseAdapter {

    private JTextComponent text;

    public PopupMenuAppender(JTextComponent text) {
        this.text = text;
    }

    /**
     * Both press and release are forwarded because platforms differ in which of the two reports
     * isPopupTrigger; showPopup ignores the event that does not.
     */
    public void mousePressed(MouseEvent e) {
        showPopup(e);
    }

    public void mouseReleased(MouseEvent e) {
        showPopup(e);
    }

    private void showPopup(MouseEvent e) {
        // A disabled component gets no menu at all.
        if (!e.isPopupTrigger() || !text.isEnabled()) {
            return;
        }
        text.requestFocusInWindow();
        // Equal start and end is a bare caret, for example start 3 and end 3 gives false, which
        // disables cut and copy.
        boolean selected = text.getSelectionStart() != text.getSelectionEnd();
        boolean editable = text.isEditable();
        // A new menu per trigger keeps the enabled flags matching the current state; Select All is
        // never disabled.
        JPopupMenu menu = new JPopupMenu();
        menu.add(new AbstractAction("切り取り") {
            public void actionPerformed(ActionEvent ev) {
                text.cut();
            }
        }).setEnabled(selected && editable);
        menu.add(new AbstractAction("コピー") {
            public void actionPerformed(ActionEvent ev) {
                text.copy();
            }
        }).setEnabled(selected);
        menu.add(new AbstractAction("貼り付け") {
            public void actionPerformed(ActionEvent ev) {
                text.paste();
            }
        }).setEnabled(editable);
        menu.addSeparator();
        menu.add(new AbstractAction("すべて選択") {
            public void actionPerformed(ActionEvent ev) {
                text.selectAll();
            }
        });
        menu.show(text, e.getX(), e.getY());
    }
}
