/*
 * Supplies a plus bullet mark: execute ignores the node and returns a space-padded plus sign.
 */
package jp.drarelor.treeeditor.formatta;

import jp.drarelor.treeeditor.MarkFormatta;
import jp.drarelor.treeeditor.TreeNode;

/**
 * プラス文字用フォーマッター
 */
public class PlusFormatta extends MarkFormatta {

	/**
	 * 結果文章整形処理
	 * @param node ノード
	 */
	@Override
	public String execute(TreeNode node) {
		return " + ";
	}
}
