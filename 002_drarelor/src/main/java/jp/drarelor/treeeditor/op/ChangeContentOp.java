/*
 * Undoable edit of a node's text and rich content together, addressed by the node's tree path. The
 * base class applies the new or old CellContent through setValue. This class then marks or
 * restores the node's update state through a context created at construction. Each apply also
 * focuses the node in the editor and moves its content caret to the start.
 */
package jp.drarelor.treeeditor.op;

import javax.swing.JComponent;
import javax.swing.text.JTextComponent;

import jp.drarelor.tarp.desktop.op.ChangeValueOperation;
import jp.drarelor.treeeditor.ITreeEditorPanel;
import jp.drarelor.treeeditor.ITreeNodePanel;
import jp.drarelor.treeeditor.RichContent;
import jp.drarelor.treeeditor.TreeNode;

/**
 * コンテンツの更新操作。
 */
public class ChangeContentOp
    extends ChangeValueOperation<TreeNodePath, CellContent> {
    private ITreeEditorPanel editorPanel;
    private ChangeValueOpContext context;

    public ChangeContentOp(ITreeEditorPanel editorPanel,
            TreeNode target, String newText, RichContent newValue,
            String oldText, RichContent oldValue) {
        super("コンテンツの編集", OpUtils.getPath(target),
                // テキストがnullならCellContentが例外を投げる
                new CellContent(newText, newValue),
                new CellContent(oldText, oldValue));
        this.editorPanel = editorPanel;

        context = new ChangeValueOpContext(target);
    }

    @Override
    public void executeDo() {
        super.executeDo();
        context.setUpdate();
    }

    @Override
    public void executeUndo() {
        super.executeUndo();
        context.restore();
    }

    @Override
    protected CellContent getValue(TreeNodePath model) {
        TreeNode node = model.getNode();
        // A new CellContent is built from the node's current fields, so the node's text must be
        // non-null here as well.
        return new CellContent(node.getText(), node.getContent());
    }

    @Override
    protected void setValue(TreeNodePath model, CellContent value) {
        TreeNode node = model.getNode();
        node.setText(value.getText());
        node.setContent(value.getContent());
        // フォーカス調整
        OpUtils.setFocusedNode(editorPanel, node);

        if (editorPanel == null) {
            return;
        }
        ITreeNodePanel nodePanel = editorPanel.getPanel(node);
        if (nodePanel == null) {
            return;
        }

        // キャレット位置調整
        JComponent textArea = nodePanel.getContentComponent();
        // Only text components have a caret; other content components are left as they are.
        if (textArea != null && textArea instanceof JTextComponent) {
            ((JTextComponent) textArea).setCaretPosition(0);
        }
    }
}
