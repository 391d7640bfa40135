/*
 * A thumbnail for a link node that reads the node's LinkedContent afresh on each access. When draw
 * finds that the stored thumbnail is not valid, it starts one background thread. That thread asks
 * the resolver's thumbnail factory for an image, stores it in the content and repaints the owner
 * label. hasContent and getContentUpdateTime both report from the same per-call content lookup.
 */
package jp.drarelor.treeeditor.link;

import java.awt.Graphics;
import java.io.IOException;
import java.io.InputStream;

import jp.drarelor.tarp.desktop.ui.ExceptionDialog;
import jp.drarelor.tarp.desktop.ui.NullTaskStatus;
import jp.drarelor.treeeditor.RichContent;
import jp.drarelor.treeeditor.TreeEditorContext;
import jp.drarelor.treeeditor.TreeEditorFrame;
import jp.drarelor.treeeditor.TreeNode;
import jp.drarelor.treeeditor.TreeNodeDataManager;
import jp.drarelor.treeeditor.image.AbstractThumbnail;
import jp.drarelor.treeeditor.image.ThumbnailManager;
import jp.drarelor.treeeditor.io.Link;

/**
 * リンクノードのサムネイル。
 */
public class LinkThumbnail extends AbstractThumbnail {

    /** サムネイルを更新する間隔。（msec） */
    public final static int UPDATE_INTERVAL = 300000;   // 5分


    private LinkImageLabel ownerComponent;
    private TreeNode node;

    /**
     * Null until the first draw that sees an invalid thumbnail. It is never set back to null, so
     * at most one loader thread starts per LinkThumbnail.
     */
    private CompleteThumbnailLoader worker;


    public LinkThumbnail(final ThumbnailManager manager, final TreeNode node,
            final LinkImageLabel ownerComponent) {
        super(manager, ownerComponent);

        if (node == null) {
            throw new IllegalArgumentException();
        }

        this.ownerComponent = ownerComponent;
        this.node = node;

        worker = null;
    }



    /**
     * Synchronized so that the check and the assignment of worker happen together, which keeps two
     * concurrent draws from starting two threads.
     */
    @Override
    public synchronized int draw(final Graphics g, final int x, final int y)
            throws IOException {
        int width = super.draw(g, x, y);

        if (!getContent().isValidThumbnail() && worker == null) {
            // サムネイルワーカーが実行されていない場合

            // 新たに実行
            worker = new LinkThumbnail.CompleteThumbnailLoader();
            new Thread(worker).start();
        }

        return width;
    }


    @Override
    protected boolean hasContent() {
        if (getContent() != null) {
            return true;
        }

        return false;
    }


    /**
     * Returns -1 when the node holds no link content; otherwise it returns the time the stored
     * thumbnail was last updated.
     */
    @Override
    protected long getContentUpdateTime() {
        final LinkedContent c = getContent();
        if (c == null) {
            return -1;
        }

        return c.getThumbnailUpdateTime();
    }


    /**
     * Returns null when the node has no content or the content is not a link, instead of throwing.
     */
    private LinkedContent getContent() {
        final RichContent c = node.getContent();
        if (c == null) {
            return null;
        }

        if (!(c instanceof LinkedContent)) {
            return null;
        }

        return (LinkedContent)c;
    }



    /**
     * Runs outside the event dispatch thread. It passes forceUpdate as false, then writes the
     * image into the content's data store and repaints. IOException is shown in a dialog on the
     * event dispatch thread, and the stream is closed in the finally block.
     */
    private class CompleteThumbnailLoader implements Runnable {

        public CompleteThumbnailLoader() {
        }

        @Override
        public void run() {
            final TreeEditorFrame frame = TreeEditorFrame.getFrame(ownerComponent);
            final TreeEditorContext editorContext = frame.getContext();
            final LinkResolver resolver = editorContext.getLinkResolverManager();

            InputStream thumbIn = null;
            try {
                final LinkedContent content = getContent();
                final Link link = new Link(content.getUrl(), content.getAbsoluteUrl());
                final ImageThumbnailFactory factory = (ImageThumbnailFactory)
                        resolver.getThumbnailFactory(link);

                final TargetImage image = factory.createThumbnail(
                        editorContext, frame.getModel(), link, new NullTaskStatus(), false);
                thumbIn = image.open();
                content.updateThumbnail(frame.getModel().getDataStore(),
                        thumbIn, image.isValid());
                ownerComponent.repaint();

            } catch (IOException e) {
                ExceptionDialog.showDialogOnEventDispatchThread(e);

            } finally {
                // Closes the stream whether or not the update succeeded; thumbIn is still null if
                // open was never reached.
                TreeNodeDataManager.close(thumbIn);
                thumbIn = null;
            }
        }
    }

}
