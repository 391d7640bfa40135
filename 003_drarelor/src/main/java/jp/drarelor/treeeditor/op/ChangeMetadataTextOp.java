/*
 * Edits the text of one metadata entry of a node as an undoable value change that also carries the
 * caret position. Values are TextContent pairs of text and cursor. setValue writes a copied
 * Metadata back to the node and, when a panel shows the node, moves that entry's caret. After each
 * do the ChangeValueOpContext records an update, and after each undo it restores its saved state.
 */
package jp.drarelor.treeeditor.op;

import jp.drarelor.tarp.desktop.op.ChangeValueOperation;
import jp.drarelor.treeeditor.Metadata;
import jp.drarelor.treeeditor.TreeEditorPanel;
import jp.drarelor.treeeditor.TreeNode;
import jp.drarelor.treeeditor.TreeNodePanel;

/**
 * メタデータのテキストを編集するoperationです。
 */
public class ChangeMetadataTextOp extends 
  ChangeValueOperation<TreeNodePath, TextContent> {

  private TreeEditorPanel editorPanel;
  /**
   * Index of the edited metadata entry, used both on the node and to pick the matching text area
   * in its panel.
   */
  private int targetIndex;
  private ChangeValueOpContext context;
  
  public ChangeMetadataTextOp(TreeEditorPanel editorPanel, TreeNode target, 
      int targetIndex, String newValue, int newCursor, String oldValue, 
      int oldCursor) {
    super("\u30e1\u30bf\u30c7\u30fc\u30bf\u306e\u7de8\u96c6",
        OpUtils.getPath(target), new TextContent(newValue, newCursor), 
        new TextContent(oldValue, oldCursor));
    this.targetIndex = targetIndex;
    this.editorPanel = editorPanel;
    context = new ChangeValueOpContext(target);
  }
  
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
    String text = node.getMetadata(targetIndex).getText();
    // Without an editor panel, or without a panel for this node, the caret is read as 0.
    int cursor = 0;

    TreeNodePanel panel = getPanel(node);
    if (panel != null) {
      cursor = panel.getMetadataTextArea(targetIndex).getCaretPosition();
    }
    return new TextContent(text, cursor);
  }
  
  protected void setValue(TreeNodePath model, TextContent value) {
    TreeNode node = model.getNode();
    // A copy is edited and stored back through setMetadata, so the node's entry is replaced rather
    // than changed in place.
    Metadata mt = node.getMetadata(targetIndex).copy();
    mt.setText(value.getText());
    node.setMetadata(targetIndex, mt);
    TreeNodePanel panel = getPanel(node);
    if (panel != null) {
      panel.getMetadataTextArea(targetIndex).setCaretPosition(value.getCursor());
    }
  }
  
  private TreeNodePanel getPanel(TreeNode node) {
    if (editorPanel == null) {
      return null;
    }
    return editorPanel.getPanel(node);
  }
}
