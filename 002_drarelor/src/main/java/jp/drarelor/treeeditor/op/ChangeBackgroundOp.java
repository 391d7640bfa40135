/*
 * Undoable background color change, addressed by the target's tree path. The generic Integer get
 * and set pass through to abstract int accessors, so a null value fails on unboxing, and
 * subclasses decide which color is read and written.
 */
package jp.drarelor.treeeditor.op;

import jp.drarelor.tarp.desktop.op.ChangeValueOperation;
import jp.drarelor.treeeditor.TreeNode;

/**
 * 背景色の変更を行う操作の基底クラス。
 */
public abstract class ChangeBackgroundOp
    extends ChangeValueOperation<TreeNodePath, Integer> {
    public ChangeBackgroundOp(TreeNode target, Integer newValue,
            Integer oldValue) {
        super("背景色の変更", OpUtils.getPath(target),
                newValue, oldValue);
    }

    @Override
    protected Integer getValue(TreeNodePath model) {
        return getBackground(model);
    }

    @Override
    protected void setValue(TreeNodePath model, Integer value) {
        setBackground(model, value);
    }

    protected abstract int getBackground(TreeNodePath model);
    protected abstract void setBackground(TreeNodePath model, int value);
}
