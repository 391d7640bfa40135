/*
 * Pastes copied content at the focused node. A TransferableTypeSelector is picked from the focused
 * component and passed to context.getCopyObject. If the selector offers a paste text area, the
 * content is pasted there as text. Otherwise a TaskImpl runs through startTaskAndWait: it turns
 * the object into tree nodes backed by a new DefaultDataStore and copies them beside the focused
 * node with CopyNodeOp. Errors raised here and errors recorded by the task both end in one alert
 * plus a stack trace.
 */
package jp.drarelor.treeeditor.action;

import java.awt.event.ActionEvent;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;

import javax.swing.JComponent;

import jp.drarelor.tarp.desktop.WidgetMaker;
import jp.drarelor.tarp.desktop.op.CompositeOperation;
import jp.drarelor.tarp.desktop.op.Operation;
import jp.drarelor.tarp.desktop.ui.Task;
import jp.drarelor.tarp.desktop.ui.TaskStatus;
import jp.drarelor.treeeditor.ControlLabel;
import jp.drarelor.treeeditor.DataStore;
import jp.drarelor.treeeditor.DefaultDataStore;
import jp.drarelor.treeeditor.DefaultTransferableTypeSelector;
import jp.drarelor.treeeditor.FocusableContentComponent;
import jp.drarelor.treeeditor.ITreeEditorPanel;
import jp.drarelor.treeeditor.ITreeNodePanel;
import jp.drarelor.treeeditor.TransferableNode;
import jp.drarelor.treeeditor.TransferableTypeSelector;
import jp.drarelor.treeeditor.TreeEditorActionListener;
import jp.drarelor.treeeditor.TreeEditorModelContext;
import jp.drarelor.treeeditor.TreeNode;
import jp.drarelor.treeeditor.op.CopyNodeOp;
import jp.drarelor.treeeditor.op.OpUtils;

public class PasteActionListener extends TreeEditorActionListener {

	public PasteActionListener() {
	}
	
	public void actionPerformed(ActionEvent e) {
		try {
			TreeNode focusedNode = parent.getITreeEditorPanel().getFocusedNode();
			if(focusedNode == null){
				return ;
			}
			
			// The selector must exist before getCopyObject, which receives it.
			TransferableTypeSelector selector = createSelector( focusedNode );
			
			Object transObj = context.getCopyObject( parent, selector );
			if(transObj == null){
				return;
			}

			// A non-null text area means this is a text paste into a field rather than a node
			// import, so the task is skipped.
			TransferableTypeSelector.TextArea pasteTextArea = selector.getPasteTextArea();
			if(pasteTextArea != null){
				pasteTextArea.paste();
				return;
			}
				
			TaskImpl task = new TaskImpl( transObj );
			parent.startTaskAndWait( task );
			// The task stores its failure instead of throwing it. The failure is rethrown here so
			// the catch below reports it.
			Exception ex = task.getException();
			if(ex != null){
				throw ex;
			}
		} catch(Exception ex){
			WidgetMaker.alert(parent,"読み込みに失敗しました。:"+ex.getMessage());
			ex.printStackTrace();
		}
	}
	

	/**
	 * Falls back to DefaultTransferableTypeSelector when the node has no panel, the panel has no
	 * focused component, or that component is not a FocusableContentComponent.
	 */
	private TransferableTypeSelector createSelector(TreeNode treeNode){
		if(treeNode == null){
			throw new IllegalArgumentException();
		}
		
		ITreeNodePanel nodePanel = parent.getITreeEditorPanel().getPanel( treeNode );
		if(nodePanel == null){
			return new DefaultTransferableTypeSelector( parent.getITreeEditorPanel() );
		}
		
		JComponent comp = nodePanel.getFocusedComponent();
		if(comp == null){
			return new DefaultTransferableTypeSelector( parent.getITreeEditorPanel() );
		}
		
		if(!(comp instanceof FocusableContentComponent)){
			return new DefaultTransferableTypeSelector( parent.getITreeEditorPanel() );
		}
		
		FocusableContentComponent fcomp = (FocusableContentComponent)comp;
		return fcomp.createTypeSelector();
	}
	
	/**
	 * A single node gets one CopyNodeOp. Several nodes are sorted and bundled into one
	 * CompositeOperation. Both paths return true, and an empty array yields an empty composite.
	 */
	private boolean copyNodes( ITreeEditorPanel owner, TreeNode targetNode, TreeNode[] dragNodes, DataStore originalStore, TaskStatus status ){
		DataStore targetStore = parent.getModel().getDataStore();

		// The progress total is the node count, for example 3 for three pasted nodes.
		status.begin( "コピーしています...", dragNodes.length, false );
		
		if(dragNodes.length == 1){
			context.execute( new CopyNodeOp( owner,
											 targetNode,
											 targetStore,
											 dragNodes[0],
											 originalStore,
											 ControlLabel.RIGHT,
											 status ) );
			return true;
		}
		
		ArrayList<Operation> opList = new ArrayList<Operation>();
		Operation op;
		// Ops are built in the order sortNodesForMoveOp returns for ControlLabel.RIGHT, not in
		// clipboard order.
		dragNodes = OpUtils.sortNodesForMoveOp( dragNodes, ControlLabel.RIGHT );
		for(int iNode=0;iNode<dragNodes.length;iNode++){
			op = new CopyNodeOp( owner,
								 targetNode,
								 targetStore,
								 dragNodes[iNode],
								 originalStore,
								 ControlLabel.RIGHT,
								 status );
			
			opList.add( op );
		}
		context.execute( new CompositeOperation(opList) );
		
		return true;
	}
	
	/**
	 * Carries the copied object into the background run and keeps any exception for
	 * actionPerformed to read afterwards.
	 */
	private class TaskImpl implements Task {
		private Object transObj;
		private Exception pasteException;
		
		public TaskImpl(Object transObj){
			this.transObj = transObj;
		}
		
		public String getName() {
			return "インポート中";
		}

		public Exception getException(){
			return pasteException;
		}
		
		public void run(TaskStatus status) {
			TreeEditorModelContext modelContext = parent.getContext().getSystemModelContext();
			// A new store is made on each run and passed both to getTreeNode and as the original
			// store for the copy ops.
			DataStore clipboardDataStore = new DefaultDataStore( modelContext.getFileManager() );
			FileReader fr = null;
			try {
				TreeNode[] copyNodes = TransferableNode.getTreeNode( parent,
																	 parent.getModel(),
																	 transObj,
																	 modelContext.getFileManager(),
																	 clipboardDataStore,
																	 status );
				if(copyNodes == null){
					return ;
				}

				ITreeEditorPanel editPanel = parent.getITreeEditorPanel();
				// Focus is read again at this point instead of reusing the node from
				// actionPerformed. A null focus ends the task without error.
				TreeNode node = editPanel.getFocusedNode();
				if(node == null){
					return ;
				}

				copyNodes( editPanel, node, copyNodes, clipboardDataStore, status );
			} catch(Exception e){
				pasteException = e;
			} finally {
				if(fr != null){
					try {
						fr.close();
					} catch(IOException e){}
					fr = null;
				}
			}
		}
		
	}
}
