/*
 * Gives script code a ToplevelObject that owns one CompositeOp named "test". undo reverses
 * whatever that composite holds, and reset disposes it and starts a fresh one. The file manager
 * and the script scope are unavailable and throw UnsupportedOperationException, and no node has a
 * panel.
 */
package jp.drarelor.treeeditor.js.test;

import jp.drarelor.treeeditor.FileManager;
import jp.drarelor.treeeditor.TreeNode;
import jp.drarelor.treeeditor.TreeNodePanel;
import jp.drarelor.treeeditor.js.ToplevelObject;
import jp.drarelor.treeeditor.op.CompositeOp;

import org.mozilla.javascript.Scriptable;

public class DummyToplevelObject implements ToplevelObject {

  private CompositeOp op = new CompositeOp("test");

  public void undo() {
    op.executeUndo();
  }

  /**
   * The old composite is disposed before it is replaced, and its dispose also disposes and removes
   * every operation it collected.
   */
  public void reset() {
    if (op != null) {
      op.dispose();
      op = null;
    }
    op = new CompositeOp("test");
  }

  public FileManager getFileManager() {
    throw new UnsupportedOperationException();
  }

  public CompositeOp getOwnerOp() {
    return op;
  }

  public Scriptable getScope() {
    throw new UnsupportedOperationException();
  }
  
  public TreeNodePanel getPanelByNode(TreeNode node) {
    return null;
  }
}
