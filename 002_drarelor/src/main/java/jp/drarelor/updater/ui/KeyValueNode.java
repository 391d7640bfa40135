/*
 * Leaf tree node that displays one key and its value as "key: value", for example "ID: x". The
 * constructor rejects a null parent, key or value with IllegalArgumentException. addNode throws
 * UnsupportedOperationException, so this node can never hold children.
 */
package jp.drarelor.updater.ui;

import javax.swing.tree.TreeNode;

import jp.drarelor.updater.ui.internal.AbstractTreeNode;

public class KeyValueNode extends AbstractTreeNode {

    private String key;
    private String value;
    
    public KeyValueNode(TreeNode parent, String key, String value) {
        super(parent);
        
        if (parent == null
            || key == null
            || value == null) {
            throw new IllegalArgumentException();
        }
        this.key = key;
        this.value = value;
    }

    @Override
    protected void addNode(TreeNode node) {
        throw new UnsupportedOperationException();
    }
    
    public String getKey() {
        return key;
    }
    
    public String getValue() {
        return value;
    }

    @Override
    public boolean getAllowsChildren() {
        return false;
    }
    
    @Override
    public boolean isLeaf() {
        return true;
    }
    
    public String toString() {
        return key + ": " + value;
    }

}
