/*
 * Makes the focused node's style the document's default node style. The document style is copied,
 * the focused node's style attributes are copied onto a fresh TreeNode, and that node is set as
 * the default in the copy.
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
        TreeNode defaultStyle = parent.getITreeEditorPanel().getFocusedNode();

        if (defaultStyle == null) {
            return;
        }

        // フォーカス中ノードのスタイルを既定スタイルとして文書スタイルの複製に設定する
        DocumentStyle newStyle = parent.getModel().getStyle().copy();
        TreeNode newNode = new TreeNode();
        TreeNodeUtil.copyTreeNodeStyle(defaultStyle, newNode);
        newStyle.setDefaultStyle(newNode);

        // The current style object is left untouched. The change takes effect only through
        // ChangeStyleOp run by the context.
        context.execute(new ChangeStyleOp(
                parent.getModel(), newStyle));

    }
}
