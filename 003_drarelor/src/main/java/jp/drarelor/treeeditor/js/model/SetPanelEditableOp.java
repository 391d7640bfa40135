/*
 * Operation that switches a tree node's panel between editable and not editable, reading and
 * writing through the panel the owner finds for the node.
 */
package jp.drarelor.treeeditor.js.model;

import jp.drarelor.treeeditor.TreeNode;
import jp.drarelor.treeeditor.ITreeNodePanel;
import jp.drarelor.treeeditor.js.ToplevelObject;

public class SetPanelEditableOp extends SetValueOp<Boolean> {

    /**
     * Source of the node-to-panel lookup.
     */
    private ToplevelObject owner;

    public SetPanelEditableOp(
                ToplevelObject owner,
                TreeNode treeNode,
                Boolean newValue) {

        super(treeNode, newValue);

        if (owner == null) {
            throw new IllegalArgumentException();
        }

        this.owner = owner;
    }

    @Override
    protected Boolean getValue(TreeNode treeNode) {
        if (treeNode == null) {
            throw new IllegalArgumentException();
        }

        // The panel is looked up on every call rather than held, and a missing panel throws
        // IllegalStateException.
        final ITreeNodePanel panel = this.owner.getPanelByNode(treeNode);
        if (panel == null) {
            throw new IllegalStateException();
        }

        // Reads isTextEditable, while setValue below writes through setPanelEditable.
        return Boolean.valueOf(panel.isTextEditable());
    }

    @Override
    protected void setValue(TreeNode treeNode, Boolean value) {
        if (treeNode == null) {
            throw new IllegalArgumentException();
        }

        final ITreeNodePanel panel = this.owner.getPanelByNode(treeNode);
        if (panel == null) {
            throw new IllegalStateException();
        }

        panel.setPanelEditable(value);
    }
}
