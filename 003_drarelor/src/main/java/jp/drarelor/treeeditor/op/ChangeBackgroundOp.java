/*
 * Changes a node's background colour as an undoable value change. The base class keeps the node's
 * path with the new and old colours, and reads and writes the colour through getValue and setValue
 * here, on the node that the path resolves to.
 */
package jp.drarelor.treeeditor.op;

import jp.drarelor.tarp.desktop.op.ChangeValueOperation;
import jp.drarelor.treeeditor.TreeNode;

/**
 * ノードの背景色を変更するクラスです。
 */
public class ChangeBackgroundOp extends
  ChangeValueOperation<TreeNodePath, Integer> {

  /**
   * インスタンスを生成します。
   * @param target 操作対象のノード
   * @param newValue 変更後の背景色
   * @param oldValue 変更前の背景色
   */
  public ChangeBackgroundOp(TreeNode target, Integer newValue, Integer oldValue) {
    super("\u80cc\u666f\u8272\u306e\u5909\u66f4",
        OpUtils.getPath(target), newValue, oldValue);
  }

  @Override
  protected Integer getValue(TreeNodePath model) {
    return model.getNode().getBackground();
  }

  @Override
  protected void setValue(TreeNodePath model, Integer value) {
    TreeNode node = model.getNode();
    node.setBackground(value);
  }
}
