/*
 * Adapts one TreeNode shown in a TreeEditorPanel to the SearchItem interface used by the search
 * result table. The line number comes from the node's panel in the editor and the text from the
 * node. For image content, the picture is read once from the model's data store and kept, and
 * scaled copies are cached per fitted size so repeated painting does not rescale.
 */
package jp.drarelor.treeeditor.plugin.ui;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.MediaTracker;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

import javax.imageio.ImageIO;

import jp.drarelor.treeeditor.ITreeNodePanel;
import jp.drarelor.treeeditor.RichContent;
import jp.drarelor.treeeditor.TreeEditorPanel;
import jp.drarelor.treeeditor.TreeNode;
import jp.drarelor.treeeditor.TreeNodeDataManager;
import jp.drarelor.treeeditor.image.ImageContent;

/**
 * @invariant true
 */
public class DefaultSearchItem implements SearchItem {

    private TreeEditorPanel editorPanel;
    private TreeNode node;
    private Image cachedImage;
    private HashMap<Dimension, Image> resizedImage;
    
    public DefaultSearchItem(TreeEditorPanel editorPanel, TreeNode node) {
        if ((editorPanel == null) || (node == null)) throw new IllegalArgumentException();
        this.editorPanel = editorPanel;
        this.node = node;
        this.cachedImage = null;
        this.resizedImage = new HashMap<Dimension, Image>();
    }

    /**
     * {@inheritDoc}
     * <p>現在開かれている編集パネルにツリーノードの編集コンポーネントが
     * 表示されていない場合，返される行番号は不定です．
     * </p>
     */
    public int getNumber() {
        ITreeNodePanel panel = this.editorPanel.getPanel(this.node);
        if (panel == null) return 0;
        return panel.getLine();
    }

    /**
     * {@inheritDoc}
     */
    public String getText() {
        return this.node.getText();
    }

    /**
     * {@inheritDoc}
     * 
     * @invariant true
     */
    public Image getImage(Component source, Dimension size) throws IOException, InterruptedException {
        RichContent content = this.node.getContent();
        if (content == null) return null;

        if (content instanceof ImageContent) {
            ImageContent imageContent = (ImageContent) content;
            // The image is read only on the first call and reused afterwards, so later changes to
            // the node's content are not picked up by this object.
            if (this.cachedImage == null) {
                InputStream in = null;
                try {
                    in = imageContent.getInputStream(this.editorPanel.getModel().getDataStore());
                    this.cachedImage = ImageIO.read(in);
                } finally {
                    // The stream is closed even when reading fails.
                    TreeNodeDataManager.close(in);
                    in = null;
                }
            }

            // A null size asks for the full-size image, which the renderer and table use to decide
            // whether a row shows an image at all.
            if (size == null) return this.cachedImage;

            Dimension imageSize = new Dimension(this.cachedImage.getWidth(null), this.cachedImage.getHeight(null));
            // The requested box is shrunk to the image's aspect ratio and never enlarged, e.g. a
            // 400x200 image in a 100x100 box becomes 100x50; that fitted size is the cache key.
            size = ImageRendererComponent.getSmallerDimension(imageSize, size.width, size.height);

            if (this.resizedImage.containsKey(size)) {
                return this.resizedImage.get(size);
            }

            Image resized = this.cachedImage.getScaledInstance(size.width, size.height,
                    java.awt.Image.SCALE_FAST);
            MediaTracker tracker = new MediaTracker(source);
            tracker.addImage(resized, 0);
            // getScaledInstance produces its pixels asynchronously, so this waits until the scaled
            // image is complete before it is cached and returned.
            tracker.waitForAll();

            this.resizedImage.put(size, resized);
            return resized;
        }

        // Non-image content yields null, so the item is shown as text.
        return null;
    }

    /**
     * {@inheritDoc}
     */
    public TreeNode getTreeNode() {
        return this.node;
    }
}
