/*
 * Combo box that mirrors a user document's KEY_ITEMS and KEY_SELECTED values and turns the user's
 * selection changes into undoable operations. The constructor resolves the document once, fills
 * the box through refresh, and then listens both to the document and to its own item events. A
 * document change calls refresh, which rebuilds the entries only when they differ and then syncs
 * the selection. A user selection is compared with the document; if they differ, a
 * ChangeSelectedItemOp runs through the context's operation list. dispose stops listening to the
 * document.
 */
package jp.drarelor.treeeditor.userdocument.combobox;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.List;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;

import jp.drarelor.treeeditor.DisposableLabel;
import jp.drarelor.treeeditor.RichContent;
import jp.drarelor.treeeditor.RichContentListener;
import jp.drarelor.treeeditor.TreeEditorContext;
import jp.drarelor.treeeditor.TreeEditorPanel;
import jp.drarelor.treeeditor.TreeNodePanel;
import jp.drarelor.treeeditor.userdocument.UserDocument;
import jp.drarelor.treeeditor.userdocument.UserDocumentResolver;

/**
 * ユーザードキュメントの選択肢を表示・編集するコンボボックス
 */
public class ContentComboBox extends JComboBox 
        implements RichContentListener, DisposableLabel, ItemListener {

    private static final long serialVersionUID = 0x0001L;

    private TreeEditorContext context;
    private TreeEditorPanel editorPanel;
    private TreeNodePanel node;
    private UserDocumentResolver resolver;
    private UserDocument document;
    /**
     * True while refresh rewrites the model, so item events fired by that rewrite are not taken as
     * user edits.
     */
    private boolean refreshing;

    public ContentComboBox(TreeEditorContext context,
            TreeEditorPanel editorPanel,
            TreeNodePanel node,
            UserDocumentResolver resolver) {
        super(new DefaultComboBoxModel());

        if (context == null || editorPanel == null || node == null || resolver == null) {
            throw new IllegalArgumentException();
        }

        this.context        = context;
        this.editorPanel    = editorPanel;
        this.node           = node;
        this.resolver       = resolver;
        this.document       = resolver.resolve(node.getNode());

        // refresh runs before either listener is added, so filling the box during construction
        // creates no operation.
        refresh();
                
        this.document.addRichContentListener(this);

        addItemListener(this);
    }

    @Override
    public void dispose() {
        if (this.document != null) {
            this.document.removeRichContentListener(this);
            this.document = null;
        }
    }

    @Override
    public void richContentChanged(RichContent source) {
        if (source == null) {
            throw new IllegalArgumentException();
        }

        refresh();
    }

    @Override
    public void itemStateChanged(ItemEvent e) {
        if (e == null) {
            throw new IllegalArgumentException();
        }

        if (this.refreshing) {
            return;
        }

        String item = null;
        Object itemObj = this.getSelectedItem();
        if (itemObj != null) {
            item = itemObj.toString();
        }

        String old = null;
        Object oldObj = this.document.getValue(ComboBoxType.KEY_SELECTED);
        if (oldObj != null) {
            old = oldObj.toString();
        }

        // Both null, or equal strings, means the box already matches the document and no operation
        // is made. This also absorbs the item event from refresh's setSelectedItem, which runs
        // outside the refreshing guard.
        if (old == null && item == null) {
            return;
        } 

        if (old != null && item != null) {
            if (old.equals(item)) {
                return;
            }
        }

        // The new value is the box's selection and the old one is the document's, so undo restores
        // the document's previous entry.
        this.context.getOperationList().execute(
                new ChangeSelectedItemOp(this.editorPanel, this.resolver, this.node.getNode(),
                    item, old));
    }

    private void refresh() {
        boolean dirty = false;
        
        // The items value is cast to a List; a missing value rebuilds the model as empty.
        List<?> list = (List<?>)this.document.getValue(ComboBoxType.KEY_ITEMS);
        Object  selected = this.document.getValue(ComboBoxType.KEY_SELECTED);

        DefaultComboBoxModel model = (DefaultComboBoxModel)this.getModel();

        if (list != null) {
            // Entries are compared by position with equals; for items [a, b] and a model holding
            // [a, c], the second position differs and the whole model is rebuilt.
            if (list.size() == model.getSize()) {
                for (int i=0; i<list.size(); i++) {
                    if (!list.get(i).equals(model.getElementAt(i))) {
                        dirty = true;
                    }
                }
            } else {
                dirty = true;
            }
        } else {
            dirty = true;
        }

        if (dirty) {
            this.refreshing = true;
            try {
                // Removing all elements and adding the first one change the model's selection and
                // fire item events, which the refreshing flag turns away.
                model.removeAllElements();

                if (list != null) {
                    for (Object obj : list) {
                        model.addElement(obj);
                    }
                }
            } finally {
                this.refreshing = false;
            }
        }

        // The selection is synced separately because a rebuild leaves the first entry selected. It
        // is set whenever the box shows nothing or shows a value not equal to the document's; for
        // example, the box shows a while the document holds b.
        Object value = this.getSelectedItem();
        dirty = false;
        if (value != null) {
            if (!value.equals(selected)){
                dirty = true;
            }
        } else {
            dirty = true;
        }

        if (dirty) {
            model.setSelectedItem(selected);
        }

    }
}
