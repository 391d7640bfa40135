/*
 * Appends a metadata definition to a document style as an undoable operation. When an editor panel
 * is available, it then moves keyboard focus to the new column's component on the focused node.
 * The style being changed is handed to execute by the base class.
 */
package jp.drarelor.treeeditor.op;

import javax.swing.JComponent;

import jp.drarelor.treeeditor.MetadataDef;
import jp.drarelor.treeeditor.TreeEditorPanel;
import jp.drarelor.treeeditor.TreeNode;
import jp.drarelor.treeeditor.TreeNodePanel;
import jp.drarelor.treeeditor.config.DocumentStyle;

public class AddMetadataDefOp extends AbstractMetadataDefOp {
  
  private static final String NAME = "\u30ab\u30e9\u30e0\u306e\u8ffd\u52a0";

  private TreeEditorPanel editorPanel;
  private MetadataDef metadataDef;
  
  public AddMetadataDefOp(TreeEditorPanel editorPanel, DocumentStyle owner,
      MetadataDef metadataDef) {
    super(NAME, owner, null);
    if (metadataDef == null) {
      throw new IllegalArgumentException();
    }
    this.editorPanel = editorPanel;
    this.metadataDef = metadataDef;
  }

  protected void execute(DocumentStyle style) {
    if (style == null) {
      throw new IllegalArgumentException();
    }
    // The new definition is appended at the end, so the array length before adding is its index;
    // with three existing definitions the new one gets index 3.
    int addedIndex = style.getMetadataDefs().length;
    style.addMetadataDef(this.metadataDef);
    // Focus handling is optional: with no panel, no focused node or no component at that index,
    // the definition is still added and the method just returns.
    if (editorPanel == null) {
      return;
    }
    TreeNode focusedNode = editorPanel.getFocusedNode();
    if (focusedNode == null) {
      return;
    }
    TreeNodePanel nodePanel = editorPanel.getPanel(focusedNode);
    JComponent comp = nodePanel.getMetadataComponent(addedIndex);
    if (comp == null) {
      return;
    }
    comp.requestFocus();
  }
}
