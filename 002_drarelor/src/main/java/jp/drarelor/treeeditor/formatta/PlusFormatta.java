/*
 * Returns the same plus mark, padded by one space on each side, for every node and ignores all
 * arguments.
 */
package jp.drarelor.treeeditor.formatta;

import jp.drarelor.treeeditor.MarkFormatta;
import jp.drarelor.treeeditor.TreeEditorModel;
import jp.drarelor.treeeditor.TreeNode;

public class PlusFormatta extends MarkFormatta {

	@Override
	public String execute(TreeEditorModel model, String defaultPrefix,
			TreeNode node) {
		return " + ";
	}

}
