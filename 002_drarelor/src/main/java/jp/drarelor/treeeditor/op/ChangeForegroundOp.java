/*
 * Undoable text color change, addressed by the target's tree path. The generic Integer get and set
 * pass through to abstract int accessors, so a null value fails on unboxing, and subclasses choose
 * where the color is stored.
 */
package jp.drarelor.treeeditor.op;

import jp.drarelor.tarp.desktop.op.ChangeValueOperation;
import jp.drarelor.treeeditor.TreeNode;

/**
 * 前景色の変更を行うOperationの基底クラス。
 */
public abstract class ChangeForegroundOp
    extends ChangeValueOperation<TreeNodePath, Integer> {
    public ChangeForegroundOp(TreeNode target, Integer newValue,
            Integer oldValue) {
        super("文字色の変更", OpUtils.getPath(target),
                newValue, oldValue);
    }

    @Override
    protected Integer getValue(TreeNodePath model) {
        return getForeground(model);
    }

    @Override
    protected void setValue(TreeNodePath model, Integer value) {
        setForeground(model, value);
    }

    protected abstract int getForeground(TreeNodePath model);
    protected abstract void setForeground(TreeNodePath model, int value);
}
