/*
 * Runs a node-creation operation in mode 1 at the focused node, copying its node type, once the
 * operation's own check accepts that mode for the model. Without focus or acceptance nothing
 * happens.
 */
package jp.drarelor.treeeditor.action;

import java.awt.event.ActionEvent;

import jp.drarelor.treeeditor.ITreeEditorPanel;
import jp.drarelor.treeeditor.TreeEditorActionListener;
import jp.drarelor.treeeditor.TreeNode;
import jp.drarelor.treeeditor.op.CreateNodeOp;

/**
 * フォーカス制御中の階層の上位に新しいノードを追加する
 */
public class CreateParentActionListener extends TreeEditorActionListener {


    /**
     * コンストラクタ
     */
    public CreateParentActionListener(){

    }

    public void actionPerformed(ActionEvent e) {

        ITreeEditorPanel editPanel = parent.getITreeEditorPanel();
        TreeNode focusedNode = editPanel.getFocusedNode();

        // The same mode value feeds both the check and the operation, so they agree.
        int mode = 1;
        if (focusedNode == null) return;

        if (!CreateNodeOp.isAddible(editPanel.getModel(), focusedNode, mode)) return ;
        parent.getContext().execute(new CreateNodeOp(editPanel,focusedNode,mode, focusedNode.getNodeType()));
    }

}
