/*
 * Turns a node's number into an uppercase letter label followed by a period. The letters count
 * like spreadsheet columns, so Z is followed by AA.
 */
package jp.drarelor.treeeditor.formatta;

import jp.drarelor.treeeditor.MarkFormatta;
import jp.drarelor.treeeditor.TreeNode;

/**
 * 大文字アルファベットフォーマッター
 */
public class UCAFormatta extends MarkFormatta {

	/** alphabet文字列 **/
	private static final String UPPER_ALPHABET = "ABCDEFGHIJKLMNOPQRSTUVWXYZ";

	/**
	 * 文字取得
	 * @param mark マーク
	 * @return 文字
	 */
	private static String getMark(int mark) {

		String prefix = "";
		// From 26 upwards, the leading letters come from recursing on quotient minus one and the
		// last letter from the remainder. For example, 52 gives getMark(1) = B plus charAt(0) = A,
		// which is BA. A negative number reaches charAt and throws.
		if (mark >= UPPER_ALPHABET.length()) {
			// アルファベット数を超える場合は桁を上げる (Z の次は AA)
			prefix = getMark((mark / UPPER_ALPHABET.length()) - 1);
			mark = mark % UPPER_ALPHABET.length();
		}

		StringBuilder sb = new StringBuilder();
		sb.append(prefix);
		sb.append(UPPER_ALPHABET.charAt(mark));

		return sb.toString();
	}

	/**
	 * 結果文章整形処理
	 * @param node ノード
	 */
	@Override
	public String execute(TreeNode node) {


		StringBuilder sb = new StringBuilder();
		sb.append("%s");
		sb.append(".");

		// The number is used zero-based here, so 0 becomes A. and 25 becomes Z.
		return String.format(sb.toString(), getMark(node.getNumber()));
	}
}
