/*
 * Moves one tree node up by one step as an undoable operation, and its static check tells
 * beforehand whether such a move is allowed. The constructor turns the target into a path from the
 * root. executeDo records state in the context before it moves the node, and executeUndo restores
 * from that record, so an undo depends on an earlier executeDo on the same object. Both then focus
 * the node resolved from the stored path.
 */
package jp.drarelor.treeeditor.op;

import jp.drarelor.tarp.desktop.op.AbstractOperation;
import jp.drarelor.treeeditor.ITreeEditorPanel;
import jp.drarelor.treeeditor.TreeEditorModel;
import jp.drarelor.treeeditor.TreeNode;
import jp.drarelor.treeeditor.TreeNodeUtil;

/**
 * 指定したノードを、上に移動します。
 *
 */
public class MoveUpNodeOp extends AbstractOperation {

  private ITreeEditorPanel panel;

  /**
   * Built in the constructor from the chain of child indices leading down from the root to the
   * target.
   */
  private TreeNodePath nodePath;

  private MoveNodeOpContext context;

  /**
   * ノードが上に移動可能かどうかを判定します。
   * 根ノード自身、または根ノードの先頭の子ノードである場合は不可能です。
   * @param model モデル
   * @param target ターゲットとなるノード
   * @return 可能な場合は true.
   * @throws IllegalArgumentException モデルが null の場合.
   */
  public static boolean isMovable(TreeEditorModel model, TreeNode target) {
    if (model == null) {
      throw new IllegalArgumentException();
    }

    if (target == null) {
      return false;
    }
    /*
     * 根ノード自身は不変
     */
    if (TreeNodeUtil.isRoot(model, target)) {
      return false;
    }

    TreeNode parent = target.getParent();
    int index = parent.indexOf(target);

    /*
     * 親ノードが根ノードであり、さらに自分が先頭の子ノードである場合は不可能
     */
    TreeNode parentParent = parent.getParent();
    // The parent has no parent of its own and the target is its first child, so there is no
    // sibling above it and no higher level to lift it into.
    if (parentParent == null && index == 0) {
      return false;
    }

    return true;
  }

  /**
   * コンストラクタ
   * @param panel パネルのインターフェース。
   * @param target ターゲットとなるノード
   */
  public MoveUpNodeOp(ITreeEditorPanel panel, TreeNode target) {
    super("ノードの移動");

    if (target == null) {
      throw new IllegalArgumentException();
    }

    nodePath = OpUtils.getPath(target);

    this.panel = panel;

    context = new MoveNodeOpContext();
  }

  /* (non-Javadoc)
   * @see jp.drarelor.tarp.desktop.op.AbstractOperation#executeDo()
   */
  @Override
  public void executeDo() {
    context.store(nodePath);

    TreeNode node = nodePath.getNode();
    TreeNodeUtil.moveUp(panel.getModel(), node);

    OpUtils.setFocusedNode(panel, node);
  }

  /* (non-Javadoc)
   * @see jp.drarelor.tarp.desktop.op.AbstractOperation#executeUndo()
   */
  @Override
  public void executeUndo() {
    context.restore();

    TreeNode node = nodePath.getNode();
    OpUtils.setFocusedNode(panel, node);
  }

}
