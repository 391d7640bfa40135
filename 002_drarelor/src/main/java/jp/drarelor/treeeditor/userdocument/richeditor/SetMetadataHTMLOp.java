/*
 * Undoable operation that reads and writes the HTML held in one metadata entry of a tree node,
 * chosen by an index fixed at construction. setValue captures that entry's current rich content.
 * It then writes the new HTML through the data store at the same index, or clears the entry's text
 * and content for a null value. Last, it disposes the captured content. getValue rebuilds an HTML
 * value from the entry's text, adding the UserDocument's "content" string when it is present.
 */
package jp.drarelor.treeeditor.userdocument.richeditor;

import java.io.IOException;

import jp.drarelor.treeeditor.DataStore;
import jp.drarelor.treeeditor.Metadata;
import jp.drarelor.treeeditor.RichContent;
import jp.drarelor.treeeditor.TreeNode;
import jp.drarelor.treeeditor.js.model.SetValueOp;
import jp.drarelor.treeeditor.userdocument.UserDocument;

/**
 * HTMLをアンドゥ可能にセットするためのオペレーションです．
 */
public class SetMetadataHTMLOp extends SetValueOp<HTML> {
    
    
    /**
     * Selects the metadata entry used by both setValue and getValue. It is not range-checked here,
     * so an invalid index is handled only by the node's getMetadata.
     */
    private int metadataIndex;

    /**
     * Store passed to HTML.setTo and to dispose; the constructor rejects null.
     */
    private DataStore dataStore;

    
    /**
     * 初期化
     * 
     * @param treeNode 対象ノード
     * @param metadataIndex メタデータインデックス
     * @param dataStore　保存先データストア
     * @param newContent 新しいコンテンツ
     * @throws IOException 新しいコンテンツ保存に失敗した場合
     */
    public SetMetadataHTMLOp(TreeNode treeNode, int metadataIndex, DataStore dataStore, HTML newContent) throws IOException {
        super(treeNode, newContent);
        if(dataStore == null) throw new IllegalArgumentException();
        this.metadataIndex = metadataIndex;
        this.dataStore = dataStore;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void setValue(TreeNode treeNode, HTML value)  {
        if(treeNode == null) throw new IllegalArgumentException();

        // Captured before writing, because after setTo or the clearing branch the entry would
        // report the new content.
        RichContent oldContent = treeNode.getMetadata(metadataIndex).getContent();
        if(value != null) {
            value.setTo(dataStore, treeNode, metadataIndex);
        } else {
            //  null のときはコンテンツ削除
            Metadata metadata = treeNode.getMetadata(metadataIndex);
            metadata.setText("");
            metadata.setContent(null);
            // After clearing text and content, the same Metadata object is stored back at the same
            // index through setMetadata.
            treeNode.setMetadata(metadataIndex, metadata);
        }
        if(oldContent != null) {
            // Disposal happens only after the entry holds its replacement.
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
        
        Metadata metadata = treeNode.getMetadata(metadataIndex);
        RichContent content = metadata.getContent();
        // A text-only HTML is returned when the entry has no content, when the content is not a
        // UserDocument, or when it lacks a "content" value.
        if(content == null) {
            return new HTML(metadata.getText());
        }

        if(!(content instanceof UserDocument)) {
            return new HTML(metadata.getText());
        }
        UserDocument userDocument = (UserDocument)content;
        Object contentValue = userDocument.getValue("content");
        if(contentValue == null) {
            return new HTML(metadata.getText());
        }
        
        return new HTML(metadata.getText(), contentValue.toString());
    }
}
