/*
 * Creates a new node of a given node type near the current node and focuses it; undo removes it
 * again. isAddible checks the same shape rules that executeDo relies on: CHILD needs only a node,
 * SIBLING needs a parent, and PARENT needs a grandparent, because the new node goes into the
 * grandparent beside the current node's parent. Each executeDo creates a fresh node with equal
 * create and update times, and addedNode remembers it for undo.
 */
package jp.drarelor.treeeditor.op;

import jp.drarelor.tarp.desktop.op.AbstractOperation;
import jp.drarelor.treeeditor.TreeEditorPanel;
import jp.drarelor.treeeditor.TreeNode;
import jp.drarelor.treeeditor.TreeNodeUtil;

/**
 * ノードの新規作成処理。
 * 
 * たとえば，作成位置が同じレベルであればカレントノードと同じ階層に作り，
 * 作成位置がカレントノードの子供であれば，適当に作ってカレントノードの直下に
 * つなげる。追加したあと新しく作成したノードをフォーカスする。
 *  
 */
public class CreateNodeOp extends AbstractOperation {

  /** 追加位置を兄弟として設定 */
  public static final int SIBLING = 0;
  /** 追加位置を親として設定 */
  public static final int PARENT = 1;
  /** 追加位置を子供として設定 */
  public static final int CHILD = 2;

  /**
   * 現在のノードに対して，提示されたモードでノードを追加可能か判定します．具体的には，追加位置情報と
   * ノードの階層から追加可能かどうか判断します．
   * @param node 現在のノード
   * @param mode 追加位置
   * @return 追加可能であればtrue
   */
  public static boolean isAddible(TreeNode node, int mode) {

    if (node == null) {
      return false;
    }
    // Any existing node can take a child, including the root.
    if (mode == CHILD) {
      return true;
    }
    TreeNode parent = node.getParent();
    if (parent == null) {
      return false;
    }
    if (mode == SIBLING) {
      return true;
    }
    // PARENT inserts at the grandparent, so a node whose parent is the root cannot use it.
    TreeNode parentParent = parent.getParent();
    if (parentParent == null) {
      return false;
    }
    return true;
  }

  private TreeNode addedNode;

  /** context */
  private SingleNodeOpContext context;

  /** 追加位置情報 */
  private int mode;

  /** 追加するノードの種類 */
  private String nodeType;

  /**
   * インスタンスを生成します。
   * @param node 現在選択されているノード
   * @param mode 作成位置，兄弟，親，子のいずれかを指定します
   * @param nodeType 追加するノードの種類
   */
  public CreateNodeOp(TreeEditorPanel panel, TreeNode node, int mode,
      String nodeType) {
    super("\u30ce\u30fc\u30c9\u306e\u65b0\u898f\u4f5c\u6210");

    if (node == null || nodeType == null) {
      throw new IllegalArgumentException();
    }
    this.context = new SingleNodeOpContext(panel, node);
    this.mode = mode;
    this.nodeType = nodeType;
  }

  @Override
  public void executeDo() {

    TreeNode current = this.context.getCurrent();

    TreeNode newNode = this.context.createNewNode();
    long now = System.currentTimeMillis();
    newNode.setCreate_time(now);
    newNode.setUpdate_time(now);
    newNode.setNodeType(this.nodeType);

    // A first child added under a node of node type "topic" with type 1 also gets type 1. Once
    // that node has children, new children keep the type that createNewNode gave them.
    if (this.mode == CHILD && current.getNodeType().equals("topic") &&
        current.getType() == 1 && 
        current.getChildrenCount() == 0) {
      newNode.setType(1);
    }

    if (this.mode == SIBLING) {
      TreeNode parent = this.context.getParent();
      // SIBLING inserts into the parent relative to the current node. PARENT inserts into the
      // grandparent relative to the parent, which makes the new node a sibling of the parent.
      parent.insert(current, newNode);
    } else if (this.mode == PARENT) {
      TreeNode parent = this.context.getParent();
      TreeNode parentParent = parent.getParent();
      parentParent.insert(parent, newNode);
    } else if (this.mode == CHILD) {
      current.add(newNode);
    } else {
      // A mode other than the three constants fails here, after the new node has been created but
      // before it is attached.
      throw new IllegalStateException();
    }

    this.context.setFocusedNode(newNode);

    this.addedNode = newNode;
  }

  @Override
  public void executeUndo() {
    // Removes the node added by the last do and refocuses the node the operation was built on.
    TreeNodeUtil.removeNode(this.addedNode);
    this.addedNode = null;
    this.context.setFocusedNode(this.context.getCurrent());
  }

}
