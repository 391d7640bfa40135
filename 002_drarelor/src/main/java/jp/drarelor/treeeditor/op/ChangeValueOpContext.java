/*
 * Finds a node through its path and, around a value change, swaps its update time for the current
 * clock, keeping the previous time so restore can put it back. setUpdate must run before restore,
 * since the saved time starts at 0 and restore writes that back unchanged.
 */
package jp.drarelor.treeeditor.op;

import jp.drarelor.treeeditor.TreeNode;

/**
 * 値変更の処理中にノードの更新時刻をバックアップしておくためのクラス
 */
public class ChangeValueOpContext {

    /**
     * ノードへのパス
     */
    private TreeNodePath path;
    
    /**
     * 変更前の更新時刻
     */
    private long oldUpdateTime;

    /** 唯一のコンストラクタ */
    public ChangeValueOpContext(TreeNode node) {
        this.path = OpUtils.getPath(node);
        this.oldUpdateTime = 0;
    }
    
    /**
     * 値が変更されたので更新時刻を更新する．
     * そして、旧時刻を保存する．
     */
    public void setUpdate() {
        // The node is looked up through the path on each call instead of being held directly.
        TreeNode targetNode = this.path.getNode();
        this.oldUpdateTime = targetNode.getUpdate_time();
        targetNode.setUpdate_time(System.currentTimeMillis());
    }
    
    /**
     * ノードの更新時刻を復元する．
     * バックアップされていた時刻を使う．
     */
    public void restore() {
        TreeNode targetNode = this.path.getNode();
        targetNode.setUpdate_time(this.oldUpdateTime);
        this.oldUpdateTime = 0;
    }
    
}
