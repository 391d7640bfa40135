/*
 * Turns a node's zero-based number into a lowercase letter label followed by a period, for example
 * "a." for 0.
 */
package jp.drarelor.treeeditor.formatta;

import jp.drarelor.treeeditor.MarkFormatta;
import jp.drarelor.treeeditor.TreeEditorModel;
import jp.drarelor.treeeditor.TreeNode;

public class LCAFormatta extends MarkFormatta {

	private final static String LOWER_ALPHABET = "abcdefghijklmnopqrstuvwxyz";

	/**
	 * Uses bijective base 26. 0 gives a and 25 gives z. For 26, the prefix comes from 26/26-1=0,
	 * which is a, and the last letter from 26%26=0, which is a, giving aa. 701 gives zz.
	 */
	private static String getMark(int number) {
		String pref = "";
		if (number >= LOWER_ALPHABET.length()) {
			pref = getMark(number / LOWER_ALPHABET.length() - 1);
			number = number % LOWER_ALPHABET.length();
		}
		return new StringBuilder()
			.append(pref)
			.append(LOWER_ALPHABET.charAt(number))
			.toString();
	}

	public LCAFormatta() {
	}

	@Override
	public String execute(TreeEditorModel model, String defaultPrefix,
			TreeNode node) {
		return String.format("%s.", getMark(node.getNumber()));
	}

}
