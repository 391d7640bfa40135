/*
 * Collapses the focused node. Nothing happens when no node has focus or the node has no children,
 * so a leaf's expand flag is never touched.
 */
package jp.drarelor.treeeditor.action;

import java.awt.event.ActionEvent;

import jp.drarelor.treeeditor.ITreeEditorPanel;
import jp.drarelor.treeeditor.TreeEditorActionListener;
import jp.drarelor.treeeditor.TreeNode;

/**
 * 選択中のノードをクローズする
 */
public class CloseNodeActionListener extends TreeEditorActionListener {

    /**
     * コンストラクタ
     */
    public CloseNodeActionListener(){
    }

    public void actionPerformed(ActionEvent e) {

        ITreeEditorPanel editPanel = parent.getITreeEditorPanel();
        TreeNode node = editPanel.getFocusedNode();

        if (node==null) return;

        //子が無いとき
        if(node.getChildrenCount()==0){
            return;
        }
        // Only the expand flag changes; the children stay in the tree.
        node.setExpand(false);
    }

}
