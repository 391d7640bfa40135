/*
 * Displays an image whose source is a link stored as the node's content, and adds tree-editing
 * keys on top of the inherited link image display. The label keeps its node, the owning editor
 * panel and the current selection. paint draws the image through the superclass and then overlays
 * the selection using the panel's selection renderer. Key handling goes through a new inner
 * adapter each time one is requested. That adapter turns Enter, Tab, Backspace, Delete and
 * delete-all into node operations run by the editor context, and turns up/down into the content
 * component of the previous or next line's node.
 */
package jp.drarelor.treeeditor;

import java.awt.Graphics;

import javax.swing.JComponent;

import jp.drarelor.treeeditor.image.ImageHolder;
import jp.drarelor.treeeditor.link.LinkImageLabel;
import jp.drarelor.treeeditor.link.LinkedContent;
import jp.drarelor.treeeditor.op.CreateNodeOp;
import jp.drarelor.treeeditor.op.MoveLeftNodeOp;
import jp.drarelor.treeeditor.op.MoveRightNodeOp;
import jp.drarelor.treeeditor.op.RemoveNodeOp;

/**
 * リンクされたイメージを参照するImageの表示に対するラベル。
 * リンクの対象はノードのコンテンツとして格納されている。
 */
public class NodeLinkImageLabel extends LinkImageLabel {

	private static final long serialVersionUID = 1L;

	private TreeEditorContext context;

	private TreeEditorPanel parentPanel;

	private TreeNode node;

	/**
	 * Last selection passed to setSelection; it is null until then, and paint draws it on every
	 * repaint.
	 */
	private SelectionElement currentSelection;

	private boolean editable;

	public NodeLinkImageLabel(TreeEditorContext context, TreeNodePanel panel, TreeNode node, boolean editable) {
		super(context, panel, node);
		this.context = context;
		// The editor panel is looked up once from the node panel. It supplies the node-panel
		// lookup, the selection renderer, the model and the transfer type selector.
		this.parentPanel = panel.getTreeEditorPanel();
		this.node = node;
		this.currentSelection = null;
		this.editable = editable;
	}

	public TreeEditorKeyAdapter<NodeLinkImageLabel> createKeyAdapter() {
		return new ImageLabelKeyAdapter(parentPanel, node, this);
	}

	@Override
	public void moveFocus(FocusableContentComponent.Direction dir) {
		if (dir == null) throw new IllegalArgumentException();
		// A fresh adapter is built for each call, and the focusable-content direction is
		// translated into the adapter's own direction code before moving.
		createKeyAdapter().moveFocus(TreeEditorKeyAdapter.resolveDirection(dir));
	}

	@Override
	public int getIndentWidth() {
		ITreeNodePanel nodePanel = parentPanel.getPanel(node);
		// A node with no panel registered in the editor panel gets no indent.
		if(nodePanel == null) {
			return 0;
		}
		return nodePanel.getIndentWidth();
	}

	/**
	 * @see javax.swing.JLabel#paint(java.awt.Graphics)
	 */
	@Override
	public void paint(Graphics g) {
		// The image is painted first, so the selection overlay ends up on top of it.
		super.paint(g);

		// ノード選択の描画を行う
		parentPanel.getSelectionRenderer().render(g, getSize(), currentSelection);
	}

	@Override
	public void setSelection(SelectionElement selection) {
		currentSelection = selection;

		// Repaint so that paint redraws with the new selection.
		repaint();
	}

	@Override
	public TreeNode getNode() {
		return node;
	}

	/**
	 * {@inheritDoc}<br>
	 * このクラスでは何もしない。
	 */
	@Override
	public void setCaretX(int cursorX, int direction) {
		// 何もしない
	}

	/**
	 * {@inheritDoc}<br>
	 * このクラスでは何もしない。
	 */
	@Override
	public void setCaretY(int cursorY, int direction) {
		// 何もしない
	}

	@Override
	public TransferableTypeSelector createTypeSelector() {
		return new DefaultTransferableTypeSelector(parentPanel);
	}


	@Override
	public boolean isEditable() {
		return editable;
	}


	/**
	 * {@inheritDoc}
	 */
	@Override
	protected ImageHolder getContent() {
		RichContent content = node.getContent();
		// A node without content, or whose content is not a link, yields null, which leaves
		// nothing to show.
		if(content == null) {
			return null;
		}
		if(!(content instanceof LinkedContent)) {
			return null;
		}
		return new LinkImageLabel.HolderImpl((LinkedContent)content);
	}

	private class ImageLabelKeyAdapter extends TreeEditorKeyAdapter<NodeLinkImageLabel> {

    	public ImageLabelKeyAdapter(TreeEditorPanel panel, TreeNode node, NodeLinkImageLabel component) {
    		super(panel, node, component);
    	}

		@Override
		protected int acceptMoving(int direction) {
			// Returns 0 for every direction.
			return 0;
		}

		@Override
		protected void doEnter(boolean withAlt) {
			// Enter with Alt does nothing. Plain Enter asks CreateNodeOp which kind of creation
			// applies to this node, and stops if the model does not allow it.
			if(!withAlt) {
	    		// 同一のレベルで兄弟ノードを作成する
	    		TreeNode node = getNode();
	    		ITreeEditorPanel panel = getPanel();

	    		int opType = CreateNodeOp.getEnterOperation(panel.getModel(), node);
	    		if(!CreateNodeOp.isAddible(panel.getModel(), node, opType)) {
	    			return;
	    		}

	    		// The new node takes the current node's type.
	    		CreateNodeOp op = new CreateNodeOp(panel, node, opType, node.getNodeType());
	    		context.execute(op);
			}
		}

		@Override
		protected void doTab(boolean withShift) {
    		TreeNode node = getNode();
    		ITreeEditorPanel panel = getPanel();

    		// Tab moves the node right and Shift+Tab moves it left, each only when the model
    		// allows the move.
    		if(!withShift) {
	    		if(!MoveRightNodeOp.isMovable(panel.getModel(), node)) {
	    			return;
	    		}

	    		MoveRightNodeOp op = new MoveRightNodeOp(panel, node);
	    		context.execute(op);

    		} else {
	    		if(!MoveLeftNodeOp.isMovable(panel.getModel(), node)) {
	    			return;
	    		}

	    		MoveLeftNodeOp op = new MoveLeftNodeOp(panel, node);
	    		context.execute(op);
    		}
		}

		@Override
		protected boolean doBackSpace() {
			return removeNode();
		}

		@Override
		protected boolean doDelete() {
			return removeNode();
		}

		@Override
		protected void doAllDelete() {
			// The node is put into the copy buffer before removal, so delete-all acts like a cut;
			// the result of removeNode is not used here.
			TreeNode[] nodes = new TreeNode[] {
				NodeLinkImageLabel.this.node
			};
			context.setCopyNode(TreeEditorFrame.getFrame(parentPanel), nodes, parentPanel.getModel().getDataStore());
			removeNode();
		}

		@Override
		protected JComponent getComponentRelative(int direction, boolean includeChild) {
			TreeNode node = getNode();
			ITreeEditorPanel panel = getPanel();

			TreeNode retNode = null;

			// Direction 0 is the previous line and 1 is the next line; any other value leaves
			// retNode null, so null is returned.
			if(direction == 0) {
				retNode = TreeNodeUtil.movePrevLineNode(panel.getModel(), node, includeChild);
			} else if(direction == 1) {
				retNode = TreeNodeUtil.moveNextLineNode(panel.getModel(), node, includeChild);
			}

			if(retNode == null) {
				return null;
			}

			ITreeNodePanel retNodePanel = panel.getPanel(retNode);

			// A target node with no panel in the editor also yields null.
			if(retNodePanel == null) {
				return null;
			}

			return retNodePanel.getContentComponent();
		}

		/**
		 * {@link TreeNode}を削除する
		 * @return すべての作業が正常に終了した場合はtrue
		 */
		private boolean removeNode() {
    		// Returns false for the root, and false for a removable node that is not empty, in
    		// which case nothing is removed. In every other case it returns true, including when
    		// RemoveNodeOp reports the node as not removable and nothing is done.
    		if(TreeNodeUtil.isRoot(parentPanel.getModel(), NodeLinkImageLabel.this.node)) {
    			// ルートは削除しない
    			return false;
    		}

    		ITreeEditorPanel panel = getPanel();

    		TreeEditorContext context = panel.getContext();
			TreeNode[] nodes = new TreeNode[] {
				NodeLinkImageLabel.this.node
			};

			if(RemoveNodeOp.isRemovable(panel, nodes)) {
				if(!RemoveNodeOp.isEmpty(NodeLinkImageLabel.this.node)) {
					return false;
				}
				// Caret placement is requested before the remove operation runs, while the node is
				// still in the model.
				this.setPreviousEndOfCaret();

				RemoveNodeOp op = new RemoveNodeOp(panel, nodes);
				context.execute(op);
			}

			return true;
		}
    }
}
