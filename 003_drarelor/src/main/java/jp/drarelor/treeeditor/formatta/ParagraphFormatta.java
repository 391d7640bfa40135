/*
 * Gives paragraph nodes no mark at all: execute returns an empty string for every node.
 */
package jp.drarelor.treeeditor.formatta;

import jp.drarelor.treeeditor.MarkFormatta;
import jp.drarelor.treeeditor.TreeNode;

/**
 * 段落用フォーマッター
 */
public class ParagraphFormatta extends MarkFormatta {

	/**
	 * 文章生成処理
	 * @param node ノード
	 */
	@Override
	public String execute(TreeNode node) {
		return "";
	}
}
