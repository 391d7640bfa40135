/*
 * Presents one subtree of another TreeEditorModel as a model of its own. It returns its own root
 * node, and its style is a WhistDocumentStyle built at that root's level in the base model. Node
 * creation, the data store, path changes and line-number lookups all go to the base model. A
 * listener on the base model relays selection-model changes through notifySelectionModelChanged.
 * dispose also releases the style wrapper's listener on the base style.
 */
package jp.drarelor.treeeditor.whist;

import java.io.IOException;

import jp.drarelor.treeeditor.DataStore;
import jp.drarelor.treeeditor.SelectionModel;
import jp.drarelor.treeeditor.TreeEditorContext;
import jp.drarelor.treeeditor.TreeEditorModel;
import jp.drarelor.treeeditor.TreeEditorModelListener;
import jp.drarelor.treeeditor.TreeNode;
import jp.drarelor.treeeditor.TreeNodeUtil;
import jp.drarelor.treeeditor.config.DocumentStyle;
import jp.drarelor.treeeditor.io.ModelPath;

/**
 * ノーツ形式のアウトラインに適合した{@link TreeEditorModel}.
 *
 */
public class WhistTreeEditorModel extends TreeEditorModel {
	
	// 独自のルートノード.
	private TreeNode rootNode;
	
	// ベースとなるTreeEditorModel.
	private TreeEditorModel model;
	
	// リスナー.
	private ListenerImpl listener;
	
	// ドキュメントスタイル.
	private WhistDocumentStyle documentStyle;
	
	/**
	 * コンストラクタ.
	 * @param rootNode ルートノード
	 * @param model ベースとなるモデル
	 */
	public WhistTreeEditorModel(TreeNode rootNode, TreeEditorModel model) {
		// The superclass gets nulls because the root and the style come from the overrides of
		// getRootNode and getStyle below.
		super(null, null);
		
		if(rootNode == null || model == null) {
			throw new IllegalArgumentException();
		}
		
		this.rootNode = rootNode;
		this.model = model;
		
		listener = new ListenerImpl();
		model.addTreeEditorModelListener(listener);
		
		// The depth is the level that TreeNodeUtil reports for rootNode in the base model, so node
		// styles for this view start at the root's own level.
		documentStyle = new WhistDocumentStyle(TreeNodeUtil.getLevel(model, rootNode), model.getStyle());
	}
	
	/**
	 * このモデルを開放する.
	 * <p>{@link TreeEditorModel#dispose()}メソッドを呼び出し、
	 * 内部の{@link WhistDocumentStyle}を
	 * 開放する（内部のリスナーを解除）。</p>
	 */
	@Override
	public void dispose() {
		// After the superclass cleanup, the style wrapper stops listening to the base style. The
		// null check makes a second dispose skip this part.
		super.dispose();
		
		if(documentStyle != null) {
			documentStyle.dispose();
			documentStyle = null;
		}
	}
	
	//----------------------------------------------------------------------
	// getter
	//----------------------------------------------------------------------

	/* (非 Javadoc)
	 * @see jp.drarelor.treeeditor.TreeEditorModel#getRootNode()
	 */
	@Override
	public TreeNode getRootNode() {
		return rootNode;
	}
	
	/* (非 Javadoc)
	 * @see jp.drarelor.treeeditor.TreeEditorModel#getStyle()
	 */
	@Override
	public DocumentStyle getStyle() {
		// This returns the depth-shifted wrapper, not the base style, and gives null once dispose
		// has run.
		return documentStyle;
	}
	
	//----------------------------------------------------------------------
	// override
	//----------------------------------------------------------------------
	
	/* (非 Javadoc)
	 * @see jp.drarelor.treeeditor.TreeEditorModel#createNewNode()
	 */
	@Override
	public TreeNode createNewNode() {
		return model.createNewNode();
	}
	
	/* (非 Javadoc)
	 * @see jp.drarelor.treeeditor.TreeEditorModel#getDataStore()
	 */
	@Override
	public DataStore getDataStore() {
		return model.getDataStore();
	}
	
	/* (非 Javadoc)
	 * @see jp.drarelor.treeeditor.TreeEditorModel#changePath(jp.drarelor.treeeditor.TreeEditorContext, jp.drarelor.treeeditor.io.ModelPath)
	 */
	@Override
	public void changePath(TreeEditorContext context, ModelPath path) throws IOException {
		model.changePath(context, path);
	}
	
	/* (非 Javadoc)
	 * @see jp.drarelor.treeeditor.TreeEditorModel#getCurrentFilePath()
	 */
	@Override
	public ModelPath getCurrentFilePath() {
		return model.getCurrentFilePath();
	}
	
	/* (非 Javadoc)
	 * @see jp.drarelor.treeeditor.TreeEditorModel#getLineNumber(TreeNode)
	 */
	@Override
	public int getLineNumber(TreeNode node) {
		// Line numbers are those of the base model, not positions counted from this view's root.
		return model.getLineNumber(node);
	}
	
	/* (非 Javadoc)
	 * @see jp.drarelor.treeeditor.TreeEditorModel#findNode(int)
	 */
	@Override
	public TreeNode findNode(int lineNumber) {
		return model.findNode(lineNumber);
	}
	
	//----------------------------------------------------------------------
	// equals/hashCode
	//----------------------------------------------------------------------

	/* (非 Javadoc)
	 * @see jp.drarelor.treeeditor.TreeEditorModel#hashCode()
	 */
	@Override
	public int hashCode() {
		// Equality and hash use only the base model and the root node. Two views of the same
		// subtree are equal even though each has its own style wrapper.
		final int prime = 31;
		int result = 1;
		result = prime * result + ((model == null) ? 0 : model.hashCode());
		result = prime * result + ((rootNode == null) ? 0 : rootNode.hashCode());
		return result;
	}

	/* (非 Javadoc)
	 * @see jp.drarelor.treeeditor.TreeEditorModel#equals(java.lang.Object)
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		if (getClass() != obj.getClass()) {
			return false;
		}
		WhistTreeEditorModel other = (WhistTreeEditorModel) obj;
		if (model == null) {
			if (other.model != null) {
				return false;
			}
		} else if (!model.equals(other.model)) {
			return false;
		}
		if (rootNode == null) {
			if (other.rootNode != null) {
				return false;
			}
		} else if (!rootNode.equals(other.rootNode)) {
			return false;
		}
		
		return true;
	}

	/**
	 * ベースとなるモデルの選択モデル変更を転送するリスナー.
	 */
	private class ListenerImpl implements TreeEditorModelListener {
		public ListenerImpl() {
		}
		
		@Override
		public void selectionModelChanged(TreeEditorModel source, SelectionModel selectionModel) {
			// The selection model is passed on unchanged from the base model's event, and the
			// source model argument is dropped.
			notifySelectionModelChanged(selectionModel);
		}
	}
}
