/*
 * Keeps a panel and the root-based paths of several nodes, taken when the context is built. Later,
 * getCurrent resolves those paths to the nodes now found there, and setFocusedNode focuses a node
 * through OpUtils, which returns early without acting when the panel is null.
 */
package jp.drarelor.treeeditor.op;

import jp.drarelor.treeeditor.ITreeEditorPanel;
import jp.drarelor.treeeditor.TreeNode;

/**
 * 複数のノードの移動を行うオペレーションクラスが取得・保持するコンテキストデータクラス。
 *
 */
public class MultipleNodeOpContext {

  private ITreeEditorPanel panel;

  private TreeNodePath[] nodePath;

  /**
   * コンストラクタ
   * @param panel パネルのインターフェース
   * @param nodes 注目ノード配列
   */
  public MultipleNodeOpContext(ITreeEditorPanel panel, TreeNode[] nodes) {
    if (nodes == null) {
      throw new IllegalArgumentException();
    }

    this.panel = panel;

    this.nodePath = OpUtils.getPath(nodes);
  }


  /**
   * オペレーションを行ったノード一覧を取得します。
   * @return ノード配列
   */
  public TreeNode[] getCurrent() {
    return OpUtils.getNodes(nodePath);
  }

  /**
   * 選択(フォーカス)を設定します。
   * @param targetNode ターゲットのノード
   */
  public void setFocusedNode(TreeNode targetNode) {
    OpUtils.setFocusedNode(panel, targetNode);
  }

}
