/*
 * Divides the focused node's rich text at the caret by running a DivideHTMLContentOp in SIBLING
 * mode. The checks match the child variant: a focused node, its panel, and a RichEditor as
 * content. isDividable must also accept SIBLING mode. Each failed check returns quietly.
 */
package jp.drarelor.treeeditor.action;

import java.awt.event.ActionEvent;

import javax.swing.JComponent;

import jp.drarelor.treeeditor.ITreeEditorPanel;
import jp.drarelor.treeeditor.ITreeNodePanel;
import jp.drarelor.treeeditor.TreeEditorActionListener;
import jp.drarelor.treeeditor.TreeNode;
import jp.drarelor.treeeditor.userdocument.richeditor.DivideHTMLContentOp;
import jp.drarelor.treeeditor.userdocument.richeditor.RichEditor;

public class DivideSiblingActionListener extends TreeEditorActionListener {

    @Override
    public void actionPerformed(ActionEvent e) {
        ITreeEditorPanel editPanel = parent.getITreeEditorPanel();
        TreeNode focusedNode = editPanel.getFocusedNode();

        if (focusedNode == null) {
            return;
        }

        ITreeNodePanel focusedPanel = editPanel.getPanel(focusedNode);

        if (focusedPanel == null) {
            return;
        }

        JComponent comp = focusedPanel.getContentComponent();

        if (comp == null) {
            return;
        }

        if (!(comp instanceof RichEditor)) {
            return;
        }

        RichEditor textArea = (RichEditor) comp;
        // Only this mode value differs from DivideChildActionListener, so both isDividable and the
        // op are checked and run for SIBLING.
        DivideHTMLContentOp.Mode mode = DivideHTMLContentOp.Mode.SIBLING;

        if (!DivideHTMLContentOp.isDividable(
                editPanel.getModel(), focusedNode, mode)) {
            return;
        }

        // The op receives the full current text and the RichEditor caret position, read when the
        // action fires.
        parent.getContext().execute(
                new DivideHTMLContentOp(context,
                editPanel,
                focusedNode, mode, textArea.getText(), textArea.getRichEditorCaretPosition()));
    }
}
