/*
 * Changes a node's integer type as an undoable value change and repaints the whole editor after
 * each write. The static factory builds one change for each child of every distinct parent of the
 * given nodes and bundles them in a CompositeOperation. A selection therefore sets every sibling
 * group it touches to the new type. Unlike the colour and text changes, the constructor passes no
 * old value.
 */
package jp.drarelor.treeeditor.op;

import java.util.ArrayList;
import java.util.HashSet;

import jp.drarelor.tarp.desktop.op.ChangeValueOperation;
import jp.drarelor.tarp.desktop.op.CompositeOperation;
import jp.drarelor.tarp.desktop.op.Operation;
import jp.drarelor.treeeditor.TreeEditorPanel;
import jp.drarelor.treeeditor.TreeNode;

/**
 * ノードのタイプを変更するoperationです。
 */
public class ChangeTypeOp extends
  ChangeValueOperation<TreeNodePath, Integer> {

  /** operationの名前 */
  public static final String NAME = "\u30bf\u30a4\u30d7\u306e\u5909\u66f4";

  /**
   * 指定したノードの全ての兄弟について，タイプ変更オペレーションを
   * 生成して返します。
   * @param editPanel ツリーパネル
   * @param nodes 指定したノードの配列
   * @param type 変更先のタイプ
   * @return 生成したオペレーションを含むcomposite．生成したものがなければnull
   */
  public static Operation createOpForAllChildren(
      TreeEditorPanel editPanel, TreeNode[] nodes, int type) {

    ArrayList<Operation> ops = new ArrayList<Operation>();
    // Parents already handled are tracked so that selected siblings do not add duplicate changes;
    // nodes A and B under parent P yield P's children only once.
    HashSet<TreeNode> processed = new HashSet<TreeNode>();
    for (int j = 0; j < nodes.length; j++) {
      TreeNode parent = nodes[j].getParent();

      // Root nodes have no siblings and are skipped. If nodes is empty or holds only roots, no
      // operation is built and null is returned.
      if (parent == null || processed.contains(parent)) {
        continue;
      }
      processed.add(parent);
      for (int i = 0; i < parent.getChildrenCount(); i++) {
        TreeNode child = parent.getChild(i);
        ops.add(new ChangeTypeOp(editPanel, child, type));
      }
    }
    if (ops.size() == 0) {
      return null;
    }

    return new CompositeOperation(ops);
  }

  private TreeEditorPanel editPanel;

  /**
   * ノードのタイプを変更するoperationを作成して返します。
   * @param editPanel ツリーパネル
   * @param target 操作対象のノード
   * @param type 変更先のタイプ
   */
  public ChangeTypeOp(TreeEditorPanel editPanel, TreeNode target, int type) {
    super(NAME, OpUtils.getPath(target), type);
    this.editPanel = editPanel;
  }

  @Override
  protected Integer getValue(TreeNodePath model) {
    return model.getNode().getType();
  }

  @Override
  protected void setValue(TreeNodePath model, Integer value) {
    model.getNode().setType(value);
    // Without a panel, only the model changes.
    if (editPanel == null) {
      return;
    }
    editPanel.repaintAll();
  }
}
