/*
 * Gives scripts access to one metadata column of a tree node, chosen by index. Getters read the
 * node's Metadata at that index, and setters submit a SetMetadataOp to the object returned by the
 * owner's getOwnerOp.
 */
package jp.drarelor.treeeditor.js.model;

import jp.drarelor.treeeditor.Metadata;
import jp.drarelor.treeeditor.TreeNode;
import jp.drarelor.treeeditor.js.ToplevelObject;

public class JSColumn {

    private ToplevelObject object;
    private TreeNode node;
    /**
     * Not range-checked here; an invalid index shows up only when getMetadata is called.
     */
    private int index;

    public JSColumn(
                ToplevelObject object,
                TreeNode node,
                int index) {

        if (object == null || node == null) {
            throw new IllegalArgumentException();
        }

        this.object = object;
        this.node = node;
        this.index = index;
    }

    public String getText() {
        return this.node.getMetadata(this.index).getText();
    }

    public void setText(String text) {
        if (text == null) {
            throw new IllegalArgumentException();
        }

        // Setting the current text again returns early, so no operation is submitted.
        final String t = getText();
        if (t.equals(text)) {
            return;
        }

        // The change is made on a copy, which leaves the node's live metadata untouched until the
        // operation applies it.
        final Metadata mt = this.node.getMetadata(this.index).copy();
        mt.setText(text);

        final SetMetadataOp op = new SetMetadataOp(
                this.node,
                this.index,
                mt);

        this.object.getOwnerOp().executeAndAddOperation(op);
    }

    public boolean isTextEditable() {
        return this.node.getMetadata(this.index).isTextEditable();
    }

    public void setTextEditable(boolean editable) {
        if (isTextEditable() == editable) {
            return;
        }

        final Metadata mt = this.node.getMetadata(this.index).copy();
        mt.setTextEditable(editable);

        final SetMetadataOp op = new SetMetadataOp(
                this.node,
                this.index,
                mt);

        this.object.getOwnerOp().executeAndAddOperation(op);
    }
}
