/*
 * Notification about one tree node, with optional indexed parameters.
 */
package jp.drarelor.treeeditor.notify;

import jp.drarelor.treeeditor.TreeNode;

/**
 * ノード関連の通知を抽象化する。
 */
public interface TreeNodeNotify extends Notify {
    public TreeNode getTarget();
    public int getParameterCount();
    public Object getParameter(int index);
}
