/*
 * Thumbnail for a tree node that holds an attached file; it reads the node's current content on
 * every call, so it follows replacements of that content and gives AbstractThumbnail that
 * content's update time.
 */
package jp.drarelor.treeeditor.attachment;

import java.awt.Component;

import jp.drarelor.treeeditor.RichContent;
import jp.drarelor.treeeditor.TreeNode;
import jp.drarelor.treeeditor.image.AbstractThumbnail;
import jp.drarelor.treeeditor.image.ThumbnailManager;

/**
 * ファイル用サムネイル
 *
 */
public class AttachmentThumbnail extends AbstractThumbnail {

    /** 対応ノード */
    private TreeNode node;

    /**
     * コンストラクタ
     *
     * @param manager Image管理オブジェクト
     * @param node 対応ノード
     * @param ownerComponent オーナーコンポーネント
     */
    public AttachmentThumbnail(ThumbnailManager manager, TreeNode node, Component ownerComponent) {
        super(manager, ownerComponent);
        if (node == null)
            throw new IllegalArgumentException();

        this.node = node;
    }

    /**
     * インスタンス化に利用されたノードの内容を含むかを返す
     *
     * @return 含む場合に真
     */
    protected boolean hasContent() {
        // True only while the node still holds an AttachedContent; a null or other-type content
        // counts as absent.
        AttachedContent c = getContent();
        if (c != null)
            return true;
        else
            return false;
    }

    /**
     * ノードの更新時刻を取得
     *
     * @return 更新時刻
     */
    @Override
    protected long getContentUpdateTime() {
        // Returns -1 when the node no longer holds an AttachedContent.
        AttachedContent c = getContent();
        if (c == null)
            return -1;
        else
            return c.getUpdateTime();
    }

    /**
     * ノードよりAttachedContentを取得
     *
     * @return AttachedContent
     */
    private AttachedContent getContent() {
        // Returns null both for an empty node and for a node whose content is of another type.
        RichContent content = node.getContent();
        if (content == null)
            return null;

        if (!(content instanceof AttachedContent))
            return null;

        return (AttachedContent)content;
    }
}
