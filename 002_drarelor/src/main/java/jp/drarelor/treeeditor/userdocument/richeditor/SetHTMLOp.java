/*
 * Undoable operation that reads and writes the HTML body of a tree node. setValue first captures
 * the node's current rich content. It then either writes the new HTML into the data store and the
 * node, or clears both text and content when the value is null. Last, it disposes the captured
 * content against the same store. getValue builds an HTML value from the node's text and adds the
 * UserDocument's "content" entry when one exists.
 */
package jp.drarelor.treeeditor.userdocument.richeditor;

import java.io.IOException;

import jp.drarelor.treeeditor.DataStore;
import jp.drarelor.treeeditor.RichContent;
import jp.drarelor.treeeditor.TreeNode;
import jp.drarelor.treeeditor.js.model.SetValueOp;
import jp.drarelor.treeeditor.userdocument.UserDocument;

/**
 * HTMLをアンドゥ可能にセットするためのオペレーションです．
 */
public class SetHTMLOp extends SetValueOp<HTML> {
    
    
    /**
     * Store handed to HTML.setTo for the new value and to dispose for the content being replaced.
     * The constructor rejects null.
     */
    private DataStore dataStore;

    
    /**
     * 初期化
     * 
     * @param treeNode 対象ノード
     * @param dataStore 保存先データストア
     * @param newContent 新しいコンテンツ
     * @throws IOException 新しいコンテンツ保存に失敗した場合
     */
    public SetHTMLOp(TreeNode treeNode, DataStore dataStore, HTML newContent) throws IOException {
        super(treeNode, newContent);
        // Java runs the base constructor first, so a null store is rejected only after super has
        // already received the node and the new value.
        if(dataStore == null) throw new IllegalArgumentException();
        this.dataStore = dataStore;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void setValue(TreeNode treeNode, HTML value)  {
        if(treeNode == null) throw new IllegalArgumentException();

        // Read before anything is written; after setTo or setContent(null) the node would return
        // the replacement instead of the old content.
        RichContent oldContent = treeNode.getContent();
        if(value != null) {
            value.setTo(dataStore, treeNode);
        } else {
            //  null のときはコンテンツ削除
            treeNode.setText("");
            treeNode.setContent(null);
        }
        // Disposal comes last, so the old content is released only once the replacement is in
        // place.
        if(oldContent != null) {
            oldContent.dispose(dataStore);
            oldContent = null;
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected HTML getValue(TreeNode treeNode) {
        if(treeNode == null) throw new IllegalArgumentException();
        
        RichContent content = treeNode.getContent();
        // Falls back to a text-only HTML in three cases: the node has no content, the content is
        // not a UserDocument, or the document has no "content" value.
        if(content == null) {
            return new HTML(treeNode.getText());
        }

        if(!(content instanceof UserDocument)) {
            return new HTML(treeNode.getText());
        }
        UserDocument userDocument = (UserDocument)content;
        Object contentValue = userDocument.getValue("content");
        if(contentValue == null) {
            return new HTML(treeNode.getText());
        }
        
        return new HTML(treeNode.getText(), contentValue.toString());
    }
}
