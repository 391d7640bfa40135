/*
 * Formats a chapter heading, 第 n 章, where n is the node's number plus one; for example, 0 gives 第
 * 1 章.
 */
package jp.drarelor.treeeditor.formatta;

import jp.drarelor.treeeditor.MarkFormatta;
import jp.drarelor.treeeditor.TreeNode;

/**
 * 章処理
 */
public class SectionFormatta extends MarkFormatta {

	/**
	 * 結果文章整形処理
	 * @param node ノード
	 */
	@Override
	public String execute(TreeNode node) {
		return String.format("第 %s 章", node.getNumber() + 1);
	}
}
