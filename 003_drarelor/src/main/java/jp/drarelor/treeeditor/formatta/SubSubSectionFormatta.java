/*
 * Formats a subsection heading, 第 n 款, where n is the node's number plus one; for example, 0 gives
 * 第 1 款.
 */
package jp.drarelor.treeeditor.formatta;

import jp.drarelor.treeeditor.MarkFormatta;
import jp.drarelor.treeeditor.TreeNode;

/**
 * 款処理
 */
public class SubSubSectionFormatta extends MarkFormatta {

	/**
	 * 結果文章生成処理
	 * @param node ノード
	 */
	@Override
	public String execute(TreeNode node) {
		return String.format("第 %s 款", node.getNumber() + 1);
	}
}
