package jp.drarelor.treeeditor;

import java.awt.Container;
import java.awt.Rectangle;
import java.util.List;

import jp.drarelor.treeeditor.notify.NotifyHandler;
import jp.drarelor.treeeditor.notify.NotifyPattern;
import jp.drarelor.treeeditor.theme.SelectionRenderer;

/**
 * The editor panel that shows a model's nodes and owns selection, focus, hoisting and the
 * protected node list.
 */
public interface ITreeEditorPanel {
	/**
	 * Supplies execute for operations and the link resolver manager.
	 */
	TreeEditorContext getContext();
	/** 
	 * Returns the content pane for ITreeNodePanels.
	 */
	Container getPanelRootPane();
	/**
	 * ColumnMouseAdapter reads this pane's size when a column drag starts and restores it on
	 * release.
	 */
	Container getContentPane();
	SelectionRenderer getSelectionRenderer();
	
	/**
	 * Moves to previous page.
	 */
	void movePreviousPage();
	
	/**
	 * Moves to next page.
	 */
	void moveNextPage();
	
	/**
	 * Adds a listener for ITreeEditorPanel events.
	 * 
	 * @param listener
	 */
	void addTreeEditorPanelListener(TreeEditorPanelListener listener);
	
	/**
	 * Removes a listener for ITreeEditorPanel events.
	 * 
	 * @param listener
	 */
	void removeTreeEditorPanelListener(TreeEditorPanelListener listener);
	
	/**
	 * Informs to listeners.
	 */
	void notifyDocumentOpen();
	
	/**
	 * Informs to listeners.
	 */
	void notifyDocumentClose();
	
	/**
	 * 
	 * @param refreshNodes
	 */
	void repaintAll(List<TreeNode> refreshNodes);
	/**
	 * Holds the column resize bars used by ColumnMouseAdapter.
	 */
	LevelMarker getLevelMarker();
	
	/**
	 * Removes all invisible {@link TreeNodePanel}.
	 */
	void invalidateAllNodes();

	TreeNode getFocusedNode();
	
	void setFocusedNode(TreeNode node, boolean triggerOtherFocusEvent);
	
	/**
	 * set new model to the editor panel.
	 * 
	 * @param model to be displayed
	 * @param modelContext the optional properties for the model
	 */
	void setModel(TreeEditorModel model, TreeEditorModelContext modelContext);
	
	/**
	 * Returns the TreeNode on top of the displayed tree, in fact this is the top-level node of all sub-trees.
	 * @return
	 */
	TreeNode getRootNode();
	
	/**
	 * Get the underlying model of this panel.
	 * 
	 * @return the model, can be null
	 */
	TreeEditorModel getModel();
	
	/**
	 * Returns the panel corresponding with the specified node.
	 * 
	 * @param node for the panel
	 * @return a panel, null is not found
	 */
	ITreeNodePanel getPanel(TreeNode node);
	
	/**
	 * Collect specified type node from the list.
	 * 
	 * @param selectionType the one of following;
	 *  <dl>
	 *   <dt> List<TreeNode> getHeadOfSelectedNode(); Collects head nodes from the selected nodes list.</dt>
	 *   <dt> List<TreeNode> getDescendantNode(); Collects nodes which includes children from the selected nodes list.</dt>
	 *   <dt> List<TreeNode> {@link MovableTreeEditorPanel#getRemoveDescendantNode()}; Collects nodes which does not have a parent of in the remove nodes list. Only for {@link MovableTreeEditorPanel} can use.</dt>
	 *  </dl> 
	 * @return filtered nodes
	 */
	TreeNode[] getSelectedNodes(int selectionType);
	
	/**
	 * Shows specified node as head of hoisting tree.
	 * 
	 * @param newHoistRoot the node being root of hoisting tree
	 */
	void requestHoist(TreeNode newHoistRoot);
	
	/**
	 * Requests editor panel to cancel node hoisting.
	 */
	void requestHoistCancel();
	
	/**
	 * return the width of display area for text.
	 * 
	 * @return the width of content panel
	 */
	int getContentWidth();
	
	/**
	 * Marks rect to be visible, for to keep given rectangular on screen.
	 * @param rect
	 * @see JComponent#scrollRectToVisible(Rectangle)
	 */
	void scrollRectToVisible(Rectangle rect);
	
	/**
	 * Adds a NotifyHandler and then, remove that immediately after called.
	 * @param pattern
	 * @param handler
	 */
	void addOneTimeNotifyHandler(NotifyPattern pattern, NotifyHandler handler);
	
	/**
	 * LinkTextLabel treats a null result as "not attached yet" and tries again on a later event.
	 */
	TreeEditorFrame getOwnerFrame();
	
	/**
	 * Removes cached JavaScript files for avoiding of using old one.
	 */
	void clearCacheOfJS();
	/**
	 * Protect the node while this panel displayed, add list of marking nodes which should not be GC.
	 * @param node
	 */
	void addProtectedList(TreeNode node);
	/**
	 * Protect the node while this panel displayed, add list of marking nodes which should not be GC.
	 * @param nodes
	 */
	void addProtectedList(TreeNode[] nodes);
	/**
	 * Removes a node from protected node list.
	 * @param node
	 */
	void removeProtectedList(TreeNode node);
	/**
	 * Removes a node from protected node list.
	 * @param nodes
	 */
	void removeProtectedList(TreeNode[] nodes);
	/**
	 * Gets number format String for the specified line index, it is used for document display.
	 * 
	 * @param lineIndex from 0
	 * @return the formatted line number to be displayed
	 */
	String getLineNumberForDisplay(int lineIndex);
}
