/*
 * A Swing label for a link node that paints a link icon and the file name taken from the link URL,
 * and keeps the node's stored thumbnail in step with the link target. Window focus changes of the
 * owning frame, ancestor changes of the owning panel and action events all call checkUpdate.
 * checkUpdate compares the target's last-modified time from the LinkResolverManager with
 * lastUpdateTime and calls reload when they differ. reload builds a fresh thumbnail through the
 * resolver's thumbnail factory and applies it with a SetContentOp. ownerFrame is found lazily by
 * checkUpdate, and openViewer, startTask and reload rely on an earlier event having located it.
 */
package jp.drarelor.treeeditor.link;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowFocusListener;
import java.awt.image.BufferedImage;
import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import javax.swing.ImageIcon;
import javax.swing.event.AncestorEvent;
import javax.swing.event.AncestorListener;

import jp.drarelor.tarp.desktop.ui.ExceptionDialog;
import jp.drarelor.tarp.desktop.ui.NullTaskStatus;
import jp.drarelor.tarp.desktop.ui.Task;
import jp.drarelor.treeeditor.DataStore;
import jp.drarelor.treeeditor.FileManager;
import jp.drarelor.treeeditor.RichContent;
import jp.drarelor.treeeditor.TreeEditorContext;
import jp.drarelor.treeeditor.TreeEditorFrame;
import jp.drarelor.treeeditor.TreeNode;
import jp.drarelor.treeeditor.TreeNodeDataManager;
import jp.drarelor.treeeditor.TreeNodePanel;
import jp.drarelor.treeeditor.UpdatableContentComponent;
import jp.drarelor.treeeditor.image.AbstractImageLabel;
import jp.drarelor.treeeditor.image.AbstractThumbnail;
import jp.drarelor.treeeditor.image.ImageContent;
import jp.drarelor.treeeditor.image.ImageHolder;
import jp.drarelor.treeeditor.image.ImageLabel;
import jp.drarelor.treeeditor.image.ThumbnailManager;
import jp.drarelor.treeeditor.io.Link;

/**
 * リンクノードのビューコンポーネントに用いるイメージラベル。
 */
public abstract class LinkImageLabel extends AbstractImageLabel implements
        WindowFocusListener, ActionListener, AncestorListener, UpdatableContentComponent {

    private static final long serialVersionUID = 1L;

    /**
     * Shared by every label and created on the first getLinkIcon call.
     */
    private static ImageIcon linkIcon = null;

    private TreeEditorContext context;
    private TreeNode node;

    private TreeEditorFrame ownerFrame;
    private TreeNodePanel ownerPanel;
    private long lastUpdateTime;


    /**
     * リンクのアイコンを取得する。
     * @return リンクのアイコン
     */
    public static ImageIcon getLinkIcon() {
        if (linkIcon == null) {
            // デフォルトツールキットを取得
            Toolkit tk = Toolkit.getDefaultToolkit();

            // イメージリソースからイメージアイコンを作成
            linkIcon = new ImageIcon(tk.getImage(
                    LinkImageLabel.class.getClassLoader().getResource(
                            "jp/drarelor/tarp/desktop/icons/link.png")));
        }

        return linkIcon;
    }


    /**
     * リンクノード用のイメージホルダを作成する。
     * @throws IllegalArgumentException コンテントが未指定の場合
     */
    public static ImageHolder createImageHolder(final LinkedContent content) {
        if (content == null) {
            throw new IllegalArgumentException();
        }

        return new HolderImpl(content);
    }


    /**
     * Walks up the parent chain until it reaches a TreeEditorFrame. It returns null when the
     * component is not yet inside a frame, for example before the panel has been added to a
     * window.
     */
    private static TreeEditorFrame getFrame(final Component component) {
        if (component instanceof TreeEditorFrame) {
            return (TreeEditorFrame)component;
        } else {
            Component parent = component.getParent();
            if (parent == null) {
                return null;
            } else {
                return getFrame(parent);
            }
        }
    }


    /**
     * The thumbnail is added to the manager first and then filled by update from the trimmed
     * source scaled to targetSize. The label is passed as owner so the thumbnail's background
     * loader can repaint it.
     */
    private static LinkThumbnail createThumbnail(
            final ThumbnailManager thumbManager,
            final TreeNode node,
            final Image source,
            final Rectangle trimRect, final Dimension targetSize,
            final LinkImageLabel ownerComponent) throws IOException {

        if (thumbManager == null || node == null || source == null ||
                trimRect == null || targetSize == null ||  ownerComponent == null) {
            throw new IllegalArgumentException();
        }

        // サムネイル画像を作成
        LinkThumbnail thumbnail = new LinkThumbnail(thumbManager, node, ownerComponent);
        thumbManager.add(thumbnail);
        thumbnail.update(source, trimRect, targetSize);

        return thumbnail;
    }


    private static String getLinkFilename(final LinkedContent content) {
        if (content == null) {
            throw new IllegalArgumentException();
        }

        String filename = content.getUrl();

        // 最後のセパレータよりも後をファイル名として取得
        while(filename.endsWith("/")) {
            filename = filename.substring(0, filename.length() - 1);
        }
        int pos = filename.lastIndexOf("/");
        if (pos >= 0) {
            filename = filename.substring(pos + 1);
        }

        // デコード
        try {
            return URLDecoder.decode(filename, "utf-8");
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is a charset every Java platform must support, so this branch does not run in
            // practice.
            throw new RuntimeException(e);
        }
    }



    /**
     * The ImageHolder used for drag and drop of link content. It reports non-image content, a name
     * derived from the URL, the raw URL as the tooltip and the stored thumbnail as its image
     * stream. Size and trim are not known, so both are returned as null.
     */
    protected static class HolderImpl implements ImageHolder {

        private LinkedContent content;

        public HolderImpl(final LinkedContent content) {
            if (content == null) {
                throw new IllegalArgumentException();
            }

            this.content = content;
        }

        @Override
        public boolean isImageContent() {
            return false;
        }

        @Override
        public String getFilename() {
            return getLinkFilename(content);
        }

        @Override
        public String getToolTipText() {
            return content.getUrl();
        }

        @Override
        public InputStream getContentInputStream(
                final DataStore dataStore) throws IOException {
            // The null check comes before the unsupported-operation throw, so a null store still
            // raises IllegalArgumentException.
            if (dataStore == null) {
                throw new IllegalArgumentException();
            }

            throw new UnsupportedOperationException();
        }

        @Override
        public InputStream getImageInputStream(
                final DataStore dataStore) throws IOException {
            if (dataStore == null) {
                throw new IllegalArgumentException();
            }

            return content.getThumbnailInputStream(dataStore);
        }

        @Override
        public Dimension getSize() {
            return null;    // unknown
        }

        @Override
        public Rectangle getTrim() {
            return null;
        }

    }


    /**
     * Only the ancestor listener is attached here; the frame focus listener is added later by
     * checkUpdate once the frame can be found. lastUpdateTime of -1 means no baseline yet, and
     * checkUpdate does not reload until openViewer records one.
     */
    public LinkImageLabel(
            final TreeEditorContext context,
            final TreeNodePanel panel,
            final TreeNode node) {
        super(context, panel);

        this.context = context;
        this.node = node;

        ownerPanel = panel;
        ownerFrame = null;

        lastUpdateTime = -1L;

        // 祖先コンポーネントにリスナーを登録
        ownerPanel.addAncestorListener(this);
    }


    /**
     * Only LinkedContent can be shown by this label; any other content type returns false.
     */
    @Override
    public boolean isUpdatable(final RichContent content) {
        if (content == null) {
            throw new IllegalArgumentException();
        }

        if (content instanceof LinkedContent) {
            return true;
        } else {
            return false;
        }
    }


    /**
     * Repaints only. Painting reads the current content through getContent, so the new content is
     * picked up on the next paint.
     */
    @Override
    public void update(final RichContent content) {
        if (content == null) {
            throw new IllegalArgumentException();
        }

        // 再描画
        repaint();
    }


    /**
     * Focus changes in either direction trigger a timestamp check, so changes made to the target
     * while the frame was inactive are noticed.
     */
    @Override
    public void windowGainedFocus(final WindowEvent e) {
        checkUpdate();
    }


    @Override
    public void windowLostFocus(final WindowEvent e) {
        checkUpdate();
    }


    /**
     * The ancestor events fire while the panel joins or moves in a window hierarchy, which is also
     * when getFrame first succeeds.
     */
    @Override
    public void ancestorAdded(final AncestorEvent event) {
        checkUpdate();
    }


    @Override
    public void ancestorMoved(final AncestorEvent event) {
        checkUpdate();
    }


    @Override
    public void ancestorRemoved(final AncestorEvent event) {
        checkUpdate();
    }


    @Override
    public void actionPerformed(final ActionEvent e) {
        checkUpdate();
    }


    /**
     * Removes both listeners and clears ownerPanel, so any checkUpdate call that still arrives
     * returns at once on its null check.
     */
    @Override
    public void dispose() {
        if (ownerFrame != null) {
            ownerFrame.removeWindowFocusListener(this);
            ownerFrame = null;
        }

        if (ownerPanel != null) {
            ownerPanel.removeAncestorListener(this);
            ownerPanel = null;
        }

        super.dispose();
    }


    /**
     * Delegates to the owning frame, so checkUpdate must already have found ownerFrame.
     */
    public void startTask(final Task task) {
        if (task == null) {
            throw new IllegalArgumentException();
        }

        ownerFrame.startTask(task);
    }


    /**
     * Accepts link and image content. Null returns false instead of throwing, unlike
     * getDnDContent.
     */
    @Override
    protected boolean isDnDContent(final RichContent content) {
        if (content == null) {
            return false;
        }

        if (content instanceof LinkedContent) {
            return true;
        }

        if (content instanceof ImageContent) {
            return true;
        }

        return false;
    }


    /**
     * Callers should check isDnDContent first, because any type other than link or image content
     * throws.
     */
    @Override
    protected ImageHolder getDnDContent(final RichContent content) {
        if (content == null) {
            throw new IllegalArgumentException();
        }

        if (content instanceof LinkedContent) {
            return new HolderImpl((LinkedContent)content);
        }

        if (content instanceof ImageContent) {
            return ImageLabel.createImageHolder((ImageContent)content);
        }

        throw new IllegalArgumentException();
    }


    /**
     * Passes this label's node and the label itself as owner, so the thumbnail can read the node's
     * link content and repaint the label.
     */
    @Override
    protected AbstractThumbnail createThumbnail(
            final ThumbnailManager thumbManager,
            final BufferedImage image,
            final Rectangle trimRect, final Dimension targetSize)
            throws IOException {
        if (thumbManager == null || image == null || trimRect == null ||
                targetSize == null) {
            throw new IllegalArgumentException();
        }

        // サムネイル画像を作成
        return createThumbnail(thumbManager,
                node, image, trimRect, targetSize, this);
    }


    @Override
    protected void openSystemViewer(final File viewerFile) throws IOException {
        if (viewerFile == null) {
            throw new IllegalArgumentException();
        }

        throw new UnsupportedOperationException();
    }


    /**
     * Records the target's last-modified time before opening it. This is what gives checkUpdate a
     * baseline, so only targets opened from this label get reloaded when they change. The node
     * must hold LinkedContent, otherwise IllegalStateException is thrown.
     */
    @Override
    protected void openViewer() throws IOException {
        final RichContent content = node.getContent();
        if (content == null) {
            throw new IllegalStateException();
        }

        if (!(content instanceof LinkedContent)) {
            throw new IllegalStateException();
        }
        final LinkedContent c = (LinkedContent)content;

        // The manager picks the first registered resolver whose URL pattern matches the link URL.
        final LinkResolver resolver = context.getLinkResolverManager();
        Link link = new Link(c.getUrl(), c.getAbsoluteUrl());

        // 時刻を記録して開く
        lastUpdateTime = resolver.getLastModified(context,
                ownerFrame.getModel(), link, c);
        resolver.open(ownerFrame, c);
    }


    /**
     * Centres the icon vertically within the height plus 4 pixels. For example, a height of 20 and
     * a 16-pixel icon give y = (20 + 4 - 16) / 2 = 4. The icon width is returned as the horizontal
     * space used.
     */
    @Override
    protected int paintLeft(final Graphics g, final Dimension size,
            final int offsetY) {
        if (g == null || size == null) {
            throw new IllegalArgumentException();
        }

        final ImageIcon icon = getLinkIcon();

        // アイコンを描画
        Point p = new Point(0, (size.height + 4 - icon.getIconHeight()) / 2);
        g.drawImage(icon.getImage(), p.x, p.y + offsetY, null);

        return icon.getIconWidth();
    }


    /**
     * Draws the filename from getContent in black, vertically centred. For a height of 20 and a
     * font height of 14, y = (24 - 14) / 2 + offsetY = 5 + offsetY, and the baseline is y + 12.
     * The text starts 2 pixels right of x.
     */
    @Override
    protected void paintRight(final Graphics g, final Dimension size,
            final int x, final int offsetY) {
        if (g == null || size == null) {
            throw new IllegalArgumentException();
        }

        FontMetrics fm = g.getFontMetrics();

        g.setColor(Color.black);
        String filename = getContent().getFilename();

        // テキストを描画
        int y = (size.height + 4 - fm.getHeight()) / 2 + offsetY;
        g.drawString(filename, x + 2, y + fm.getHeight() - 2);
    }


    /**
     * リンク先のタイムスタンプをチェックして、更新あれば反映。
     */
    private void checkUpdate() {
        if (ownerPanel == null) {
            return;
        }

        if (ownerFrame == null) {
            // The frame lookup runs only until it first succeeds. The focus listener is then
            // registered once, because ownerFrame stays non-null until dispose.
            ownerFrame = getFrame(ownerPanel);
            if (ownerFrame == null) {
                return;
            }
            ownerFrame.addWindowFocusListener(this);
        }

        if (ownerFrame.getITreeEditorPanel() == null) {
            return;
        }

        final RichContent content = node.getContent();
        if (content == null) {
            throw new IllegalStateException();
        }

        if (!(content instanceof LinkedContent)) {
            throw new IllegalStateException();
        }
        final LinkedContent c = (LinkedContent)content;

        final LinkResolver resolver = context.getLinkResolverManager();
        try {
            if (c.getUrl() == null || c.getAbsoluteUrl() == null) {
                return;
            }

            Link link = new Link(c.getUrl(), c.getAbsoluteUrl());
            // The last-modified time is queried even before a baseline exists, though it is only
            // used once lastUpdateTime is non-negative.
            long updateTime = resolver.getLastModified(context,
                    ownerFrame.getModel(), link, c);

            // No baseline exists before openViewer, so the first checks never reload. For example,
            // with a baseline of 1000 recorded when the target was opened, a later check returning
            // 1500 calls reload(1500) and stores 1500; the next check returning 1500 stops at the
            // equality test.
            if (lastUpdateTime < 0) {
                // 最終更新時刻が未設定の場合
                return;
            }

            if (updateTime == lastUpdateTime) {
                // 更新なし
                return;
            }

            reload(updateTime);
            // The baseline moves only after reload returns. If reload throws, the old time stays
            // and the next event tries again.
            lastUpdateTime = updateTime;

        } catch (IOException e) {
            ExceptionDialog.showDialogOnEventDispatchThread(e);
        }
    }


    /**
     * リンク先をリロードする。
     */
    public void reload(final long updateTime) throws IOException {
        InputStream thumbIn = null;
        try {
            final RichContent content = node.getContent();
            if (content == null || !(content instanceof LinkedContent)) {
                return;
            }
            final LinkedContent c = (LinkedContent)content;

            Link link = new Link(c.getUrl(), c.getAbsoluteUrl());
            final ImageThumbnailFactory factory = (ImageThumbnailFactory)
                    context.getLinkResolverManager().getThumbnailFactory(link);
            final TargetImage image = factory.createThumbnail(context,
                    ownerFrame.getModel(), link, new NullTaskStatus(), true);
            thumbIn = image.open();

            final DataStore dataStore = ownerFrame.getModel().getDataStore();
            final FileManager fileManager = ownerFrame.getContext().getSystemModelContext().getFileManager();
            
            // 更新オペレーションを実行
            final SetContentOp op = new
                    SetContentOp(node, fileManager, dataStore,
                            new Link(c.getUrl(), c.getAbsoluteUrl()),
                            updateTime, System.currentTimeMillis(),
                            new BufferedInputStream(thumbIn),
                            image.isValid());
            // The stream is closed in the finally block right after execute returns, so the
            // operation has to consume it inside execute.
            ownerFrame.getContext().execute(op);

        } finally {
            // Runs whether or not the operation succeeded. thumbIn is still null when a failure
            // happens before image.open.
            TreeNodeDataManager.close(thumbIn);
            thumbIn = null;
        }
    }

}
