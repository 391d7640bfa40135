/*
 * Builds a parenthesised number mark from the node's number, shifting it by one so that counting
 * starts at 1.
 */
package jp.drarelor.treeeditor.formatta;

import jp.drarelor.treeeditor.MarkFormatta;
import jp.drarelor.treeeditor.TreeNode;

/**
 * 括弧付き数字用フォーマッター
 */
public class BraNumberFormatta extends MarkFormatta {

	/**
	 * 結果文章整形処理
	 * @param node ノード
	 */
	@Override
	public String execute(TreeNode node) {
		StringBuilder sb = new StringBuilder();
		sb.append("(");
		// A node number of 0 is rendered as (1), and 4 as (5).
		sb.append(String.valueOf(node.getNumber() + 1));
		sb.append(")");
		return sb.toString();
	}

}
