package jp.drarelor.treeeditor.js;

import jp.drarelor.treeeditor.FileManager;
import jp.drarelor.treeeditor.ITreeNodePanel;
import jp.drarelor.treeeditor.TreeEditorContext;
import jp.drarelor.treeeditor.TreeNode;
import jp.drarelor.treeeditor.op.CompositeOp;

import org.mozilla.javascript.Scriptable;

/**
 * ウィンドウ単位のスクリプト実行環境。
 *
 */
public interface ToplevelObject {
  /**
   * コンテキスト情報の取得。
   * 
   * @return コンテキスト情報。
   */
  public TreeEditorContext getContext();
  /**
   * スクリプタブルオブジェクトの取得。
   * 
   * @return スクリプタブルオブジェクト。
   */
  public Scriptable getScope();
  /**
   * ファイル操作に用いるファイルマネージャの取得。
   * 
   * @return ファイルマネージャ。
   */
  public FileManager getFileManager();
  /**
   * 操作を宣言したオペレーション。
   * 
   * @return オペレーション。
   */
  public CompositeOp getOwnerOp();
  /**
   * 指定のノードに対するパネルの取得。
   * 
   * @param node 対象となるノード。
   * @return パネル。
   */
  public ITreeNodePanel getPanelByNode(TreeNode node);
}
