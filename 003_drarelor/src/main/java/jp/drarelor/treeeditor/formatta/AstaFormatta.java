/*
 * Supplies an asterisk bullet mark: execute ignores the node and returns the same space-padded
 * asterisk every time.
 */
package jp.drarelor.treeeditor.formatta;

import jp.drarelor.treeeditor.MarkFormatta;
import jp.drarelor.treeeditor.TreeNode;

/**
 * アスタ文字用フォーマッター
 */
public class AstaFormatta extends MarkFormatta {

	/**
	 * 文章生成処理
	 * @param node ノード
	 */
	@Override
	public String execute(TreeNode node) {
		return " * ";
	}
}
