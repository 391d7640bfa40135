/*
 * Replaces the rich content of the one selected node, or of its focused metadata column, with
 * content made through a generation dialog. The target is wrapped in cell objects that the
 * dialog's initializer and the document type manager can read and write. If the dialog yields
 * content, the new text is an empty string. If it yields none, the text is regenerated from the
 * cell and the content is set to null. The change runs as one operation through the context, built
 * with the old text and content.
 */
package jp.drarelor.treeeditor.action;

import java.awt.event.ActionEvent;
import java.io.IOException;

import jp.drarelor.tarp.desktop.op.Operation;
import jp.drarelor.tarp.desktop.ui.ExceptionDialog;
import jp.drarelor.treeeditor.ITreeEditorPanel;
import jp.drarelor.treeeditor.ITreeNodePanel;
import jp.drarelor.treeeditor.Metadata;
import jp.drarelor.treeeditor.RichContent;
import jp.drarelor.treeeditor.TreeEditorActionListener;
import jp.drarelor.treeeditor.TreeEditorContext;
import jp.drarelor.treeeditor.TreeEditorPanel;
import jp.drarelor.treeeditor.TreeNode;
import jp.drarelor.treeeditor.op.ChangeContentOp;
import jp.drarelor.treeeditor.op.ChangeMetadataContentOp;
import jp.drarelor.treeeditor.userdocument.UserDocumentType;

/**
 * コンテントを設定する。フォーカス中の列がある場合はメタデータにコンテントを設定する
 */
public class ContentSettingActionListener extends TreeEditorActionListener {

    /**
     * コンストラクタ
     */
    public ContentSettingActionListener() {
    }

    public void actionPerformed(ActionEvent e) {
        ITreeEditorPanel editPanel = parent.getITreeEditorPanel();

        // 現在編集しているNode群を取得
        TreeNode[] nodes = editPanel.getSelectedNodes(TreeEditorPanel.SELECTED_ALL);
        // A null selection and any selection other than exactly one node do nothing.
        if (nodes == null) return;
        if (nodes.length!=1) return;
        TreeNode node = nodes[0];
        ITreeNodePanel nodePanel = editPanel.getPanel(node);
        if (nodePanel==null) return;

        // A negative index means no metadata column has focus, so the node itself is the target.
        int metadataIndex = nodePanel.getFocusedColumnIndex();

        RichContentGenerationDialog.InitializeCell sourceCell =null;
        UserDocumentType.Cell sourceNode = null;
        if (metadataIndex<0)
        {
            // Two separate cell objects wrap the same target, one for the dialog and one for text
            // conversion.
            sourceCell = new TreeNodeCell(node);
            sourceNode = new TreeNodeCell(node);
        }else
        {
            sourceCell = new MetadataCell(node,metadataIndex);
            sourceNode = new MetadataCell(node,metadataIndex);
        }

        RichContent content = selectContent(node, sourceCell);

        String newText = "";
        if (content==null){
            //コンテントがnullならばセルの内容からテキストを生成する
            try{
                newText = this.context.getUserDocumentTypeManager().asText(this.context,sourceNode);
            }catch (IOException ex){
                // A failed conversion shows the error and ends the action before any operation is
                // built, so nothing changes.
                ExceptionDialog.showDialogOnEventDispatchThread(ex);
                return;
            }
        }
        // Each operation also gets the target's current text and content, read here before
        // anything changes.
        Operation op = null;
        if (metadataIndex<0)
         op = new ChangeContentOp(editPanel, node, newText, content,
                    node.getText(), node.getContent());
        else{
            Metadata mt = node.getMetadata(metadataIndex);
            op = new ChangeMetadataContentOp(editPanel, node,metadataIndex, newText, content,
                    mt.getText(), mt.getContent());
        }
        TreeEditorContext context = parent.getContext();
        context.execute(op);
    }


    /**
     * Returns null when the dialog is cancelled or initialization throws; in the second case the
     * error is shown first.
     */
    private RichContent selectContent(TreeNode contextNode,RichContentGenerationDialog.InitializeCell cell){
        if ((contextNode == null) || (cell==null)) throw new IllegalArgumentException();

        RichContentGenerationDialog dlg =
            new RichContentGenerationDialog(context, parent);

        RichContentGenerationDialog.Initializer initializer = dlg.showDialog();
        if (initializer == null) return null;
        try{
            return initializer.initialize(parent, contextNode, cell);
        }catch (IOException e){
            ExceptionDialog.showDialogOnEventDispatchThread(e);
            return null;
        }
    }

    /**
     * Cell view of a node's own text and content; text written through it goes straight to the
     * node.
     */
    private class TreeNodeCell implements RichContentGenerationDialog.InitializeCell,UserDocumentType.Cell{

        private TreeNode node;

        public TreeNodeCell(TreeNode node){
            if (node==null){
                throw new IllegalArgumentException();
            }
            this.node = node;
        }
        public RichContent getContent() {
            return node.getContent();
        }

        public void setCaretPosition(int caretPosition) {
            //なにもしない
        }

        public String getText() {
            return node.getText();
        }

        public void setText(String text) {
            if (text == null)throw new IllegalArgumentException();
            node.setText(text);
        }
    }
    /**
     * Cell view of one metadata column. Every call looks up the metadata again by index, so it
     * follows whatever the node holds at that index.
     */
    private class MetadataCell implements RichContentGenerationDialog.InitializeCell,UserDocumentType.Cell{

        private TreeNode node;
        private int metadataIndex;

        public MetadataCell(TreeNode node,int metadataIndex)
        {

            if (node==null){
                throw new IllegalArgumentException();
            }
            this.node = node;
            this.metadataIndex = metadataIndex;
        }
        public RichContent getContent() {
            return getMetadata().getContent();
        }

        public void setCaretPosition(int caretPosition) {
            //なにもしない
        }

        public String getText() {
            return getMetadata().getText();
        }

        public void setText(String text) {
            if (text == null)throw new IllegalArgumentException();
            getMetadata().setText(text);
        }
        private Metadata getMetadata(){
            return node.getMetadata(metadataIndex);
        }
    }
}
