/*
 * Undo action that runs the context's undo and keeps its label and enabled state in step with the
 * operation list. setContext refreshes both at once and registers the action as a list listener,
 * and every later list change repeats the refresh.
 */
package jp.drarelor.treeeditor.action;

import java.awt.event.ActionEvent;

import javax.swing.Action;

import jp.drarelor.tarp.desktop.op.OperationList;
import jp.drarelor.tarp.desktop.op.OperationListListener;
import jp.drarelor.treeeditor.TreeEditorContext;

/**
 * 元に戻すアクションイベントに応答するためのリスナークラスです。
 */
public class UndoActionListener extends jp.drarelor.treeeditor.TreeEditorAction
    implements OperationListListener {
    private static final long serialVersionUID = 1L;

    // 基本名
    private static final String NAME = "元に戻す";

    /**
     * クラスインスタンスを作成します。
     */
    public UndoActionListener() {
        super(NAME);
    }

    @Override
    public void setContext(TreeEditorContext context) {
        super.setContext(context);
        // 初期化
        refresh(context.getOperationList());
        // リスナークラスに加える
        context.getOperationList().addOperationListListener(this);
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        TreeEditorContext context = this.parent.getContext();
        // UNDO 操作を行う
        context.undo();
    }

    /**
     * The label is the base name plus the next undo's name, for example "元に戻す - X" when
     * getUndoName returns "X". It is just the base name when that name is null or empty. The
     * action is enabled only while undo is possible.
     */
    private void refresh(OperationList opList) {
        StringBuffer title = new StringBuffer(NAME);
        String opName = opList.getUndoName();
        if(opName != null && opName.length() > 0) {
            title.append(" - ");
            title.append(opName);
        }
        putValue(Action.NAME, title.toString());

        // 有効／無効の切り換え
        setEnabled(opList.canUndo());
    }

    @Override
    public void propertyChanged(OperationList opList, int prop) {
        refresh(opList);
    }
}
