/*
 * Base for node notifications that require a non-null target node and carry no parameters;
 * subclasses adding parameters must override both getParameterCount and getParameter.
 */
package jp.drarelor.treeeditor.notify;

import jp.drarelor.treeeditor.TreeNode;

public abstract class AbstractTreeNodeNotify implements TreeNodeNotify {
    private TreeNode node;

    public AbstractTreeNodeNotify(TreeNode node) {
        if (node == null) {
            throw new IllegalArgumentException();
        }

        this.node = node;
    }

    @Override
    public TreeNode getTarget() {
        return node;
    }

    @Override
    public int getParameterCount() {
        return 0;
    }

    @Override
    public Object getParameter(int index) {
        // A count of zero leaves no valid index, so every call fails.
        throw new UnsupportedOperationException();
    }

    @Override
    public String toString() {
        return getClass().getName() + "[" + node + "]";
    }
}
