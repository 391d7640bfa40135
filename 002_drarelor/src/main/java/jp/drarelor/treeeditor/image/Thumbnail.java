/*
 * Ties a thumbnail to one tree node and tells the base thumbnail whether that node currently holds
 * an image. The node's content counts only when it is an ImageContent. Any other content, or none,
 * counts as no content. The update time is taken from the content's creation time, so a new
 * content object marks the thumbnail as changed.
 */
package jp.drarelor.treeeditor.image;

import java.awt.Component;

import jp.drarelor.treeeditor.RichContent;
import jp.drarelor.treeeditor.TreeNode;

/**
 * サムネールクラス。特定のノードに所属するイメージ画像のサムネールを請け負う。
 *
 */
public class Thumbnail extends AbstractThumbnail {
    
    /** 所属モデル */
    private TreeNode node;
    
    /**
     * コンストラクタ
     * @param node 所属モデルノード
     */
    public Thumbnail(ThumbnailManager manager, TreeNode node, Component ownerComponent) {
        super(manager, ownerComponent);
        // Rejects a null node here, so getContent can read the node without a null check.
        if (node == null) {
            throw new IllegalArgumentException();
        }
        this.node = node;
    }
    
    /*
     * (non-Javadoc)
     *
     * @see jp.drarelor.treeeditor.image.AbstractThumbnail#hasContent()
     */
    @Override
    protected boolean hasContent() {
        if (getContent() != null) {
            return true;
        }
        return false;
    }
    
    /*
     * (non-Javadoc)
     *
     * @see jp.drarelor.treeeditor.image.AbstractThumbnail#getContentUpdateTime()
     */
    @Override
    protected long getContentUpdateTime() {
        ImageContent content = getContent();
        if (content != null) {
            return content.getInstanceCreateTime();
        }
        // −1 stands for no image, either because the node has no content or because its content is
        // not an ImageContent.
        return -1;
    }

    /**
     * コンテントを返す。
     * @return イメージコンテント。ないは null
     */
    private ImageContent getContent() {
        RichContent content = node.getContent();
        if (content == null) {
            return null;
        }
        // Content of any other RichContent type is treated the same as no content.
        if (!(content instanceof ImageContent)) {
            return null;
        }
        return (ImageContent) content;
    }
}
