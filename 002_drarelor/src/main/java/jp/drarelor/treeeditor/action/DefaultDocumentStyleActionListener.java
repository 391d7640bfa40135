package jp.drarelor.treeeditor.action;

import java.awt.event.ActionEvent;

import javax.swing.JOptionPane;

import jp.drarelor.treeeditor.TreeEditorActionListener;

/**
 * 文書スタイルを既定値登録するアクションリスナ。
 *
 */
public class DefaultDocumentStyleActionListener extends TreeEditorActionListener {

    public DefaultDocumentStyleActionListener() {
        super();
    }

    @Override
    public void actionPerformed(ActionEvent ev) {
        // A null event is rejected, even though the event is otherwise unused.
        if (ev == null) {
            throw new IllegalArgumentException();
        }

        // A copy of the current style is stored, and the config is saved before the confirmation
        // dialog appears.
        context.getConfig().setDefaultDocumentStyle(parent.getModel().getStyle().copy());
        context.saveConfig();
        JOptionPane.showMessageDialog(
                parent, "既定のドキュメントスタイルに設定しました。");
    }
}
