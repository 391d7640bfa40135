/*
 * Turns a node's zero-based number into an uppercase letter label followed by a period, for
 * example "A." for 0.
 */
package jp.drarelor.treeeditor.formatta;

import jp.drarelor.treeeditor.MarkFormatta;
import jp.drarelor.treeeditor.TreeEditorModel;
import jp.drarelor.treeeditor.TreeNode;

public class UCAFormatta extends MarkFormatta {

	private final static String UPPER_ALPHABET = "ABCDEFGHIJKLMNOPQRSTUVWXYZ";

	/**
	 * Uses bijective base 26. 0 gives A and 25 gives Z. For 27, the prefix comes from 27/26-1=0,
	 * which is A, and the last letter from 27%26=1, which is B, giving AB. 701 gives ZZ.
	 */
	private static String getMark(int number) {
		String pref = "";
		if (number >= UPPER_ALPHABET.length()) {
			pref = getMark(number / UPPER_ALPHABET.length() - 1);
			number = number % UPPER_ALPHABET.length();
		}
		return new StringBuilder()
			.append(pref)
			.append(UPPER_ALPHABET.charAt(number))
			.toString();
	}

	public UCAFormatta() {
	}

	@Override
	public String execute(TreeEditorModel model, String defaultPrefix,
			TreeNode node) {
		return String.format("%s.", getMark(node.getNumber()));
	}

}
