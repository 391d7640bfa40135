/*
 * Collapses every node of the tree by passing the panel's root node to the utility that closes all
 * nodes below it.
 */
package jp.drarelor.treeeditor.action;

import java.awt.event.ActionEvent;

import jp.drarelor.treeeditor.TreeEditorActionListener;
import jp.drarelor.treeeditor.TreeEditorPanel;
import jp.drarelor.treeeditor.TreeNode;
import jp.drarelor.treeeditor.TreeNodeUtil;

/**
 * すべてのノードをクローズする
 */
public class CloseAllNodeActionListener extends TreeEditorActionListener {


    /**
     * コンストラクタ
     */
    public CloseAllNodeActionListener(){


    }

    public void actionPerformed(ActionEvent e) {

        TreeEditorPanel editPanel = parent.getTreeEditorPanel();
        //マスタルートを取得
        TreeNode node = editPanel.getRootNode();
        TreeNodeUtil.closeAllNode(node);

    }

}
