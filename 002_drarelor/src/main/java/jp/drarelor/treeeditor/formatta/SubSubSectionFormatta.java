/*
 * Formats the mark as 第 N 款, where N is the node's zero-based number plus one, so number 0 gives 第
 * 1 款. Other arguments are ignored.
 */
package jp.drarelor.treeeditor.formatta;

import jp.drarelor.treeeditor.MarkFormatta;
import jp.drarelor.treeeditor.TreeEditorModel;
import jp.drarelor.treeeditor.TreeNode;

public class SubSubSectionFormatta extends MarkFormatta {

	@Override
	public String execute(TreeEditorModel model, String defaultPrefix,
			TreeNode node) {
		return String.format("第 %s 款", (node.getNumber() + 1));
	}

}
