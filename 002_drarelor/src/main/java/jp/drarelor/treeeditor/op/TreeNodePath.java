package jp.drarelor.treeeditor.op;

import jp.drarelor.treeeditor.TreeNode;

public interface TreeNodePath {
	
	/**
	 * <p>
	 * この経路が示すノードを取得する。
	 * </p>
	 * 
	 * @return この経路が示すノード
	 */
	public TreeNode getNode();
	
	/**
	 * <p>
	 * 親経路を取得する。
	 * </p>
	 * 
	 * @return 親経路、無ければ<code>null</code>
	 */
	public TreeNodePath getParent();
}
