/*
 * Adds one metadata definition at the end of the style's list. When an editor panel is given, it
 * also moves focus to the new column of the focused row. Undo is inherited: restoring the saved
 * style copy removes the added definition.
 */
package jp.drarelor.treeeditor.op;

import javax.swing.JComponent;

import jp.drarelor.treeeditor.ITreeNodePanel;
import jp.drarelor.treeeditor.MetadataDef;
import jp.drarelor.treeeditor.TreeEditorPanel;
import jp.drarelor.treeeditor.TreeNode;
import jp.drarelor.treeeditor.config.DocumentStyle;

/**
 * メタデータ属性の追加操作。
 */
public class AddMetadataDefOp extends AbstractMetadataDefOp {
    private static final String NAME = "カラムの追加";

    private TreeEditorPanel editorPanel;

    private MetadataDef metadataDef;

    public AddMetadataDefOp(TreeEditorPanel editorPanel, DocumentStyle owner,
            MetadataDef metadataDef) {
        super(NAME, owner, null);

        if (metadataDef == null) {
            throw new IllegalArgumentException();
        }

        this.editorPanel = editorPanel;

        this.metadataDef = metadataDef;
    }

    @Override
    protected void execute(DocumentStyle style) {
        if (style == null) {
            throw new IllegalArgumentException();
        }

        // Read before the add, the old length becomes the new entry's index; with two definitions
        // already present it is 2.
        int addedIndex = style.getMetadataDefs().length; // 後ろに追加する。
        style.addMetadataDef(metadataDef);

        // A null panel skips the focus step, and the test passes null for it.
        if (editorPanel == null) {
            return;
        }

        // フォーカスされている行コンポーネントを取り出す。
        TreeNode focusedNode = editorPanel.getFocusedNode();
        if (focusedNode == null) { // なければ終了
            return;
        }
        ITreeNodePanel nodePanel = editorPanel.getPanel(focusedNode);
        JComponent comp = nodePanel.getMetadataComponent(addedIndex);
        if (comp == null) {
            return;
        }

        // コンポーネントにフォーカスする
        comp.requestFocus();
    }
}
