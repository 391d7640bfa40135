/*
 * Declares the editor panel's contract over a TreeEditorModel. It covers the model and root node,
 * focus and selection, lookup of the ITreeNodePanel for a node, paging, hoisting, repainting,
 * listener registration and notify handlers keyed by NotifyPattern. setModel takes the model
 * together with its TreeEditorModelContext.
 */
package jp.drarelor.treeeditor;

import java.awt.Container;
import java.awt.Rectangle;
import java.util.List;

import jp.drarelor.treeeditor.notify.NotifyHandler;
import jp.drarelor.treeeditor.notify.NotifyPattern;
import jp.drarelor.treeeditor.theme.SelectionRenderer;

public interface ITreeEditorPanel {
  
  public TreeEditorContext getContext();
  
  public Container getPanelRootPane();
  
  public SelectionRenderer getSelectionRenderer();
  
  public void movePreviousPage();
  
  public void moveNextPage();
  
  public void addTreeEditorPanelListener(TreeEditorPanelListener listener);
  
  public void removeTreeEditorPanelListener(TreeEditorPanelListener listener);
  
  public void notifyDocumentOpen();
  
  public void notifyDocumentClose();
  
  public void repaintAll(List<TreeNode> updateNodes);
  
  public LevelMarker getLevelMarker();
  
  public void invalidateAllNodes();
  
  public TreeNode getFocusedNode();
  
  /**
   * Besides the node, callers pass a boolean flag named immediate.
   */
  public void setFocusedNode(TreeNode focusedNode, boolean immediate);
  
  public void setModel(TreeEditorModel model, TreeEditorModelContext context);
  
  public TreeNode getRootNode();
  
  public TreeEditorModel getModel();
  
  public ITreeNodePanel getPanel(TreeNode node);
  
  /**
   * The int type argument chooses which nodes are returned; this interface does not define its
   * values.
   */
  public TreeNode[] getSelectedNodes(int type);
  
  public void requestHoist(TreeNode node);
  
  public void requestHoistCancel();
  
  public int getContentWidth();
  
  public void scrollRectToVisible(Rectangle rect);
  
  public void addOneTimeNotifyHandler(NotifyPattern notifyPattern, NotifyHandler handler);
  
  public TreeEditorFrame getOwnerFrame();
  
  public void clearCacheOfJS();
  
  /**
   * Protected-list membership can be changed one node at a time or for an array of nodes in one
   * call.
   */
  public void addProtectedList(TreeNode node);
  public void addProtectedList(TreeNode[] nodes);
  public void removeProtectedList(TreeNode node);
  public void removeProtectedList(TreeNode[] nodes);
  
  /**
   * Maps an int line to a String, so how line numbers are displayed is left to the implementation.
   */
  public String getLineNumberForDisplay(int line);
  
}
