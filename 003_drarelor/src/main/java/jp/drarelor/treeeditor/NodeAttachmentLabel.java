/*
 * Wraps an attachment label as a focusable tree row that draws the panel's selection over itself
 * and turns keys into tree operations. The constructor resolves the owning TreeEditorPanel from
 * the given TreeNodePanel. setSelection stores the element, and paint has the panel's renderer
 * draw it. The inner key adapter routes Enter, Tab, BackSpace and Delete into create, move and
 * remove operations, and looks up neighbouring rows for up and down movement.
 */
package jp.drarelor.treeeditor;

import java.awt.Graphics;

import javax.swing.JComponent;

import jp.drarelor.treeeditor.attachment.AttachmentLabel;
import jp.drarelor.treeeditor.op.CreateNodeOp;
import jp.drarelor.treeeditor.op.MoveLeftNodeOp;
import jp.drarelor.treeeditor.op.MoveRightNodeOp;
import jp.drarelor.treeeditor.op.RemoveNodeOp;

/**
 * TreeNode + AttachmentJLabel
 *
 */
public class NodeAttachmentLabel
extends AttachmentLabel
implements FocusableContentComponent {
	private static final long serialVersionUID = 1L;

	private TreeEditorContext context;

	private TreeEditorPanel parentPanel;
	private TreeNode node;
	/**
	 * Null until a selection is set; it is passed as is to the selection renderer on each paint.
	 */
	private SelectionElement currentSelection;
	
	private boolean editable;



	/**
	* コンストラクタ
	* 
	* @param context
	* @param panel
	* @param node
	* @param editable
	*/
	public NodeAttachmentLabel(TreeEditorContext context, TreeNodePanel panel,
			TreeNode node, boolean editable) {
		super(context, panel, node);
		
		this.context = context;
		this.parentPanel = panel.getTreeEditorPanel();
		this.node = node;
		this.currentSelection = null;

		this.editable = editable;
	}

	
	/**
	 * キーイベントアダプタを生成します。
	 * 
	 * @return
	 */
	public TreeEditorKeyAdapter<NodeAttachmentLabel> createKeyAdapter() {
		return new ImageLabelKeyAdapter(
				this.parentPanel, this.node, this);
	}
	

	/* (非 Javadoc)
	 * @see jp.drarelor.treeeditor.FocusableContentComponent#getIndentWidth()
	 */
	public int getIndentWidth() {
		// A node that has no row panel in the editor gets an indent of 0.
		TreeNodePanel panel = this.parentPanel.getPanel(this.node);
		if(panel == null) return 0;
		
		return panel.getIndentWidth();
	}



	
	/* (非 Javadoc)
	 * @see javax.swing.JComponent#paint(java.awt.Graphics)
	 */
	public void paint(Graphics g) {
		super.paint(g);
		
		// Drawn after the label so the selection overlay lies on top of the attachment.
		this.parentPanel.getSelectionRenderer().render(g, this.getSize(), this.currentSelection);
	}



	/* (非 Javadoc)
	 * @see jp.drarelor.treeeditor.FocusableContentComponent#setSelection(jp.drarelor.treeeditor.SelectionElement)
	 */
	@Override
	public void setSelection(SelectionElement selection) {
		this.currentSelection = selection;
		// The overlay is only drawn in paint, so a repaint is needed for the change to show.
		this.repaint();
	}


	/* (非 Javadoc)
	 * @see jp.drarelor.treeeditor.FocusableContentComponent#getNode()
	 */
	public TreeNode getNode() {
		return this.node;
	}

	/**
	 * The label has no text caret, so both caret setters do nothing.
	 */
	public void setCaretX(int cursorX, int direction) {
	}

	public void setCaretY(int cursorY, int direction) {
	}
	
	
	
	
	public TransferableTypeSelector createTypeSelector() {
		return new DefaultTransferableTypeSelector();
	}


	
	/* (非 Javadoc)
	 * @see jp.drarelor.treeeditor.FocusableContentComponent#isEditable()
	 */
	@Override
	public boolean isEditable() {
		return this.editable;
	}



	// キーアダプタ
	private class ImageLabelKeyAdapter
	extends TreeEditorKeyAdapter<NodeAttachmentLabel> {

		/**
		 * コンストラクタ
		 *
		 */
		public ImageLabelKeyAdapter(TreeEditorPanel panel, TreeNode node,
				NodeAttachmentLabel component) {
			super(panel, node, component);
		}

		
		
		/**
		 * 移動受け入れ処理
		 * override
		 * 
		 * @param direction
		 */
		@Override
		protected int acceptMoving(int direction) {
			return 0;
		}
		
		
		
		/**
		* Enterキー処理を行います。
		* 
		* override
		* 
		* @param withAlt
		*/
		@Override
		protected void doEnter(boolean withAlt) {
			
			// Enter with Alt does nothing. Plain Enter adds a node of the same type and passes 0
			// to both the addibility check and the operation.
			if(! withAlt) {		// ノード追加
				TreeNode node = this.getNode();
				TreeEditorPanel panel = this.getPanel();
				
				if(! CreateNodeOp.isAddible(node, 0)) return;
				
				CreateNodeOp op = new CreateNodeOp(panel, node, 0, node.getNodeType());
				// Runs through the context field, the one passed to the constructor.
				NodeAttachmentLabel.this.context.execute(op);
			}
			
		}



		/**
		* Tabキー処理を行います。
		* 
		* override
		* 
		* @param withShift
		*/
		@Override
		protected void doTab(boolean withShift) {
			TreeNode node = this.getNode(); 
			TreeEditorPanel panel = this.getPanel();
			
			// Tab moves the node right and Shift+Tab moves it left, each only when the operation
			// reports the node movable.
			if(! withShift) {
				if(! MoveRightNodeOp.isMovable(node)) return;

				MoveRightNodeOp op = new MoveRightNodeOp(panel, node);
				NodeAttachmentLabel.this.context.execute(op);
				
			} else {
				if(! MoveLeftNodeOp.isMovable(node)) return;

				MoveLeftNodeOp op = new MoveLeftNodeOp(panel, node);
				NodeAttachmentLabel.this.context.execute(op);
				
			}
		}

		
		
		/**
		* BackSpaceキーを処理する場合はtrueを返します。
		* 
		* override
		* 
		* @return 
		*/
		@Override
		protected boolean doBackSpace() {
			// BackSpace and Delete both use removeNode, so they remove this node in the same way.
			return this.removeNode();
		}

		
		
		/**
		 * DELキーを処理する場合はtrueを返します。
		 * 
		 * override
		 * 
		 * @return
		 */
		@Override
		protected boolean doDelete() {
			return this.removeNode();
		}
		
		
		
		protected JComponent getComponentRelative(int direction, boolean includeChild) {
			TreeNode node = this.getNode(); 
			TreeEditorPanel panel = this.getPanel();
			
			TreeNode retNode = null;
			// Direction 0 looks up the previous line and 1 the next line; any other value leaves
			// retNode null, and the method returns null.
			if(direction == 0) {			// 上方向
				retNode = TreeNodeUtil.movePrevLineNode(node, includeChild);
				
			} else if(direction == 1) {	// 下方向
				retNode = TreeNodeUtil.moveNextLineNode(node, includeChild);
				
			}
		
			if(retNode == null) return null;

			// Returns the content component of the row panel that holds the found node.
			return panel.getPanel(retNode).getContentComponent();
		}


		private boolean removeNode() {
			TreeNode parent = NodeAttachmentLabel.this.node.getParent();
			// A root node has no parent and is never removed; false reports the key as not
			// handled.
			if(parent == null) return false;
			
			TreeEditorPanel panel = this.getPanel(); 
			// Here the context comes from the frame that holds the panel, not from the context
			// field.
			TreeEditorContext context = TreeEditorFrame.getFrame(panel).getContext();
			
			TreeNode[] nodes = {NodeAttachmentLabel.this.node};
			if(RemoveNodeOp.isRemovable(panel, nodes)) {
				
				// The caret is moved before the operation runs, while the node is still in the
				// tree.
				this.setPreviousEndOfCaret();
				RemoveNodeOp op = new RemoveNodeOp(panel, nodes);
				context.execute(op);
			}
			
			// Returns true even when isRemovable refused, so the key counts as handled either way.
			return true;
		}

		
		
	}



}
