/*
 * Edits a node's main text as an undoable value change that also remembers the caret. getValue
 * reads the text and, if a panel shows the node, its caret. setValue writes the text back,
 * restores the caret and focuses the node. The ChangeValueOpContext records an update after do and
 * restores its state after undo.
 */
package jp.drarelor.treeeditor.op;

import jp.drarelor.tarp.desktop.op.ChangeValueOperation;
import jp.drarelor.treeeditor.TreeEditorPanel;
import jp.drarelor.treeeditor.TreeNode;
import jp.drarelor.treeeditor.TreeNodePanel;

public class ChangeTextOp extends 
  ChangeValueOperation<TreeNodePath, TextContent> {

  private TreeEditorPanel editorPanel;
  private ChangeValueOpContext context;
  
  public ChangeTextOp(TreeEditorPanel editorPanel, TreeNode target, 
      String newValue, int newCursor, String oldValue, int oldCursor) {
    super("\u30c6\u30ad\u30b9\u30c8\u306e\u7de8\u96c6",
        OpUtils.getPath(target), new TextContent(newValue, newCursor), 
        new TextContent(oldValue, oldCursor));
    this.editorPanel = editorPanel;
    context = new ChangeValueOpContext(target);
  }
  
  /**
   * The base do runs first, so the context records the update after the new text is in place.
   */
  public void executeDo() {
    super.executeDo();
    context.setUpdate();
  }
  
  public void executeUndo() {
    super.executeUndo();
    context.restore();
  }
  
  protected TextContent getValue(TreeNodePath model) {
    TreeNode node = model.getNode();
    String text = node.getText();
    // The caret defaults to 0 when no panel shows the node.
    int cursor = 0;
    TreeNodePanel panel = getPanel(node);
    if (panel != null) {
      cursor = panel.getTextArea().getCaretPosition();
    }
    return new TextContent(text, cursor);
  }
  
  protected void setValue(TreeNodePath model, TextContent value) {
    TreeNode node = model.getNode();
    node.setText(value.getText());
    TreeNodePanel panel = getPanel(node);
    if (panel != null) {
      panel.getTextArea().setCaretPosition(value.getCursor());
    }
    // Focus moves to the edited node on every setValue, whether or not a panel was found.
    OpUtils.setFocusedNode(editorPanel, node);
  }
  
  private TreeNodePanel getPanel(TreeNode node) {
    if (editorPanel == null) {
      return null;
    }
    return editorPanel.getPanel(node);
  }
}
