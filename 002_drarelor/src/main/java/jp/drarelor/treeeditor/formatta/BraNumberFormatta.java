/*
 * Formats the mark as the node's zero-based number plus one inside parentheses, so number 0 gives
 * "(1)" and 4 gives "(5)". The model and prefix are unused.
 */
package jp.drarelor.treeeditor.formatta;

import jp.drarelor.treeeditor.MarkFormatta;
import jp.drarelor.treeeditor.TreeEditorModel;
import jp.drarelor.treeeditor.TreeNode;

public class BraNumberFormatta extends MarkFormatta {

	public BraNumberFormatta() {
	}

	@Override
	public String execute(TreeEditorModel model, String defaultPrefix,
			TreeNode node) {
		return new StringBuilder()
			.append("(").append(String.valueOf((node.getNumber() + 1))).append(")")
			.toString();
	}

}
