/*
 * Operation that sets a tree node's text. When it is built with a data store and the node's
 * content is a UserDocument, it sets the text as that document's HTML instead.
 */
package jp.drarelor.treeeditor.js.model;

import java.io.IOException;

import jp.drarelor.treeeditor.DataStore;
import jp.drarelor.treeeditor.TreeNode;
import jp.drarelor.treeeditor.userdocument.UserDocument;
import jp.drarelor.treeeditor.userdocument.richeditor.HTML;
import jp.drarelor.treeeditor.userdocument.richeditor.SetHTMLOp;

public class SetTextOp extends SetValueOp<String> {

    /** a node with HTML content gets the text as its HTML too (null: text only) */
    private TreeNode treeNode;
    /**
     * null when made by the two-argument constructor, which also leaves treeNode unset; the null
     * test in executeDo keeps treeNode from being read in that case.
     */
    private SetHTMLOp htmlOp;
    private boolean htmlDone;

    public SetTextOp(TreeNode treeNode, String newValue) {
        super(treeNode, newValue);
    }

    public SetTextOp(TreeNode treeNode, DataStore dataStore, String newValue) throws IOException {
        this(treeNode, newValue);
        this.treeNode = treeNode;
        this.htmlOp = new SetHTMLOp(treeNode, dataStore, new HTML(newValue));
    }

    @Override
    public void executeDo() {
        // The branch is chosen when the operation is done and then recorded, so undo reverses the
        // same branch even if the node's content changes in between.
        this.htmlDone = this.htmlOp != null && this.treeNode.getContent() instanceof UserDocument;
        if (this.htmlDone) {
            this.htmlOp.executeDo();
        } else {
            super.executeDo();
        }
    }

    @Override
    public void executeUndo() {
        if (this.htmlDone) {
            this.htmlOp.executeUndo();
        } else {
            super.executeUndo();
        }
    }

    @Override
    protected String getValue(TreeNode treeNode) {
        if (treeNode == null) {
            throw new IllegalArgumentException();
        }

        return treeNode.getText();
    }

    @Override
    protected void setValue(TreeNode treeNode, String value) {
        if (treeNode == null) {
            throw new IllegalArgumentException();
        }

        treeNode.setText(value);
    }
}
