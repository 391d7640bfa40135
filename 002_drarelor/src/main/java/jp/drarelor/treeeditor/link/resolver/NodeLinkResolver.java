/*
 * Link resolver that can also build a link URL pointing at a given node of a tree model.
 */
package jp.drarelor.treeeditor.link.resolver;

import jp.drarelor.treeeditor.TreeEditorModel;
import jp.drarelor.treeeditor.TreeNode;
import jp.drarelor.treeeditor.link.LinkResolver;

public interface NodeLinkResolver extends LinkResolver {

	/**
	 * 指定されたノードへのリンクを生成する。ツリーのモデルもこのノードの対象も
	 * モデルに実在していることが期待される。
	 * @param model
	 * @param node
	 * @return
	 */
	String getURL(TreeEditorModel model, TreeNode node);
}
