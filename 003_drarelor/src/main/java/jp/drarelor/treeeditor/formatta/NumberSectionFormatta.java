/*
 * Builds a dotted hierarchical number such as 1.2.3. by walking from the node up through its
 * ancestors. Each step adds that node's one-based number to the front of the list.
 */
package jp.drarelor.treeeditor.formatta;

import java.util.ArrayList;

import jp.drarelor.treeeditor.MarkFormatta;
import jp.drarelor.treeeditor.TreeNode;

/**
 * 数字区切りフォーマッター
 */
public class NumberSectionFormatta extends MarkFormatta {

	/**
	 * 結果文章整形処理
	 * @param node ノード
	 */
	@Override
	public String execute(TreeNode node) {

		// A root node gets no mark.
		if(node.getParent() == null) return "";

		ArrayList<String> marks = new ArrayList<>();

		TreeNode currentNode = node;

		// The walk stops at the root, at the first node without a number, or at the first node
		// whose type differs from the starting node.
		while(true) {
			// 親が無くなるまでループ
			if(currentNode.getParent() == null) break;

			// 番号がついていない場合break
			if(!hasNumber(currentNode)) break;

			// 同じタイプでない場合break
			if(currentNode.getType() != node.getType()) break;

			String mark = String.valueOf(currentNode.getNumber() + 1);
			// Both branches put the mark at the front, because adding to an empty list and
			// inserting at index 0 give the same result.
			if(marks.size() > 0){
				//１つめ以外
				marks.add(0, mark);
			}
			else {
				//１つめ
				marks.add(mark);
			}
			currentNode = currentNode.getParent();
		}

		StringBuffer sb = new StringBuffer();
		for(int i=0; i < marks.size(); i++){
			sb.append("%s.");
		}
		// One "%s." is added per collected number, so [1, 2] gives 1.2. and an empty list gives an
		// empty string.
		return String.format(sb.toString(), marks.toArray(new Object[0]));
	}
}
