/*
 * Swaps a tree node's content between an attached file and whatever the node held before, using
 * TempContent as the value that SetValueOp passes around. setValue builds an AttachedContent from
 * a TempContent through the node's factory, or, given null, reinstalls the content kept in
 * otherContent. getValue copies the node's current attachment into a new TempContent, so it can be
 * rebuilt later. An attachment that is replaced is disposed at once, while a non-attachment
 * content is kept in otherContent until it is restored or dispose releases it.
 */
package jp.drarelor.treeeditor.attachment;

import java.io.IOException;
import java.io.InputStream;

import jp.drarelor.treeeditor.DataStore;
import jp.drarelor.treeeditor.FileManager;
import jp.drarelor.treeeditor.RichContent;
import jp.drarelor.treeeditor.RichContentFactory;
import jp.drarelor.treeeditor.TreeNode;
import jp.drarelor.treeeditor.TreeNodeDataManager;
import jp.drarelor.treeeditor.js.model.SetValueOp;

/**
 * ノードのコンテントを差し替え
 *
 */
public class SetContentOp extends SetValueOp<TempContent> {

    /** ファイル管理オブジェクト */
    private FileManager fileManager;

    /** データストア */
    private DataStore dataStore;

    /** 差し替えで外した添付以外のコンテント（取り消しで戻す） */
    private RichContent otherContent;


    /**
     * コンストラクタ
     *
     * @param treeNode ノード
     * @param fileManager ファイル管理オブジェクト
     * @param dataStore データストア
     * @param newFilename 新しいコンテントのファイル名
     * @param lastModified コンテントの元ファイルの最終更新時刻
     * @param newContentIn 新しいコンテントのストリーム
     * @throws IOException 入出力エラーの場合
     */
    public SetContentOp(TreeNode treeNode, FileManager fileManager, DataStore dataStore,
            String newFilename, long lastModified, InputStream newContentIn) throws IOException {
        // super must come first, so the TempContent is created before the null checks; the current
        // time becomes the node update time that setValue applies.
        super(treeNode, TempContent.create(fileManager, newFilename, lastModified, System.currentTimeMillis(), newContentIn));
        if (fileManager == null || dataStore == null)
            throw new IllegalArgumentException();

        this.fileManager = fileManager;
        this.dataStore = dataStore;
    }

    /**
     * コンストラクタ
     *
     * @param treeNode ノード
     * @param fileManager ファイル管理オブジェクト
     * @param dataStore データストア
     */
    public SetContentOp(TreeNode treeNode, FileManager fileManager, DataStore dataStore) {
        // A null value means setValue removes any attachment and installs otherContent, which
        // starts as null, so at first the node ends up with no content.
        super(treeNode, null);
        if (fileManager == null || dataStore == null)
            throw new IllegalArgumentException();

        this.fileManager = fileManager;
        this.dataStore = dataStore;
    }

    /**
     * 保持しているデータの開放
     *
     * @param object 保持しているデータ
     */
    @Override
    protected void dispose(TempContent object) {
        if (object != null) {
            object.dispose();
            object = null;
        }
    }

    /**
     * 保持している添付以外のコンテントの開放
     */
    @Override
    public void dispose() {
        // otherContent is non-null only while a non-attachment content is detached from the node,
        // so it is released here with the data store.
        super.dispose();
        if (otherContent != null) {
            otherContent.dispose(dataStore);
            otherContent = null;
        }
    }

    /*
     * (非 Javadoc)
     * @see jp.drarelor.treeeditor.js.model.SetValueOp#setValue(jp.drarelor.treeeditor.TreeNode, java.lang.Object)
     */
    protected void setValue(TreeNode treeNode, TempContent value) {
        if (treeNode == null)
            throw new IllegalArgumentException();

        // The old content is captured before the new one is installed, so it can be disposed or
        // kept afterwards.
        RichContent oldContent = treeNode.getContent();

        if (value != null) {
            InputStream contentIn = null;
            InputStream thumbIn = null;
            try {
                // Two separate streams are opened over the same temporary data because the factory
                // reads one for the content and one for the thumbnail.
                contentIn = value.getContentInputStream();
                thumbIn = value.getContentInputStream();
                String filename = value.getFilename();

                RichContentFactory factory = treeNode.getRichContentFactory(AttachedContent.class);
                AttachedContent c = (AttachedContent)factory.create(dataStore, new Object[] { filename, contentIn, thumbIn });
                c.setUpdateTime(value.getLastModified());
                treeNode.setContent(c);
                // The node time comes from the TempContent: the construction time for a new op, or
                // the time getValue captured from the node.
                treeNode.setUpdate_time(value.getNodeLastModified());
            } catch (IOException e) {
                // setValue declares no checked exceptions, so the IOException is wrapped.
                throw new RuntimeException(e);
            } finally {
                TreeNodeDataManager.close(contentIn);
                contentIn = null;
                TreeNodeDataManager.close(thumbIn);
                thumbIn = null;
            }
        } else {
            // The field is cleared after reinstalling, so dispose will not release content the
            // node now owns.
            treeNode.setContent(otherContent);
            otherContent = null;
        }

        // Example: a node holding text T gets an attachment, so T moves to otherContent;
        // setValue(null) then puts T back and disposes the attachment.
        if (oldContent instanceof AttachedContent) {
            oldContent.dispose(dataStore);
            oldContent = null;
        } else if (oldContent != null)
            otherContent = oldContent;
    }

    /*
     * (非 Javadoc)
     * @see jp.drarelor.treeeditor.js.model.SetValueOp#getValue(jp.drarelor.treeeditor.TreeNode)
     */
    protected TempContent getValue(TreeNode treeNode) {
        if (treeNode == null)
            throw new IllegalArgumentException();

        RichContent content = treeNode.getContent();
        if (content == null)
            return null;
        // A null return for a non-attachment makes a later setValue restore otherContent rather
        // than build an attachment.
        if (!(content instanceof AttachedContent))
            return null;

        AttachedContent imageContent = (AttachedContent)content;

        InputStream contentIn = null;
        try {
            contentIn = imageContent.getContentInputStream(dataStore);
            // The data is copied out with both the file time and the node time, so the attachment
            // can be recreated after the original has been disposed.
            return TempContent.create(fileManager, imageContent.getFilename(), imageContent.getUpdateTime(), treeNode.getUpdate_time(), contentIn);
        } catch (IOException e) {
            throw new RuntimeException(e);
        } finally {
            TreeNodeDataManager.close(contentIn);
            contentIn = null;
        }
    }

}
