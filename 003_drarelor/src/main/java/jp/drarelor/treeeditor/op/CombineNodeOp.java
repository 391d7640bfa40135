/*
 * Merges a node with its next sibling: the sibling's text is appended, its children move to the
 * end of the current node's children, and the sibling is detached. executeDo saves the text, child
 * count, update time and removed sibling in fields. executeUndo uses them to split the node back
 * and then clears them, so do and undo must alternate. The focus constant given to the constructor
 * decides where the caret lands after undo. isCombinable checks beforehand that a next sibling
 * exists and that neither node has content.
 */
package jp.drarelor.treeeditor.op;

import java.util.ArrayList;

import jp.drarelor.tarp.desktop.op.AbstractOperation;
import jp.drarelor.treeeditor.TreeEditorPanel;
import jp.drarelor.treeeditor.TreeNode;

/**
 * 次のノードを連結する処理。
 */
public class CombineNodeOp extends AbstractOperation {

  /** 結合後のフォーカスをひとつ前にするための定数 */
  public static final int FOCUS_UPPER = 0;
  /** 結合後のフォーカスをひとつ後ろにするための定数 */
  public static final int FOCUS_LOWER = 1;

  /**
   * 現在のノードと次のノードをチェックします．そして，両ノードが
   * 連結可能ならtrueを返します．
   * @param node チェックするノード
   * @return 連結可能であればtrue
   */
  public static boolean isCombinable(TreeNode node) {

    if (node == null) {
      return false;
    }
    // A node that holds content cannot be merged, and only the immediately following sibling is
    // ever a target.
    if (node.getContent() != null) {
      return false;
    }
    TreeNode target = getCombineTarget(node);
    if (target == null) {
      return false;
    }
    if (target.getContent() != null) {
      return false;
    }
    return true;
  }

  private static TreeNode getCombineTarget(TreeNode node) {
    TreeNode parent = node.getParent();

    if (parent == null) {
      return null;
    }
    int index = parent.indexOf(node);
    // The last child has no following sibling; index 2 of 3 children gives 3 >= 3 and null.
    if (index + 1 >= parent.getChildrenCount()) {
      return null;
    }
    return parent.getChild(index + 1);
  }

  private SingleNodeOpContext context;

  private int initialFocus;
  private String oldText;
  private TreeNode oldNode;
  private int oldNodeCount;
  private long oldUpdateTime;

  /**
   * インスタンスを生成します。
   * @param node 現在選択されているノード
   */
  public CombineNodeOp(TreeEditorPanel panel, TreeNode node, int initialFocus) {
    super("\u30ce\u30fc\u30c9\u306e\u7d50\u5408");
    context = new SingleNodeOpContext(panel, node);
    this.initialFocus = initialFocus;
    oldText = null;
    oldNode = null;
    // -1, null and 0 mark that no do has been recorded yet.
    oldNodeCount = -1;
    oldUpdateTime = 0L;
  }

  @Override
  public void executeDo() {

    TreeNode currentNode = context.getCurrent();

    // The caret goes to the old end of the text, which is the join point; merging "ab" with "cd"
    // leaves the caret at 2.
    int curPosition = currentNode.getText().length();

    // 連結ノード
    TreeNode targetNode = getCombineTarget(currentNode);
    this.oldNode = targetNode;
    this.oldText = currentNode.getText();
    this.oldNodeCount = currentNode.getChildrenCount();
    this.oldUpdateTime = currentNode.getUpdate_time();

    ArrayList<TreeNode> removed = new ArrayList<TreeNode>();
    // Children are taken from last to first and prepended to the list, so the list keeps their
    // original order and they are appended to the current node in that order.
    for (int i = targetNode.getChildrenCount() - 1; i >= 0; i--) {
      TreeNode childNode = targetNode.getChild(i);
      targetNode.remove(childNode);
      removed.add(0, childNode);
    }
    // The emptied target is detached here and stays in oldNode for undo; its text is still read
    // below.
    targetNode.getParent().remove(targetNode);
    for (int i = 0; i < removed.size(); i++) {
      currentNode.add(removed.get(i));
    }
    currentNode.setText(currentNode.getText() + targetNode.getText());
    currentNode.setUpdate_time(System.currentTimeMillis());

    context.setFocusedNode(currentNode);
    context.setCaretPosition(currentNode, curPosition);
  }

  @Override
  public void executeUndo() {

    TreeNode currentNode = context.getCurrent();
    currentNode.setText(this.oldText);
    currentNode.setUpdate_time(this.oldUpdateTime);

    ArrayList<TreeNode> removed = new ArrayList<TreeNode>();
    // Children past the saved count are the ones moved in from the target. With 2 original
    // children and 3 moved, indices 4 down to 2 are removed and kept in their original order.
    for (int i = currentNode.getChildrenCount() - 1; i >= this.oldNodeCount; i--) {
      TreeNode childNode = currentNode.getChild(i);
      currentNode.remove(childNode);
      removed.add(0, childNode);
    }
    TreeNode parentNode = currentNode.getParent();
    // The saved sibling is reinserted into the parent relative to the current node, and then gets
    // its moved children back.
    parentNode.insert(currentNode, this.oldNode);

    for (int i = 0; i < removed.size(); i++) {
      this.oldNode.add(removed.get(i));
    }

    TreeNode fNode = this.oldNode;
    int fPos = 0;
    // FOCUS_UPPER puts the caret at the end of the restored current node; any other value focuses
    // the reinserted sibling at position 0.
    if (this.initialFocus == FOCUS_UPPER) {
      fNode = currentNode;
      fPos = currentNode.getText().length();
    }
    // Saved state is cleared, and the next executeDo records it again.
    this.oldNode = null;
    this.oldText = null;
    this.oldNodeCount = -1;
    this.oldUpdateTime = 0L;

    context.setFocusedNode(fNode);
    context.setCaretPosition(fNode, fPos);
  }

}
