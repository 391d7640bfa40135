/*
 * Runs a combine-content operation on the focused node with FOCUS_UPPER through the context, but
 * only when the operation's own check accepts that node.
 */
package jp.drarelor.treeeditor.action;

import java.awt.event.ActionEvent;

import jp.drarelor.treeeditor.ITreeEditorPanel;
import jp.drarelor.treeeditor.TreeEditorActionListener;
import jp.drarelor.treeeditor.TreeNode;
import jp.drarelor.treeeditor.userdocument.richeditor.CombineHTMLContentOp;

/**
 * フォーカス中のノードを兄弟ノードと統合する
 */
public class CombineSiblingActionListener extends TreeEditorActionListener {

    /**
     * コンストラクタ
     */
    public CombineSiblingActionListener(){
    }

    public void actionPerformed(ActionEvent e) {

        ITreeEditorPanel editPanel = parent.getITreeEditorPanel();

        TreeNode focusedNode = editPanel.getFocusedNode();

        if (focusedNode == null) return;

        // The check runs first, so the operation is built only for a node it can combine;
        // otherwise nothing happens.
        if (!CombineHTMLContentOp.isCombinable(context,editPanel.getModel(),focusedNode))return;

        parent.getContext().execute(new CombineHTMLContentOp(context,editPanel,focusedNode, CombineHTMLContentOp.FOCUS_UPPER));

    }

}
