/*
 * Event object that gives script menu handlers the focused tree node, if there is one, as a
 * JSTreeNode bound to the same owner and model.
 */
package jp.drarelor.treeeditor.js;

import jp.drarelor.treeeditor.TreeEditorModel;
import jp.drarelor.treeeditor.TreeNode;
import jp.drarelor.treeeditor.js.model.JSTreeNode;

public class JSMenuEvent {
  
  private ToplevelObject owner;
  private TreeEditorModel model;
  private TreeNode focusedNode;
  
  public JSMenuEvent(ToplevelObject owner, TreeEditorModel model, TreeNode focusedNode) {
    // Owner and model are required, but focusedNode may be null.
    if (owner == null || model == null) {
      throw new IllegalArgumentException();
    }
    this.owner = owner;
    this.model = model;
    this.focusedNode = focusedNode;
  }
  
  /**
   * Each call builds a new JSTreeNode wrapper, so two calls return distinct objects; it returns
   * null when no node was given.
   */
  public JSTreeNode getCurrentTarget() {
    if (focusedNode == null) {
      return null;
    }
    return new JSTreeNode(this.owner, this.model, this.focusedNode);
  }
  
}
