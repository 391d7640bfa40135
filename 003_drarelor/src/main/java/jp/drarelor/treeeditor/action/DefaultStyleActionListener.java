/*
 * Makes the focused node's style the document's default style. The focused node's style is copied
 * onto a fresh TreeNode and set as the default in a copy of the document style, which
 * ChangeStyleOp then applies through the context.
 */
package jp.drarelor.treeeditor.action;

import java.awt.event.ActionEvent;

import jp.drarelor.treeeditor.TreeEditorActionListener;
import jp.drarelor.treeeditor.TreeNode;
import jp.drarelor.treeeditor.TreeNodeUtil;
import jp.drarelor.treeeditor.config.DocumentStyle;
import jp.drarelor.treeeditor.op.ChangeStyleOp;

public class DefaultStyleActionListener extends TreeEditorActionListener {

	@Override
	public void actionPerformed(ActionEvent ev) {
        // --------------------------------------------------------------------
        // 対象となるノードの取得
        // --------------------------------------------------------------------
		TreeNode defaultStyle
				= this.parent.getTreeEditorPanel().getFocusedNode();
		if (defaultStyle == null) {
			return;
		}
		// Changes go to the object returned by copy(), and the model receives the new style only
		// through the operation.
		DocumentStyle newStyle = this.parent.getModel().getStyle().copy();
		// A fresh node carries over only what copyTreeNodeStyle transfers, so the focused node
		// itself is not placed in the style.
		TreeNode newNode = new TreeNode();
		TreeNodeUtil.copyTreeNodeStyle(defaultStyle, newNode);
		newStyle.setDefaultStyle(newNode);
		this.context.execute(new ChangeStyleOp(this.parent.getModel(), newStyle));
	}

}
