/*
 * Registers the "text/selection" content type, a combo box whose document stores the chosen entry
 * under KEY_SELECTED and the list of choices under KEY_ITEMS. doInitialize opens
 * ComboBoxItemDialog seeded with the base node's current text. The Initializer it returns writes
 * the edited list and its first entry into the new document. createComponent returns a
 * ContentComboBox bound to the node's document, and asText reports the selected entry. Beyond
 * checking their arguments, the script hook adds nothing and the operator is a NullOperator.
 */
package jp.drarelor.treeeditor.userdocument.combobox;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;

import jp.drarelor.treeeditor.ITreeEditorFrame;
import jp.drarelor.treeeditor.RichContent;
import jp.drarelor.treeeditor.TreeEditorContext;
import jp.drarelor.treeeditor.TreeEditorPanel;
import jp.drarelor.treeeditor.TreeNodePanel;
import jp.drarelor.treeeditor.userdocument.NullOperator;
import jp.drarelor.treeeditor.userdocument.UserDocument;
import jp.drarelor.treeeditor.userdocument.UserDocumentInitializer;
import jp.drarelor.treeeditor.userdocument.UserDocumentResolver;
import jp.drarelor.treeeditor.userdocument.UserDocumentType;
import jp.drarelor.treeeditor.userdocument.UserDocumentTypeDescription;

import org.mozilla.javascript.ScriptableObject;

public class ComboBoxType implements UserDocumentType {

    /** コンボボックスのコンテンツタイプ名 */
    public static final String CONTENT_TYPE = "text/selection";

    /** 選択されたアイテムのキー */
    public static final String KEY_SELECTED = "selected";

    /** 選択肢の一覧を格納するキー */
    public static final String KEY_ITEMS    = "items";

    @Override
    public List<UserDocumentTypeDescription> getDescriptions() {
        // Exactly one description is offered, built fresh on each call.
        ArrayList<UserDocumentTypeDescription> r = new ArrayList<UserDocumentTypeDescription>();
        r.add(createDescription());

        return r;
    }

    @Override
    public UserDocumentTypeDescription getDescription(String contentType) {
        if (contentType == null) {
            throw new IllegalArgumentException();
        }

        // Any other content type yields null rather than an exception; only a null argument
        // throws.
        if (!CONTENT_TYPE.equals(contentType)) {
            return null;
        }

        return createDescription();
    }

    @Override
    public UserDocumentInitializer doInitialize(String contentType, ITreeEditorFrame ownerFrame, UserDocumentType.Cell baseNode)
            throws IOException {

        if (contentType == null || ownerFrame == null || baseNode == null) {
            throw new IllegalArgumentException();
        }

        List<String> initList = new ArrayList<String>();
        // The list starts with one entry, the base node's present content as text from the type
        // manager, so a converted node keeps its text as the first choice.
        initList.add(ownerFrame.getContext().getUserDocumentTypeManager().asText(ownerFrame.getContext(), baseNode));

        ComboBoxItemDialog dlg = new ComboBoxItemDialog(ownerFrame.getFrame(), initList);
        List<String> r = dlg.showDialog();
        // A canceled dialog and an emptied list both give null and no initializer is made; this
        // also keeps Initializer's non-empty check from throwing.
        if (r == null || r.isEmpty()) {
            return null;
        }

        return new Initializer(r);
    }

    @Override
    public JComponent createComponent(TreeEditorContext context, ITreeEditorFrame frame,
            TreeEditorPanel editorPanel, TreeNodePanel nodePanel, Integer metadataIndex,
            UserDocumentResolver document, boolean editable, boolean textEditable) {

        if (context == null || frame == null || editorPanel == null || nodePanel == null || document == null) {
            throw new IllegalArgumentException();
        }

        ContentComboBox r = new ContentComboBox(context, editorPanel, nodePanel, document);

        r.setEnabled(editable);
        // Focus settings apply only to an editable box; turning off focus traversal keys lets keys
        // such as Tab reach the combo box as ordinary key events instead of moving focus.
        if (editable) {
            r.setRequestFocusEnabled(true);
            r.setFocusable(true);
            r.setFocusTraversalKeysEnabled(false);
        }

        return r;
    }

    @Override
    public String asText(TreeEditorContext ownerFrame, UserDocumentType.Cell sourceNode) throws IOException {
        if (ownerFrame == null || sourceNode == null) {
            throw new IllegalArgumentException();
        }

        // Each fallback returns the node's plain text: no content, content that is not a
        // UserDocument, or a document with no selected value.
        RichContent content = sourceNode.getContent();
        if (content == null) {
            return sourceNode.getText();
        }

        if (!(content instanceof UserDocument)) {
            return sourceNode.getText();
        }

        UserDocument doc = (UserDocument)content;
        Object selected = doc.getValue(KEY_SELECTED);
        if (selected == null) {
            return sourceNode.getText();
        }

        return selected.toString();
    }

    @Override
    public void installJSTreeNode(TreeEditorContext context, ScriptableObject treeNode) {
        // Only the arguments are checked; nothing is added to the script object.
        if (context == null || treeNode == null) {
            throw new IllegalArgumentException();
        }
    }

    @Override
    public UserDocumentType.ValueOperator getOperator(String contentType, TreeEditorContext context) {
        if (contentType == null || context == null) {
            throw new IllegalArgumentException();
        }

        return new NullOperator();
    }

    private UserDocumentTypeDescription createDescription() {
        return new UserDocumentTypeDescription(
                CONTENT_TYPE, "コンボボックス", "コンボボックスコントロールです");
    }

    private class Initializer implements UserDocumentInitializer {

        private List<String> items;

        public Initializer(List<String> items) {
            if (items == null) {
                throw new IllegalArgumentException();
            }

            if (items.size() == 0) {
                throw new IllegalArgumentException();
            }

            this.items = items;
        }

        @Override
        public void initialize(UserDocument document) throws IOException {
            if (document == null) {
                throw new IllegalArgumentException();
            }

            // The first choice becomes the initial selection; for choices [red, green] the
            // document starts with selected=red and items=[red, green]. The list object passed in
            // is stored, with no copy made here.
            document.putValue(KEY_SELECTED, items.get(0));
            document.putValue(KEY_ITEMS, items);
        }

    }

}
