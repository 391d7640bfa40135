/*
 * Deletes the selected root nodes by running a RemoveNodeOp through the frame's context. The
 * static deleteSelectedNodes is shared with the cut action. It does nothing when
 * RemoveNodeOp.isRemovable rejects the nodes.
 */
package jp.drarelor.treeeditor.action;

import java.awt.event.ActionEvent;

import jp.drarelor.treeeditor.ITreeEditorPanel;
import jp.drarelor.treeeditor.TreeEditorActionListener;
import jp.drarelor.treeeditor.TreeEditorFrame;
import jp.drarelor.treeeditor.TreeEditorPanel;
import jp.drarelor.treeeditor.TreeNode;
import jp.drarelor.treeeditor.op.RemoveNodeOp;

public class DeleteActionListener extends TreeEditorActionListener {

    public static void deleteSelectedNodes(TreeEditorFrame frame, TreeNode[] nodes) {
        RemoveNodeOp op;

        if (!RemoveNodeOp.isRemovable(frame.getITreeEditorPanel(), nodes)) {
            return;
        }

        op = new RemoveNodeOp(frame.getITreeEditorPanel(), nodes);
        frame.getContext().execute(op);
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        ITreeEditorPanel editPanel = parent.getITreeEditorPanel();
        TreeNode[] nodes = editPanel.getSelectedNodes(TreeEditorPanel.SELECTED_ROOT_ONLY);

        // A null or empty selection ends without creating any op.
        if (nodes == null) {
            return;
        } else if (nodes.length == 0) {
            return;
        }

        deleteSelectedNodes(parent, nodes);
    }
}
