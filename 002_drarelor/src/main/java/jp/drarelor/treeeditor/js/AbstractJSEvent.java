/*
 * Base for events handed to scripts: init stores the receiving script's scope, and subclasses then
 * use getJSTreeNode to wrap a model node as a script node bound to that scope's document. init
 * must run first, or getJSTreeNode throws IllegalStateException.
 */
package jp.drarelor.treeeditor.js;

import jp.drarelor.treeeditor.TreeEditorModel;
import jp.drarelor.treeeditor.TreeNode;
import jp.drarelor.treeeditor.js.model.JSTreeNode;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.Scriptable;

/**
 * JavaScriptに渡すイベントの基底クラス
 */
public abstract class AbstractJSEvent implements JSEvent {

  /** イベントを受け取るスクリプトのスコープ */
  private Scriptable scope;

  public abstract String getType();

  /**
   * Only scope is kept; _this and cx are not used.
   */
  public void init(Scriptable scope, Scriptable _this, Context cx) {
    if (scope == null) {
      throw new IllegalArgumentException();
    }
    this.scope = scope;
  }

  /**
   * イベントを受け取るスクリプトのdocumentに属するノードを返す。
   * @param model ノードのモデル
   * @param node ノード
   * @return スクリプト用のノード
   */
  protected JSTreeNode getJSTreeNode(TreeEditorModel model, TreeNode node) {
    if (model == null || node == null) {
      throw new IllegalArgumentException();
    }
    if (scope == null) {
      throw new IllegalStateException();
    }
    return new JSTreeNode(JSUtils.getJSDocument(scope), model, node);
  }
}
