/*
 * Moves the editor focus from the focused node to the node on the line above it, as computed by
 * TreeNodeUtil from the panel's model.
 */
package jp.drarelor.treeeditor.action;

import java.awt.event.ActionEvent;

import jp.drarelor.treeeditor.ITreeEditorPanel;
import jp.drarelor.treeeditor.TreeEditorActionListener;
import jp.drarelor.treeeditor.TreeNode;
import jp.drarelor.treeeditor.TreeNodeUtil;

/**
 * 上の行に移動するアクションに応答するためのリスナークラスです。
 */
public class UpLineActionListener extends TreeEditorActionListener {

    /**
     * クラスインスタンスを作成します。
     */
    public UpLineActionListener() {
        super();
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        ITreeEditorPanel editPanel = this.parent.getITreeEditorPanel();
        // 現在のフォーカスノードを取得
        TreeNode node = editPanel.getFocusedNode();
        // With no focused node there is no line to start from, so the focus does not move.
        if(node == null) {
            return;
        }

        // 上の行に移動
        editPanel.setFocusedNode(TreeNodeUtil.movePrevLineNode(editPanel.getModel(), node), true);
    }
}
