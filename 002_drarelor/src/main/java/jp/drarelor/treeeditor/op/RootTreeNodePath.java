package jp.drarelor.treeeditor.op;

import jp.drarelor.treeeditor.TreeNode;

/**
 * ルートノードを表現するノードパス。
 * 
 * getNode()はルートノードをそのまま返すので、ルートノードを復活させたい
 * ときはこのTreeNodePathのgetNode()を呼べばよい。
 *
 * @see TreeNodePath
 */
public class RootTreeNodePath implements TreeNodePath {
	private TreeNode rootNode;

	/**
	 * インスタンス生成。
	 * 
	 * 親を持たないノードのみを受け付ける。
	 */
	public RootTreeNodePath(TreeNode rootNode) {
		if (rootNode == null) {
			throw new IllegalArgumentException();
		}

		// Only parentless nodes are accepted, so getNode can return the node itself without any
		// lookup.
		if (rootNode.getParent() != null) {
			throw new IllegalArgumentException();
		}
		
		this.rootNode = rootNode;
	}

	/**
	 * 元のノードを得る。
	 * 
	 * <p>
	 * 保持しているノードを直接返すのでコストが低い。
	 * 
	 * @see TreeNodePath#getNode()
	 */
	@Override
	public TreeNode getNode() {
		return rootNode;
	}

	/**
	 * このパスの親を得る。
	 * 
	 * <p>
	 * ルートなので親は無い。常にnullを返す。
	 * 
	 * @see TreeNodePath#getParent()
	 */
	@Override
	public TreeNodePath getParent() {
		// Null marks the top of a path, so a walk up through getParent stops here.
		return null;
	}
}
