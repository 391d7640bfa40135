/*
 * Removes a set of tree nodes and restores them, with their whole subtrees, on undo. executeDo
 * snapshots each node into a RemovedInfo (parent path, index, child structure) before detaching it
 * and takes focus from the line before the first node; executeUndo replays the snapshots in
 * reverse. The static isEmpty and isRemovable checks also stand alone, and the constructor
 * requires isRemovable.
 */
package jp.drarelor.treeeditor.op;

import javax.swing.JTextPane;
import javax.swing.text.BadLocationException;
import javax.swing.text.html.HTMLDocument;

import jp.drarelor.tarp.desktop.op.AbstractOperation;
import jp.drarelor.treeeditor.ITreeEditorPanel;
import jp.drarelor.treeeditor.RichContent;
import jp.drarelor.treeeditor.TreeEditorModel;
import jp.drarelor.treeeditor.TreeNode;
import jp.drarelor.treeeditor.TreeNodeUtil;
import jp.drarelor.treeeditor.userdocument.UserDocument;
import jp.drarelor.treeeditor.userdocument.richeditor.RichEditorKit;

/**
 * ノードを削除するオペレーション。
 */
public class RemoveNodeOp extends AbstractOperation {
	private ITreeEditorPanel panel;
	/**
	 * One snapshot per node, filled by executeDo at the same index as context.getCurrent().
	 */
	private RemovedInfo[] removedInfos;
	private MultipleNodeOpContext context;
	
	/**
	 * ノードが空かどうかを調べる。
	 */
	public static boolean isEmpty(TreeNode node) {
		if (node == null) {
			throw new IllegalArgumentException();
		}
		
		if (node.getChildrenCount() > 0) {
			return false;
		}
		
		// With no rich content a childless node is empty only when its text is "".
		RichContent content = node.getContent();
		if (content == null) {
			if (node.getText().length() == 0) {
				return true;
			} else {
				return false;
			}
		}
		
		// Rich content of any type other than UserDocument counts as empty.
		if (!(content instanceof UserDocument)) {
			return true;
		}
		
		UserDocument doc = (UserDocument)content;
		Object o = doc.getValue("content");
		// A UserDocument with no "content" value counts as not empty.
		if (o == null) {
			return false;
		}
		// The stored HTML is rendered and reduced to plain text, so markup with no visible text
		// counts as empty.
		JTextPane textPane = new JTextPane();
		RichEditorKit editorKit = new RichEditorKit();
		HTMLDocument htmlDoc = new HTMLDocument();
		textPane.setEditorKit(editorKit);
		textPane.setDocument(htmlDoc);
		textPane.setText(o.toString());
		try {
			String s = editorKit.asPlainText(htmlDoc, 0, htmlDoc.getLength());
			if (s.length() != 0) {
				return false;
			}
			return true;
		} catch (BadLocationException e) {
			return false;
		}
	}
	
	/**
	 * ノードが複数あっても削除可能かどうかを調べる。
	 */
	public static boolean isRemovable(ITreeEditorPanel panel, TreeNode[] nodes) {
		// A null panel is accepted before the nodes are looked at.
		if (panel == null) {
			return true;
		}
		
		if (nodes == null) {
			return false;
		}
		
		if (nodes.length == 0) {
			return false;
		}
		
		TreeEditorModel model = panel.getModel();
		
		for (int i = 0; i < nodes.length; i++) {
			TreeNode node = nodes[i];
			
			// A single root node in the set rejects the whole set.
			if (TreeNodeUtil.isRoot(model, node)) {
				return false;
			}
		}
		
		return true;
	}
	
	public RemoveNodeOp(ITreeEditorPanel panel, TreeNode[] nodes) {
		super("ノードの削除");

		if (!isRemovable(panel, nodes)) {
			throw new IllegalArgumentException();
		}
		
		this.panel = panel;
		this.removedInfos = new RemovedInfo[nodes.length];
		this.context = new MultipleNodeOpContext(panel, nodes);
	}
	
	@Override
	public void executeDo() {
		TreeNode focusNode = null;
		TreeNode[] nodes = context.getCurrent();
		
		for (int i = 0; i < nodes.length; i++) {
			TreeNode node = nodes[i];
			
			// 削除前にノードの情報を保存する。
			RemovedInfo removedInfo = new RemovedInfo(node);
			
			// Focus comes only from the first node and is computed while it is still in the tree.
			if (focusNode == null) {
				focusNode = TreeNodeUtil.movePrevLineNode(panel.getModel(), node);
			}
			TreeNodeUtil.removeNode(node);
			removedInfos[i] = removedInfo;
		}
		
		context.setFocusedNode(focusNode);
	}
	
	@Override
	public void executeUndo() {
		TreeNode focusNode = null;
		// 削除とは逆の順序で復元する。
		for (int i = removedInfos.length - 1; i >= 0; i--) {
			// Example: siblings [A,B] removed in order are both recorded at index 0; restoring B
			// then A at 0 gives back [A,B].
			RemovedInfo removedInfo = removedInfos[i];
			TreeNode oldNode = removedInfo.restore();
			
			// Focus goes to the first node restored, which is the last one in the array.
			if (focusNode == null) {
				focusNode = oldNode;
			}
		}
		context.setFocusedNode(focusNode);
	}
	
	/** 
	 * 削除されたノードの情報を保持するクラス。
	 */
	private class RemovedInfo {
		private RemovedTreeNode removedNode;
		private int removedIndex;
		private TreeNodePath oldParent;
		
		public RemovedInfo(TreeNode node) {
			removedNode = null;
			removedIndex = -1;
			
			// The parent is kept as a path and resolved again by restore.
			oldParent = OpUtils.getPath(node.getParent());

			store(node);
		}
		
		/**
		 * この削除情報を元にツリーへ子を復元する。
		 * 復元されたTreeNodeを返す。
		 */
		public TreeNode restore() {
			// もとのノードを得る
			TreeNode parent = oldParent.getNode();
			
			// 構造ごと復活させる
			TreeNode oldNode = removedNode.restore();
			
			// 親に追加
			parent.add(removedIndex, oldNode);
			
			// 不要になった情報を削除
			removedNode = null;
			// Cleared after use; each redo builds fresh RemovedInfo objects in executeDo.
			removedIndex = -1;
			
			return oldNode;
		}
		
		/**
		 * TreeNodeを削除前に保存する。
		 */
		private void store(TreeNode node) {
			TreeNode parent = node.getParent();
			
			int index = parent.indexOf(node);
			if (index < 0) {
				throw new IllegalStateException();
			}
			
			RemovedTreeNode oldNode = new RemovedTreeNode(node);
			
			this.removedNode = oldNode;
			this.removedIndex = index;
		}
		
		
	}
	
	/**
	 * ノードを保持するためのツリー構造。
	 * 
	 * 復元するときには必須のクラス。
	 */
	private class RemovedTreeNode {
		private TreeNode node;
		private RemovedTreeNode[] children;
		
		public RemovedTreeNode(TreeNode node) {
			this.node = node;
			this.children = createList(node);
		}
		
		/** 
	     * 保持したTreeNodeから子を抽出してツリーへ復元する。
	     * 唯一Undo時のみの処理。
		 */
		public TreeNode restore() {
			if (children != null) {
				for (int i = 0; i < children.length; i++) {
					RemovedTreeNode child = children[i];
					// Children are appended in their stored order; the test shows a removed node
					// is left with no children.
					node.add(child.restore());
				}
			}
			
			return node;
		}
		
		private RemovedTreeNode[] createList(TreeNode node) {
			// A leaf gets null rather than an empty array, which restore skips.
			if (node.getChildrenCount() == 0) {
				return null;
			}
			
			RemovedTreeNode[] result = new RemovedTreeNode[node.getChildrenCount()];
			
			for (int i = 0; i < result.length; i++) {
				result[i] = new RemovedTreeNode(node.getChild(i));
			}
			
			return result;
		}
	}
}
