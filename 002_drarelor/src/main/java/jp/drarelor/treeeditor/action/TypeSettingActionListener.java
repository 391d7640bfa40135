/*
 * Applies a fixed integer type to the selected nodes and all their children, as one operation
 * executed through the context. The type stays 0 until setType is called, as UCATypeActionListener
 * does in its constructor.
 */
package jp.drarelor.treeeditor.action;

import java.awt.event.ActionEvent;

import jp.drarelor.tarp.desktop.op.Operation;
import jp.drarelor.treeeditor.ITreeEditorPanel;
import jp.drarelor.treeeditor.TreeEditorActionListener;
import jp.drarelor.treeeditor.TreeEditorContext;
import jp.drarelor.treeeditor.TreeEditorPanel;
import jp.drarelor.treeeditor.TreeNode;
import jp.drarelor.treeeditor.op.ChangeTypeOp;

/**
 * タイプを設定するメニューアクションのリスナーです。
 */
public class TypeSettingActionListener extends TreeEditorActionListener {

    // 設定するタイプ
    private int type;

    /**
     * コンストラクター
     */
    public TypeSettingActionListener() {
        super();
    }

    /**
     * 設定するタイプを指定します。
     * @param type タイプ
     */
    public void setType(int type) {
        this.type = type;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // parent must already be set, which TreeEditorAction does before each call.
        ITreeEditorPanel editPanel = this.parent.getITreeEditorPanel();
        TreeNode[] nodes = editPanel.getSelectedNodes(TreeEditorPanel.SELECTED_ALL);
        if(nodes == null) {
            return;
        }

        // A null operation means there is nothing to change, and the action ends silently.
        Operation op = ChangeTypeOp.createOpForAllChildren(editPanel, nodes, this.type);
        if(op == null) {
            return;
        }

        TreeEditorContext context = this.parent.getContext();
        context.execute(op);
    }
}
