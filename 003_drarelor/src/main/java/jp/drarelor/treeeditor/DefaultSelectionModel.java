/*
 * Exposes the panel's current focus as a selection: empty while no node has focus, otherwise one
 * element for the node's line plus one per metadata definition of the document style.
 * TreeEditorPanel focus and structure events update the stored node and fire
 * notifySelectionChanged from the base class. get builds a new ElementImpl on every call instead
 * of keeping a list.
 */
package jp.drarelor.treeeditor;

import java.awt.Color;

/**
 * 選択モデルの初期値
 * 
 * フォーカスノードのみを含む。
 * 
 */
public class DefaultSelectionModel
extends AbstractSelectionModel
implements SelectionModel, TreeEditorPanelListener {
	
	/**
	 * Supplies the style whose metadata definitions set the element count; the constructor rejects
	 * null, so size can dereference it.
	 */
	private TreeEditorModel currentModel;
	
	/**
	 * Null while nothing is focused, which makes size return 0 and get throw.
	 */
	private TreeNode focusedNode;
	
	
	
	/**
	 * コンストラクタ
	 * 
	 * @param currentModel	現在選択されているドキュメントのモデル
	 */
	public DefaultSelectionModel(TreeEditorModel currentModel) {
		if(currentModel == null) throw new IllegalArgumentException();
		
		this.focusedNode = null;
		this.currentModel = currentModel;
	}



	/* (非 Javadoc)
	 * @see jp.drarelor.treeeditor.SelectionModel#get(int)
	 */
	@Override
	public SelectionElement get(int index) {
		// With no focus there are no elements, so every index is out of range.
		if(this.focusedNode == null) throw new ArrayIndexOutOfBoundsException();
		
		// The element index becomes a column index shifted down by one: index 0 gives column -1
		// and index 2 gives column 1. All elements share the focused node.
		return new ElementImpl(this.focusedNode, index - 1);
	}


	
	/* (非 Javadoc)
	 * @see jp.drarelor.treeeditor.SelectionModel#size()
	 */
	@Override
	public int size() {
		if(this.focusedNode == null) return 0;
		// One element for the node itself plus one per metadata definition, so three definitions
		// give a size of 4; a null array counts as none.
		int count = 1;
		{
			MetadataDef[] mt = this.currentModel.getStyle().getMetadataDefs();
			if(mt != null) count += mt.length;
		}
		return count;
	}



	/* (非 Javadoc)
	 * @see jp.drarelor.treeeditor.TreeEditorPanelListener#focusChanged(jp.drarelor.treeeditor.TreeEditorPanel, jp.drarelor.treeeditor.TreeNode, int)
	 */
	@Override
	public void focusChanged(TreeEditorPanel source, TreeNode focusedNode,
			int colIndex) {
		// A repeat focus on the same node, even in another column, returns without firing, because
		// colIndex is not stored.
		if(TreeNodeUtil.equals(focusedNode, this.focusedNode)) return;
		
		this.focusedNode = focusedNode;
		
		this.notifySelectionChanged();
	}



	/* (非 Javadoc)
	 * @see jp.drarelor.treeeditor.TreeEditorPanelListener#modelChanged(jp.drarelor.treeeditor.TreeEditorPanel)
	 */
	@Override
	public void modelChanged(TreeEditorPanel source) {
	}



	/* (非 Javadoc)
	 * @see jp.drarelor.treeeditor.TreeEditorPanelListener#structureChanged(jp.drarelor.treeeditor.TreeEditorPanel)
	 */
	@Override
	public void structureChanged(TreeEditorPanel source) {
		// Fires every time, unlike focusChanged, and keeps the stored node.
		this.notifySelectionChanged();
	}



	/* (非 Javadoc)
	 * @see jp.drarelor.treeeditor.TreeEditorPanelListener#selectionRendererChanged(jp.drarelor.treeeditor.TreeEditorPanel)
	 */
	@Override
	public void selectionRendererChanged(TreeEditorPanel source) {
	}



	/* (非 Javadoc)
	 * @see jp.drarelor.treeeditor.TreeEditorPanelListener#selectionChanged(jp.drarelor.treeeditor.TreeEditorPanel)
	 */
	@Override
	public void selectionChanged(TreeEditorPanel source) {
	}



	/**
	 * Pairs a node with a column index; its colours are constants, so every element renders alike.
	 */
	private class ElementImpl implements SelectionElement {
		private TreeNode focusedNode;
		private int focusedColIndex;
		


		/**
		 * コンストラクタ
		 * 
		 * @param focusedNode
		 * @param focusedColIndex
		 */
		public ElementImpl(TreeNode focusedNode, int focusedColIndex) {
			if(focusedNode == null) throw new IllegalArgumentException();

			this.focusedNode = focusedNode;
			this.focusedColIndex = focusedColIndex;
		}

		
		
		/* (非 Javadoc)
		 * @see jp.drarelor.treeeditor.SelectionElement#getAuthor()
		 */
		@Override
		public String getAuthor() {
			return null;
		}

		

		/* (非 Javadoc)
		 * @see jp.drarelor.treeeditor.SelectionElement#getBackground()
		 */
		@Override
		public int getBackground() {
			return TreeNodePanel.FOCUSED_LINE_BACKGROUND_COLOR.getRGB();
		}

		

		/* (非 Javadoc)
		 * @see jp.drarelor.treeeditor.SelectionElement#getColumnIndex()
		 */
		@Override
		public int getColumnIndex() {
			return this.focusedColIndex;
		}

		

		/* (非 Javadoc)
		 * @see jp.drarelor.treeeditor.SelectionElement#getForeground()
		 */
		@Override
		public int getForeground() {
			return Color.white.getRGB();
		}

		

		/* (非 Javadoc)
		 * @see jp.drarelor.treeeditor.SelectionElement#getNode()
		 */
		@Override
		public TreeNode getNode() {
			return this.focusedNode;
		}
		
	}	// ElementImpl
	


}
