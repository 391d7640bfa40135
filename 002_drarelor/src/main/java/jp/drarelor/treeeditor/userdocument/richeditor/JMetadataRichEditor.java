/*
 * Rich text editor bound to one metadata column of a tree node, chosen by metadataIndex. On
 * metadata events it attaches the column's UserDocument when there is one; otherwise it refreshes
 * the shown text and moves the caret to the end. Enter and Tab move focus between cells through
 * getComponentRelative. Enter goes to the same column of the next line node, and Tab or Shift+Tab
 * go to the neighbouring columns of the same node.
 */
package jp.drarelor.treeeditor.userdocument.richeditor;

import javax.swing.JComponent;

import jp.drarelor.treeeditor.FocusableContentComponent;
import jp.drarelor.treeeditor.ITreeEditorPanel;
import jp.drarelor.treeeditor.ITreeNodePanel;
import jp.drarelor.treeeditor.Metadata;
import jp.drarelor.treeeditor.MetadataDef;
import jp.drarelor.treeeditor.TreeEditorContext;
import jp.drarelor.treeeditor.TreeEditorPanel;
import jp.drarelor.treeeditor.TreeNode;
import jp.drarelor.treeeditor.TreeNodePanel;
import jp.drarelor.treeeditor.TreeNodeUtil;
import jp.drarelor.treeeditor.config.DocumentStyle;
import jp.drarelor.treeeditor.userdocument.UserDocument;
import jp.drarelor.treeeditor.userdocument.UserDocumentResolver;

public class JMetadataRichEditor extends UserDocumentRichEditor {
    private static final long serialVersionUID = 1L;
    private int metadataIndex;

    public JMetadataRichEditor(TreeEditorContext context, TreeEditorPanel editorPanel, TreeNodePanel node,
            int metadataIndex, UserDocumentResolver resolver, boolean editable) {
        super(context, editorPanel, node, resolver, editable);
        this.metadataIndex = metadataIndex;
        setCaretPosition(0);
    }

    /**
     * With no user document attached, the changed metadata is checked directly: UserDocument
     * content is attached, and any other content only refreshes the text and puts the caret at the
     * end. If a document is attached but has been replaced, the new one is attached.
     */
    @Override
    public void metadataChanged(TreeNode source, Metadata metadata) {
        super.metadataChanged(source, metadata);
        if (hasNoUserDocument()) {
            if ((metadata.getContent() != null) && (metadata.getContent() instanceof UserDocument)) {
                attachDocument();
            } else {
                refresh();
                setCaretPosition(getDocument().getLength());
            }
        } else if (isDocumentReplaced()) {
            attachDocument();
        }
    }

    @Override
    public void metadataRemoved(TreeNode source, Metadata metadata) {
        // After a removal the column is re-checked against whatever metadata now sits at this
        // editor's index.
        super.metadataRemoved(source, metadata);
        metadatasUpdated(source);
    }

    @Override
    public void metadatasUpdated(TreeNode source) {
        super.metadatasUpdated(source);
        if (hasNoUserDocument()) {
            // Reads the metadata at this editor's own index rather than using an event argument.
            Metadata metadata = source.getMetadata(metadataIndex);
            if ((metadata.getContent() != null) && (metadata.getContent() instanceof UserDocument)) {
                attachDocument();
            } else {
                refresh();
                setCaretPosition(getDocument().getLength());
            }
        } else if (isDocumentReplaced()) {
            attachDocument();
        }
    }
    
    @Override
    public int getIndentWidth() {
        ITreeEditorPanel parent = getPanel();
        ITreeNodePanel panel = parent.getPanel(getNode());
        // 0 when the node has no panel in the editor.
        if (panel == null) {
            return 0;
        }
        return panel.getIndentWidth(metadataIndex);
    }

    /**
     * Plain Enter moves focus to the same column of the next line node and returns quietly when
     * there is no such node, panel or component. Alt+Enter inserts a newline in this editor
     * instead.
     */
    @Override
    protected void doEnter(boolean withAlt) {
        ITreeEditorPanel parent = getPanel();
        if (!withAlt) {
            TreeNode node = TreeNodeUtil.moveNextLineNode(parent.getModel(), getNode());
            if (node == null) {
                return;
            }
            ITreeEditorPanel panel = parent;
            ITreeNodePanel nodePanel = panel.getPanel(node);
            if (nodePanel == null) {
                return;
            }
            JComponent comp = nodePanel.getMetadataComponent(this.metadataIndex);
            if (comp == null) {
                return;
            }
            // The node is made the focused node before focus moves into its component.
            panel.setFocusedNode(node, true);
            if (!(comp instanceof FocusableContentComponent)) {
                comp.requestFocus();
                return;
            }
            FocusableContentComponent fcomp = (FocusableContentComponent) comp;
            fcomp.setCaretX(0, 0);
        } else {
            insertNewLine();
        }
    }
    
    @Override
    protected void doTab(boolean withShift) {
        // Direction codes follow getComponentRelative: 2 is the next column and 3 is the previous
        // one.
        int direction = 2;
        int pos = 0;
        if (withShift) {
            direction = 3;
        }
        JComponent comp = getComponentRelative(direction, true);
        if (comp == null) {
            return;
        }
        if (!(comp instanceof FocusableContentComponent)) {
            comp.requestFocus();
            return;
        }
        FocusableContentComponent fcomp = (FocusableContentComponent) comp;
        fcomp.setCaretY(0, pos);
    }
    
    /**
     * The Backspace and Delete hooks both return false here, with no cell-specific handling.
     */
    @Override
    protected boolean doBackSpace() {
    	return false;
    }

    @Override
    protected boolean doDelete() {
    	return false;
    }
    
    /**
     * Maps a position code to a neighbouring cell. 0 is the same column of the previous line node,
     * 1 the same column of the next line node, 2 the next column of this node and 3 the previous
     * column. A resulting index of -1 selects the node's main content component instead; for
     * example, Shift+Tab from column 0 gives -1 and returns the content component. Unknown codes
     * leave retNode null and return null.
     */
    @Override
    protected JComponent getComponentRelative(int position, boolean includeChild) {
        ITreeEditorPanel parent = getPanel();
        TreeNode node = getNode();
        ITreeEditorPanel panel = parent;

        TreeNode retNode = null;
        int metadataIndex = -1;
        
        if (position == 0) {
            retNode = TreeNodeUtil.movePrevLineNode(parent.getModel(), node, includeChild);
            metadataIndex = this.metadataIndex;
        } else if (position == 1) {
            retNode = TreeNodeUtil.moveNextLineNode(parent.getModel(), node, includeChild);
            metadataIndex = this.metadataIndex;
        } else if (position == 3) {
            retNode = node;
            int index = getColumnIndex();
            if (index < 0) {
                return null;
            }
            metadataIndex = index - 1;
        } else if (position == 2) {
            retNode = node;
            int index = getColumnIndex();
            if (index < 0) {
                return null;
            }
            DocumentStyle style = panel.getModel().getStyle();
            MetadataDef[] defs = style.getMetadataDefs();
            // With three metadata definitions, index 2 is the last column, so moving right from it
            // returns null.
            if (index >= defs.length - 1) {
                return null;
            }
            metadataIndex = index + 1;
        }
        if (retNode == null) {
            return null;
        }
        ITreeNodePanel retNodePanel = panel.getPanel(retNode);
        if (retNodePanel == null) {
            return null;
        }
        if (metadataIndex < 0) {
            return retNodePanel.getContentComponent();
        } else {
            return retNodePanel.getMetadataComponent(metadataIndex);
        }
    }

    @Override
    protected boolean isCellFocused() {
        // Focused only when the node panel is selected and its focused column equals this editor's
        // index.
        if (!getNodePanel().isSelected()) {
            return false;
        }
        if (getNodePanel().getFocusedColumnIndex() != this.metadataIndex) {
            return false;
        }
        return true;
    }

    public int getMetadataIndex() {
        return this.metadataIndex;
    }

    private int getColumnIndex() {
        return this.metadataIndex;
    }

}
