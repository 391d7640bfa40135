/*
 * Renders a node's number one-based, followed by a period and a space; for example, 0 gives "1. ".
 */
package jp.drarelor.treeeditor.formatta;

import jp.drarelor.treeeditor.MarkFormatta;
import jp.drarelor.treeeditor.TreeNode;

/**
 * 数字用フォーマッター
 */
public class NumberFormatta extends MarkFormatta {

	/**
	 * 結果文章整形処理
	 * @param node ノード
	 */
	@Override
	public String execute(TreeNode node) {
		return String.valueOf(node.getNumber() + 1) + ". ";
	}

}
