/*
 * Changes the node type of every selected node to one fixed type and keeps the action's enabled,
 * selected and visible state in step with the selection. setParent attaches to the editor panel,
 * or to the frame when no panel exists yet; in that case frameStarted attaches to the panel later.
 * The selection, model and hoist callbacks move node listeners from the old selection to the new
 * one, so propertyChanged sees type changes on the nodes now selected. actionPerformed gathers one
 * ChangeNodeTypeOp per node that needs changing and runs them through the context as a single
 * CompositeOperation.
 */
package jp.drarelor.treeeditor.action;

import java.awt.event.ActionEvent;
import java.util.ArrayList;

import jp.drarelor.tarp.desktop.op.CompositeOperation;
import jp.drarelor.tarp.desktop.op.Operation;
import jp.drarelor.tarp.desktop.ui.ToolbarButton;
import jp.drarelor.treeeditor.ITreeEditorPanel;
import jp.drarelor.treeeditor.ITreeNodePanel;
import jp.drarelor.treeeditor.Metadata;
import jp.drarelor.treeeditor.TreeEditorContext;
import jp.drarelor.treeeditor.TreeEditorFrame;
import jp.drarelor.treeeditor.TreeEditorFrameListener;
import jp.drarelor.treeeditor.TreeEditorPanel;
import jp.drarelor.treeeditor.TreeEditorPanelListener;
import jp.drarelor.treeeditor.TreeNode;
import jp.drarelor.treeeditor.TreeNodeListener;
import jp.drarelor.treeeditor.op.ChangeNodeTypeOp;

public abstract class NodeTypeActionListener extends
							 jp.drarelor.treeeditor.TreeEditorAction
					implements TreeEditorPanelListener,
							   TreeEditorFrameListener,
							   TreeNodeListener {
	private static final long serialVersionUID = 1L;
	
	/**
	 * Target type applied by actionPerformed. It is null until setNodeType is called, and while it
	 * is null the default getNodeType throws.
	 */
	private String nodeType = null;
	
	
	/**
	 * Nodes this object is currently registered on as a TreeNodeListener, kept so it can
	 * unregister before the next refresh. It is null when there was no panel.
	 */
	private TreeNode[] lastSelected = null;
	
	public NodeTypeActionListener(String name) {
		super(name);
	}
	
	@Override
	public void setParent(TreeEditorFrame parent) {
		super.setParent(parent);
		ITreeEditorPanel panel = parent.getITreeEditorPanel();
		if(panel == null){
			parent.addTreeEditorFrameListener(this);
		} else {
			panel.addTreeEditorPanelListener(this);
		}
		
		refreshEnabled();
	}

	public void actionPerformed(ActionEvent e) {
		ITreeEditorPanel editPanel = parent.getITreeEditorPanel();
		// A null selection means there is nothing to change.
		TreeNode[] nodes = editPanel.getSelectedNodes( TreeEditorPanel.SELECTED_ALL );
		if(nodes == null){
			return ;
		}
		
		// getNodeType is overridable. An override returning null cancels the action; the default
		// throws IllegalStateException if no type was set.
		String nodeType = getNodeType( nodes );
		if(nodeType == null){
			return;
		}
		
		ArrayList<Operation> ops = new ArrayList<Operation>();
		Operation op;
		for(int j=0;j<nodes.length;j++){
			TreeNode node = nodes[j];
			if(node == null){
				continue;
			}
			
			// Nodes that already have the target type are skipped. For example, with three nodes
			// selected and one already of that type, two ops are built.
			if(nodeType.equals( node.getNodeType() )){
				continue;
			}
			
			// Each op is given both the new type and the node's current type.
			op = new ChangeNodeTypeOp( node,
									   nodeType,
									   node.getNodeType() );
			ops.add( op );
		}
		
		// When every selected node already has the type, nothing is executed.
		if(ops.size() == 0){
			return;
		}
		
		// All changes are bundled so the context executes them as one operation.
		op = new CompositeOperation( ops.toArray( new Operation[0] ) );
		
		TreeEditorContext context = parent.getContext();
		context.execute( op );
	}
	
	public void focusChanged(TreeEditorPanel source,
							 TreeNode focusedNode,
							 int colIndex) {
	}

	/**
	 * Listeners are moved from the previous selection to the current one, so type changes are
	 * tracked only for the nodes now selected.
	 */
	public void selectionChanged(TreeEditorPanel source) {
		if(lastSelected != null){
			for(int i=0;i<lastSelected.length;i++){
				lastSelected[i].removeTreeNodeListener( this );
			}
		}
	
		// refreshEnabled returns the selection it evaluated, and that array becomes the set to
		// listen to.
		lastSelected = refreshEnabled();

		if(lastSelected == null){
			return;
		}

		for(int i=0;i<lastSelected.length;i++){
			lastSelected[i].addTreeNodeListener( this );
		}
	}

	public void structureChanged(TreeEditorPanel source) {
	}


	/**
	 * A model change runs the same rebinding as a selection change.
	 */
	public void modelChanged(TreeEditorPanel source) {
		if(lastSelected != null){
			for(int i=0;i<lastSelected.length;i++){
				lastSelected[i].removeTreeNodeListener( this );
			}
		}
	
		lastSelected = refreshEnabled();

		if(lastSelected == null){
			return;
		}

		for(int i=0;i<lastSelected.length;i++){
			lastSelected[i].addTreeNodeListener( this );
		}
	}

	public void selectionRendererChanged(TreeEditorPanel source) {
		
	}

	public void openingHoistRequested(ITreeEditorPanel source,
									  TreeNode node) {
	}

	public void closingHoistRequested(ITreeEditorPanel source) {
	}

	/**
	 * Opening a hoist can change the visible selection, so the listeners are rebound.
	 */
	public void hoistOpened(ITreeEditorPanel source,
							ITreeNodePanel node) {
		if(lastSelected != null){
			for(int i=0;i<lastSelected.length;i++){
				lastSelected[i].removeTreeNodeListener( this );
			}
		}
		
		lastSelected = refreshEnabled();

		if(lastSelected == null){
			return;
		}
		for(int i=0;i<lastSelected.length;i++){
			lastSelected[i].addTreeNodeListener( this );
		}
	}

	/**
	 * Closing the hoist rebinds in the same way as opening it.
	 */
	public void hoistClosed(ITreeEditorPanel source) {
		if(lastSelected != null){
			for(int i=0;i<lastSelected.length;i++){
				lastSelected[i].removeTreeNodeListener( this );
			}
		}
		
		lastSelected = refreshEnabled();

		if(lastSelected == null){
			return;
		}
		for(int i=0;i<lastSelected.length;i++){
			lastSelected[i].addTreeNodeListener( this );
		}
	}

	public void childChanged(TreeNode source,
							 int action,
							 TreeNode child) {
	}

	public void parentChanged(TreeNode source,
							  TreeNode parent) {
	}

	public void propertyChanged(TreeNode source,
								int prop,
								Object value) {
		// 9: node type property
		if(prop != 9){
			return;
		}
		
		// The state is re-evaluated against the panel's whole current selection, not only the
		// source node.
		refreshEnabled();
	}

	public void metadataAdded(TreeNode source,
							  Metadata metadata) {
	}

	public void metadataChanged(TreeNode source,
								Metadata metadata) {
	}

	public void metadataRemoved(TreeNode source,
								Metadata metadata) {
	}

	public void metadatasUpdated(TreeNode source) {
	}

	/**
	 * This is the deferred registration from setParent. It does not fill lastSelected, so node
	 * listeners start with the next selection change.
	 */
	public void frameStarted(TreeEditorFrame frame) {
		frame.getITreeEditorPanel().addTreeEditorPanelListener( this );

		refreshEnabled();
	}

	public void frameStopped(TreeEditorFrame frame) {
	}

	
	/**
	 * By default the nodes argument is ignored and the single configured type is returned.
	 */
	protected String getNodeType(TreeNode[] nodes) {
		if(this.nodeType == null){
			throw new IllegalStateException();
		}
		
		return this.nodeType;
	}
	
	/**
	 * Hooks for the refreshed state. Each receives the panel's selection, which may be null.
	 */
	protected abstract boolean isEnabled(TreeNode[] nodes);

	protected abstract boolean isVisible(TreeNode[] nodes);
	
	protected abstract boolean isSelected(TreeNode[] nodes);
	
	/**
	 * null is rejected, so once set the type can never return to null.
	 */
	protected void setNodeType(String nodeType){
		if(nodeType == null){
			throw new IllegalArgumentException();
		}
	
		this.nodeType = nodeType;
	}

	/**
	 * Returns null and leaves the state untouched when there is no parent or panel. Otherwise it
	 * applies the three hook results and returns the selection it used.
	 */
	private TreeNode[] refreshEnabled(){
		if(parent == null){
			return null;
		}
		
		ITreeEditorPanel panel = parent.getITreeEditorPanel();
		if(panel == null){
			return null;
		}
		
		TreeNode[] selected = panel.getSelectedNodes( TreeEditorPanel.SELECTED_ALL );
		
		boolean enabled = false;
		boolean visible = false;
		boolean select  = false;
		enabled = isEnabled(selected);
		select  = isSelected(selected);
		visible = isVisible(selected);
		
		setEnabled(enabled);
		ToolbarButton.setSelected(this, select);
		ToolbarButton.setVisibility(this, visible);

		return selected;
	}
}
