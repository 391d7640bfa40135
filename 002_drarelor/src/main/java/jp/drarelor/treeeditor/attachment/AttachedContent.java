/*
 * Keeps a file attached to a tree node as two entries in a DataStore: the file body and a PNG
 * thumbnail, together with the file name and the file's last-modified time. The full constructor
 * saves the body stream, then builds a thumbnail from a second stream and saves that too.
 * copyContent and importContent read the stored body twice from one store and build a new instance
 * in another store, so the keys there are new. dispose removes both entries, and the stream
 * getters open from whichever store the caller passes, so the caller must pass the store the keys
 * were saved in.
 */
package jp.drarelor.treeeditor.attachment;

import java.awt.Dimension;
import java.io.IOException;
import java.io.InputStream;

import jp.drarelor.treeeditor.AbstractRichContent;
import jp.drarelor.treeeditor.DataStore;
import jp.drarelor.treeeditor.RichContent;
import jp.drarelor.treeeditor.RichContentFactory;
import jp.drarelor.treeeditor.TreeNode;
import jp.drarelor.treeeditor.TreeNodeDataManager;
import jp.drarelor.treeeditor.attachment.win32.SHExtractImage;

/**
 * ツリーノードにアタッチされるファイルコンテント
 *
 */
public class AttachedContent extends AbstractRichContent {

    private static final long serialVersionUID = 1L;

    /** サムネイルの最大寸法 */
    private static final Dimension DEFAULT_THUMBNAIL_SIZE = new Dimension(1000, 1000);

    /** ファイル名 */
    private String filename;

    /** 本体ストアキー */
    private String dataContent;

    /** サムネイルストアキー */
    private String dataThumbnail = null;

    /** ファイルの最終更新日時 */
    private long updateTime;


    /**
     * コンストラクタ
     */
    public AttachedContent() {
        super();
        this.dataContent = null;
        this.filename = null;
        // Starts at the creation time; the full constructor overwrites it with the file's own time
        // right after calling this constructor.
        this.updateTime = System.currentTimeMillis();
    }

    /**
     * コンストラクタ
     *
     * @param dataStore ストア
     * @param filename ファイル名
     * @param updateTime ファイルの最終更新日時
     * @param contentIn 本体のストリーム
     * @param thumbIn サムネイル用ストリーム
     * @throws IOException 入出力エラーの場合
     */
    public AttachedContent(DataStore dataStore, String filename, long updateTime, InputStream contentIn, InputStream thumbIn) throws IOException {
        this();
        this.updateTime = updateTime;
        // The body is stored first, and the key the store returns for the plain file name is kept
        // as the body key.
        this.dataContent = dataStore.save(filename, contentIn);
        this.dataThumbnail = null;
        this.filename = filename;

        InputStream in = null;
        // A DataStore class that does not implement createThumbnail raises AbstractMethodError
        // when the method is called; in that case SHExtractImage builds the thumbnail from the
        // same arguments.
        try {
            in = dataStore.createThumbnail(filename, thumbIn, DEFAULT_THUMBNAIL_SIZE);
        } catch (AbstractMethodError e) {
            in = SHExtractImage.createThumbnail(filename, thumbIn, DEFAULT_THUMBNAIL_SIZE);
        }
        // The thumbnail name is derived from the file name, for example "a.doc" becomes
        // ".a.doc.thumbnail.png".
        this.dataThumbnail = dataStore.save("." + filename + ".thumbnail.png" , in);
    }

    @Override
    public RichContent copyContent(DataStore sourceStore, DataStore destStore) throws IOException {
        if (sourceStore == null || destStore == null)
            throw new IllegalArgumentException();

        InputStream contentIn = null;
        InputStream thumbIn = null;
        try {
            AttachedContent content = null;
            // A content with no name or no body key is copied as an empty instance, and nothing is
            // read from sourceStore.
            if (filename == null || dataContent == null)
                content = new AttachedContent();
            else {
                contentIn = sourceStore.load(dataContent);
                // A second stream over the same stored body is opened, so the constructor builds a
                // fresh thumbnail in destStore instead of copying the old thumbnail entry.
                thumbIn = sourceStore.load(dataContent);
                content = new AttachedContent(destStore, filename, updateTime, contentIn, thumbIn);
            }
            return content;
        } catch (IOException e) {
            // Although the method declares IOException, read failures reach callers as a
            // RuntimeException that wraps it.
            throw new RuntimeException(e);
        } finally {
            // Both streams are closed whether construction succeeded or failed; either one may
            // still be null here.
            TreeNodeDataManager.close(contentIn);
            contentIn = null;
            TreeNodeDataManager.close(thumbIn);
            thumbIn = null;
        }
    }

    @Override
    public void dispose(DataStore dataStore) {
        // Entries are removed only when both keys are present; nulling them afterwards turns a
        // second dispose into a no-op.
        if (dataContent == null || dataThumbnail == null)
            return;

        dataStore.remove(dataContent);
        dataContent = null;
        dataStore.remove(dataThumbnail);
        dataThumbnail = null;
    }

    @Override
    public RichContent importContent(TreeNode context, DataStore sourceStore, DataStore destStore) throws IOException {
        // The new instance comes from the node's registered factory, which receives the body key
        // and two streams; name and update time are copied onto it afterwards.
        RichContentFactory factory = context.getRichContentFactory(AttachedContent.class);
        InputStream contentIn = null;
        InputStream thumbIn = null;
        try {
            contentIn = sourceStore.load(dataContent);
            thumbIn = sourceStore.load(dataContent);
            RichContent content = factory.create(destStore, new Object[] { dataContent, contentIn, thumbIn });
            // A factory that returns another type is treated as an illegal state rather than being
            // cast.
            if (!(content instanceof AttachedContent))
                throw new IllegalStateException();

            AttachedContent imageContent = (AttachedContent)content;
            imageContent.setFilename(this.filename);
            imageContent.setUpdateTime(this.updateTime);

            return imageContent;
        } finally {
            TreeNodeDataManager.close(contentIn);
            contentIn = null;
            TreeNodeDataManager.close(thumbIn);
            thumbIn = null;
        }
    }

    /**
     * ファイルデータストリームを取得
     *
     * @param dataStore ストア
     * @return ファイルデータ
     * @throws IOException 入出力エラーの場合
     */
    public InputStream getContentInputStream(DataStore dataStore) throws IOException {
        // Returns a new stream on each call, which the caller must close; returns null when no
        // body has been saved.
        if (dataContent == null)
            return null;
        else
            return dataStore.load(dataContent);
    }

    /**
     * サムネイルデータストリームを取得
     *
     * @param dataStore ストア
     * @return サムネイルデータ
     * @throws IOException 入出力エラーの場合
     */
    public InputStream getThumbnailInputStream(DataStore dataStore) throws IOException {
        if (dataThumbnail == null)
            return null;
        else
            return dataStore.load(dataThumbnail);
    }

    /**
     * ファイル名を取得
     *
     * @return ファイル名
     */
    public String getFilename() {
        return filename;
    }

    /**
     * ファイル名を設定
     *
     * @param filename ファイル名
     */
    public void setFilename(String filename) {
        // Listeners are notified only on a real change; the key and time setters below assign
        // without notification.
        if (isNoChange(this.filename, filename))
            return;

        this.filename = filename;
        notifyChanged();
    }

    /**
     * ファイルデータストアキーを取得
     *
     * @return ファイルデータストアキー
     */
    public String getDataContent() {
        return dataContent;
    }

    /**
     * ファイルデータストアキーを設定
     *
     * @param dataContent ファイルデータストアキー
     */
    public void setDataContent(String dataContent) {
        this.dataContent = dataContent;
    }

    /**
     * サムネイルデータストアキーを取得
     *
     * @return サムネイルデータストアキー
     */
    public String getDataThumbnail() {
        return dataThumbnail;
    }

    /**
     * サムネイルデータストアキーを設定
     *
     * @param dataThumbnail サムネイルデータストアキー
     */
    public void setDataThumbnail(String dataThumbnail) {
        this.dataThumbnail = dataThumbnail;
    }

    /**
     * ファイルの最終更新日時を取得
     *
     * @return ファイルの最終更新日時
     */
    public long getUpdateTime() {
        return updateTime;
    }

    /**
     * ファイルの最終更新日時を設定
     *
     * @param updateTime ファイルの最終更新日時
     */
    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    /**
     * 引数のオブジェクトが同値であるかを返す
     *
     * @param first 通常は現在の値
     * @param second 通常は新しい値
     * @return 同値の場合に真
     */
    private boolean isNoChange(Object first, Object second) {
        // Equality that accepts null: (null, null) counts as no change, (null, "a") counts as a
        // change, and otherwise equals decides.
        if (first == null && second == null)
            return true;

        if (first == null || second == null)
            return false;

        if (first.equals(second))
            return true;
        else
            return false;
    }
}
