/*
 * Formats the mark as 第 N 章, where N is the node's zero-based number plus one, so number 2 gives 第
 * 3 章. The model and prefix are unused.
 */
package jp.drarelor.treeeditor.formatta;

import jp.drarelor.treeeditor.MarkFormatta;
import jp.drarelor.treeeditor.TreeEditorModel;
import jp.drarelor.treeeditor.TreeNode;

public class SectionFormatta extends MarkFormatta {

	public SectionFormatta() {
	}

	@Override
	public String execute(TreeEditorModel model, String defaultPrefix,
			TreeNode node) {
		return String.format("第 %s 章", (node.getNumber() + 1));
	}

}
