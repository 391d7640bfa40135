/*
 * Undoable change to a model's whole style: executeDo saves a copy of the current style and then
 * lets the subclass change it in updateStyle. executeUndo copies the saved copy back into the
 * model's existing style object and then clears it.
 */
package jp.drarelor.treeeditor.op;

import jp.drarelor.tarp.desktop.op.AbstractOperation;
import jp.drarelor.treeeditor.TreeEditorModel;
import jp.drarelor.treeeditor.config.DocumentStyle;

/**
 * スタイル全体を操作するOperationの基底クラス。
 * スタイル全体をコピーして保持するため
 * より精密にOperationを操作したい場合は個別の実装を行う。
 */
public abstract class AbstractChangeStyleOp extends AbstractOperation {
    private TreeEditorModel model;
    private DocumentStyle oldStyle;

    public AbstractChangeStyleOp(String name, TreeEditorModel model) {
        super(name);

        if (model == null) {
            throw new IllegalArgumentException();
        }

        this.model = model;
        this.oldStyle = null;
    }

    @Override
    public final void executeDo() {
        oldStyle = model.getStyle().copy();
        updateStyle(model);
    }

    @Override
    public final void executeUndo() {
        copyStyle(model, oldStyle); // 復旧
        // Because the saved copy is cleared, a second undo without a redo in between reaches
        // copyStyle with null and fails with IllegalArgumentException.
        oldStyle = null; // reset
    }

    protected void copyStyle(TreeEditorModel targetModel,
            DocumentStyle style) {
        if (style == null || targetModel == null) {
            throw new IllegalArgumentException();
        }

        DocumentStyle.copy(style, targetModel.getStyle());
    }

    /**
     * model のスタイル定義を更新する作業。
     * 変更前の値はこのメソッド以前に保存されているので
     * それ以外の部分を変更する。
     * @param model スタイルを内蔵するモデル
     */
    protected abstract void updateStyle(TreeEditorModel model);
}
