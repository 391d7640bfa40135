/*
 * Undoable operation that changes the selected entry of a combo-box user document, the value under
 * KEY_SELECTED, on the tree node it was created for. The node is stored as a path from
 * OpUtils.getPath. getValue and setValue resolve the document from that path's node each time they
 * run. After the base class's do or undo step, the shared ChangeValueOpContext is updated or
 * restored.
 */
package jp.drarelor.treeeditor.userdocument.combobox;

import jp.drarelor.tarp.desktop.op.ChangeValueOperation;
import jp.drarelor.treeeditor.TreeEditorPanel;
import jp.drarelor.treeeditor.TreeNode;
import jp.drarelor.treeeditor.op.ChangeValueOpContext;
import jp.drarelor.treeeditor.op.OpUtils;
import jp.drarelor.treeeditor.op.TreeNodePath;
import jp.drarelor.treeeditor.userdocument.UserDocument;
import jp.drarelor.treeeditor.userdocument.UserDocumentResolver;

public class ChangeSelectedItemOp extends ChangeValueOperation<TreeNodePath,String> {

    private TreeEditorPanel editorPanel;
    private UserDocumentResolver document;
    private ChangeValueOpContext context;

    public ChangeSelectedItemOp(TreeEditorPanel editorPanel,
            UserDocumentResolver document, TreeNode node,
            String newValue, String oldValue) {
        super("選択内容の変更",
                OpUtils.getPath(node),
                newValue, oldValue);

        this.editorPanel = editorPanel;
        this.document = document;
        this.context = new ChangeValueOpContext(node);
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
    protected String getValue(TreeNodePath model) {
        // A node whose document cannot be resolved reads as null, the same as a document with no
        // selection.
        UserDocument doc = document.resolve(model.getNode());
        if (doc == null) {
            return null;
        }

        Object r = doc.getValue(ComboBoxType.KEY_SELECTED);
        if (r == null) {
            return null;
        }

        return r.toString();
    }

    @Override
    protected void setValue(TreeNodePath model, String value) {
        // An unresolvable node makes this a no-op, so focus is not moved either.
        UserDocument doc = document.resolve(model.getNode());
        if (doc == null) {
            return;
        }

        doc.putValue(ComboBoxType.KEY_SELECTED, value);

        // After storing the value, editor focus moves to the node whose selection just changed.
        OpUtils.setFocusedNode(this.editorPanel, model.getNode());
    }

}
