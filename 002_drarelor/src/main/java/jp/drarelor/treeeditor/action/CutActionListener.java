/*
 * Cuts either text or whole nodes. If the focused node's content, or its focused metadata column,
 * is a text component with selected text, only that text is cut. Otherwise the selected root nodes
 * are copied into a fresh DataStore and stored as the context's copy buffer. They are then deleted
 * through DeleteActionListener.deleteSelectedNodes. An empty node selection clears the copy buffer
 * instead.
 */
package jp.drarelor.treeeditor.action;

import java.awt.event.ActionEvent;
import java.io.IOException;

import javax.swing.JComponent;
import javax.swing.text.JTextComponent;

import jp.drarelor.tarp.desktop.ui.ExceptionDialog;
import jp.drarelor.tarp.desktop.ui.NullTaskStatus;
import jp.drarelor.treeeditor.DataStore;
import jp.drarelor.treeeditor.DefaultDataStore;
import jp.drarelor.treeeditor.ITreeEditorPanel;
import jp.drarelor.treeeditor.ITreeNodePanel;
import jp.drarelor.treeeditor.TreeEditorActionListener;
import jp.drarelor.treeeditor.TreeEditorPanel;
import jp.drarelor.treeeditor.TreeNode;
import jp.drarelor.treeeditor.TreeNodeUtil;

public class CutActionListener extends TreeEditorActionListener {

    @Override
    public void actionPerformed(ActionEvent e) {
        ITreeEditorPanel editPanel = parent.getITreeEditorPanel();
        TreeNode focusedNode = editPanel.getFocusedNode();

        if (focusedNode == null) {
            return;
        }

        ITreeNodePanel nodePanel = editPanel.getPanel(focusedNode);

        if (nodePanel == null) {
            return;
        }

        JComponent component = nodePanel.getContentComponent();
        int metadataIndex = nodePanel.getFocusedColumnIndex();

        // A non-negative column index means a metadata field has focus, so that field replaces the
        // content component as the text to cut.
        if (metadataIndex >= 0) {
            component = nodePanel.getMetadataComponent(metadataIndex);
        }

        if (component instanceof JTextComponent) {
            JTextComponent textArea = (JTextComponent) component;

            // When no text is selected, the action falls through to cutting whole nodes instead of
            // doing nothing.
            if (textArea.getSelectedText() != null) {
                textArea.cut();
                return;
            }
        }

        TreeNode[] nodes = editPanel.getSelectedNodes(TreeEditorPanel.SELECTED_ROOT_ONLY);

        // Null and empty selections both clear the copy buffer and delete nothing.
        if (nodes == null) {
            context.setCopyNode(parent, null, editPanel.getModel().getDataStore());
            return;
        } else if (nodes.length == 0) {
            context.setCopyNode(parent, null, editPanel.getModel().getDataStore());
            return;
        }

        try {
            // Copying happens before deletion, so the buffer is filled while the nodes still
            // exist. An IOException during the copy skips the delete entirely and shows an error
            // dialog.
            DataStore tempDataStore = new DefaultDataStore(parent.getContext().getSystemFileManager());

            context.setCopyNode(parent,
                    TreeNodeUtil.copyNodes(nodes,
                    parent.getModel().getDataStore(), tempDataStore, new NullTaskStatus()),
                    tempDataStore);

            DeleteActionListener.deleteSelectedNodes(parent, nodes);
        } catch (IOException ex) {
            new ExceptionDialog(ex).show();
        }
    }
}
