/*
 * Builds a dotted multi-level number such as "1.2." by walking from the node toward the root. The
 * walk continues only while each node has a number and shares the starting node's type.
 */
package jp.drarelor.treeeditor.formatta;

import java.util.ArrayList;

import jp.drarelor.treeeditor.MarkFormatta;
import jp.drarelor.treeeditor.TreeEditorModel;
import jp.drarelor.treeeditor.TreeNode;
import jp.drarelor.treeeditor.TreeNodeUtil;

public class NumberSectionFormatta extends MarkFormatta {

	public NumberSectionFormatta() {
		super(true);
	}

	@Override
	public String execute(TreeEditorModel model, String defaultPrefix,
			TreeNode node) {
		// The root itself gets only the default prefix and no number.
		if (TreeNodeUtil.isRoot(model, node))
			return defaultPrefix;
		String prefix = defaultPrefix;
		// The default prefix is kept only if every node up to the root is numbered and of the same
		// type. The first break in that chain drops the prefix.
		for (TreeNode n = node; !TreeNodeUtil.isRoot(model, n); n = n.getParent()) {
			if (!hasNumber(n)) {
				prefix = "";
				break;
			}
			if (n.getType() != node.getType()) {
				prefix = "";
				break;
			}
		}
		ArrayList<String> marks = new ArrayList<String>();
		// Collects number+1 for each node in the unbroken chain and inserts each at the front, so
		// the outermost comes first. For example, a node numbered 1 under a parent numbered 0
		// gives marks [1, 2].
		for (TreeNode n = node; !TreeNodeUtil.isRoot(model, n); n = n.getParent()) {
			if (!hasNumber(n))
				break;
			if (n.getType() != node.getType())
				break;
			String mark = String.valueOf(n.getNumber() + 1);
			if (marks.size() > 0) {
				marks.add(0, mark);
			} else {
				marks.add(mark);
			}
		}
		// Writes one "%s." placeholder per collected mark, so [1, 2] formats to "1.2.", and an
		// empty chain gives an empty mark.
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < marks.size(); i++) {
			sb.append("%s.");
		}
		String mark = String.format(sb.toString(), marks.toArray(new Object[0]));
		return new StringBuilder()
			.append(prefix)
			.append(mark).toString();
	}

}
