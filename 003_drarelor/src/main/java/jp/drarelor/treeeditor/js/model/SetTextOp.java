package jp.drarelor.treeeditor.js.model;

import java.io.IOException;

import jp.drarelor.treeeditor.DataStore;
import jp.drarelor.treeeditor.TreeNode;

public class SetTextOp extends SetValueOp<String> {

    public SetTextOp(TreeNode treeNode, String newValue) {
        super(treeNode, newValue);
    }

    public SetTextOp(TreeNode treeNode, DataStore dataStore, String newValue) throws IOException {
        this(treeNode, newValue);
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
