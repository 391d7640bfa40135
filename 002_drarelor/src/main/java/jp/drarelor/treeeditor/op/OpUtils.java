package jp.drarelor.treeeditor.op;

import javax.swing.JComponent;

import jp.drarelor.treeeditor.ControlLabel;
import jp.drarelor.treeeditor.ITreeEditorPanel;
import jp.drarelor.treeeditor.ITreeNodePanel;
import jp.drarelor.treeeditor.TreeNode;

/**
 * オペレーションのユーティリティクラス。
 *
 */
public abstract class OpUtils {

  /**
   * ノードからパスを取得します。
   * ルートからのパスです。
   * @param node 対象ノード
   * @return 指定したノードのパス
   */
  public static TreeNodePath getPath(TreeNode node) {
    // Recurses up to the node without a parent. Example: the second child of the root's first
    // child gives Sub(Sub(Root(root), 0), 1).
    TreeNode parentNode = node.getParent();
    if (parentNode == null) {
      return new RootTreeNodePath(node);
    }

    // The index is fixed now; inserting or removing an earlier sibling later changes which node
    // the path names.
    int index = parentNode.indexOf(node);
    TreeNodePath parent = getPath(parentNode);
    return new SubTreeNodePath(parent, index);
  }

  /**
   * 配列をパス配列に変換します。
   * @param nodes 変換したい配列
   * @return パス配列
   */
  public static TreeNodePath[] getPath(TreeNode[] nodes) {
    TreeNodePath[] path = new TreeNodePath[nodes.length];
    for (int i = 0; i < nodes.length; i++) {
      path[i] = getPath(nodes[i]);
    }

    return path;
  }

  /**
   * パス配列からノード配列を取得します。
   * @param path パス配列
   * @return ノード配列
   */
  public static TreeNode[] getNodes(TreeNodePath[] path) {
    TreeNode[] nodes = new TreeNode[path.length];
    for (int i = 0; i < path.length; i++) {
      nodes[i] = path[i].getNode();
    }

    return nodes;
  }

  /**
   * 選択(フォーカス)を設定します。
   * @param panel パネルのインターフェース
   * @param targetNode ターゲットのノード
   * @param metadataIndex フォーカスを当てたいメタデータのインデックス
   *   詳しくは {@link ITreeNodePanel#getMetadataComponent(int)} 参照。
   * @return 成功した場合は true 失敗した場合は false
   */
  public static boolean setFocusedNode(ITreeEditorPanel panel, TreeNode targetNode,
      int metadataIndex) {
    // A null panel counts as success, so ops can run on a model with no UI.
    if (panel == null) {
      return true;
    }

    // Node focus is set first; its result is returned unless the metadata component rejects the
    // index.
    boolean r = setFocusedNode(panel, targetNode);
    ITreeNodePanel nodePanel = panel.getPanel(targetNode);
    if (nodePanel == null) {
      return r;
    }

    try {
      JComponent comp = nodePanel.getMetadataComponent(metadataIndex);
      comp.requestFocus();

      return r;
    } catch (IllegalArgumentException e) {
      return false;
    }
  }

  /**
   * 選択(フォーカス)を設定します。
   * @param panel パネルのインターフェース
   * @param targetNode ターゲットのノード
   * @return 成功した場合は true 失敗した場合は false
   */
  public static boolean setFocusedNode(ITreeEditorPanel panel, TreeNode targetNode) {
    if (panel == null) {
      return true;
    }

    panel.setFocusedNode(targetNode, true);
    ITreeNodePanel nodePanel = panel.getPanel(targetNode);
    if (nodePanel == null) {
      return false;
    }

    // Scrolls only once the node panel has actually taken focus.
    if (nodePanel.hasFocusGained()) {
      nodePanel.scrollRectToVisible();
    }

    return true;
  }

  /**
   * 移動用に、指定された方向に合わせた並べ替えを行います。
   * 移動方向が上または下の場合は逆順にした配列を返し、
   * それ以外の場合は入力配列をそのまま返します。
   * @param nodes ノード配列
   * @param position 移動方向
   * @return ソート済ノード配列
   */
  public static TreeNode[] sortNodesForMoveOp(TreeNode[] nodes, int position) {
    if (nodes == null) {
      throw new IllegalArgumentException();
    }

    // Only up and down reverse the order; other directions return the same array, not a copy.
    if (position != ControlLabel.DOWN && position != ControlLabel.UP) {
      return nodes;
    }

    // Example: [a, b, c] becomes [c, b, a].
    TreeNode[] ret = new TreeNode[nodes.length];
    for (int i = 0; i < nodes.length; i++) {
      ret[ret.length - i - 1] = nodes[i];
    }

    return ret;
  }

}
