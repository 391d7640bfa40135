/*
 * Abstract Swing label for a node's image that also watches an external viewer file and reloads
 * the node's image when that file changes. Ancestor events from the owner panel, focus events from
 * the frame and a one-shot retry timer all run checkUpdate. checkUpdate finds the frame lazily,
 * compares the viewer file's modification time with lastUpdateTime, and on a change runs a
 * SetImageOp through the frame's context. HolderImpl adapts ImageContent to ImageHolder for drag
 * and drop, while attached content gets its holder from AttachmentLabel. dispose detaches both
 * listeners.
 */
package jp.drarelor.treeeditor.image;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowFocusListener;
import java.awt.image.BufferedImage;
import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.swing.Timer;
import javax.swing.event.AncestorEvent;
import javax.swing.event.AncestorListener;

import jp.drarelor.tarp.desktop.ui.ExceptionDialog;
import jp.drarelor.treeeditor.DataStore;
import jp.drarelor.treeeditor.FileManager;
import jp.drarelor.treeeditor.RichContent;
import jp.drarelor.treeeditor.TreeEditorContext;
import jp.drarelor.treeeditor.TreeEditorFrame;
import jp.drarelor.treeeditor.TreeNode;
import jp.drarelor.treeeditor.TreeNodeDataManager;
import jp.drarelor.treeeditor.TreeNodePanel;
import jp.drarelor.treeeditor.UpdatableContentComponent;
import jp.drarelor.treeeditor.attachment.AttachedContent;
import jp.drarelor.treeeditor.attachment.AttachmentLabel;
import jp.drarelor.treeeditor.js.model.SetImageOp;

public abstract class ImageLabel extends AbstractImageLabel implements
        WindowFocusListener, ActionListener, AncestorListener,
        UpdatableContentComponent {

    private static final long serialVersionUID = 1L;

    /**
     * Delay of the one-shot retry timer started when the viewer file cannot be read.
     */
    private static final int UPDATE_INTERVAL = 5 * 60 * 1000; // 5 minutes

    private TreeNode node;
    /**
     * Null until checkUpdate finds a TreeEditorFrame above the panel; dispose clears it again.
     */
    private TreeEditorFrame ownerFrame;
    private TreeNodePanel ownerPanel;

    /**
     * Modification time of the viewer file when it was last opened or reloaded. The starting value
     * of -1 matches no file's time, so the first check with a viewer file present always goes on.
     */
    private long lastUpdateTime;

    public static ImageHolder createImageHolder(ImageContent content) {
        if (content == null) {
            throw new IllegalArgumentException();
        }
        return new HolderImpl(content);
    }

    /**
     * Walks up the parent chain recursively and returns null if it reaches the top without meeting
     * a TreeEditorFrame.
     */
    private static TreeEditorFrame getFrame(Component component) {
        if (component instanceof TreeEditorFrame) {
            return (TreeEditorFrame) component;
        }

        Component parent = component.getParent();
        if (parent == null) {
            return null;
        }

        return getFrame(parent);
    }

    /**
     * Registers the thumbnail with the manager, then calls update with the image, trim and target
     * size. All six arguments must be non-null.
     */
    private static Thumbnail createThumbnail(ThumbnailManager thumbManager,
            TreeNode node, Image source, Rectangle trimRect,
            Dimension targetSize, Component ownerComponent) throws IOException {

        if (thumbManager == null || node == null || source == null
                || trimRect == null || targetSize == null
                || ownerComponent == null) {
            throw new IllegalArgumentException();
        }

        Thumbnail thumbnail = new Thumbnail(thumbManager, node, ownerComponent);
        thumbManager.add(thumbnail);
        thumbnail.update(source, trimRect, targetSize);
        return thumbnail;
    }

    /**
     * Both stream methods return the same stored stream, because for ImageContent the content and
     * the image are the same bytes. That stream is null when the content has no key.
     */
    protected static class HolderImpl implements ImageHolder {

        private ImageContent content;

        public HolderImpl(ImageContent content) {
            if (content == null) {
                throw new IllegalArgumentException();
            }

            this.content = content;
        }

        public boolean isImageContent() {
            return true;
        }

        public String getFilename() {
            return this.content.getFilename();
        }

        /**
         * The tooltip is just the file name, which may be null.
         */
        public String getToolTipText() {
            return this.content.getFilename();
        }

        public InputStream getContentInputStream(DataStore dataStore)
                throws IOException {
            if (dataStore == null) {
                throw new IllegalArgumentException();
            }

            return this.content.getInputStream(dataStore);
        }

        public InputStream getImageInputStream(DataStore dataStore)
                throws IOException {
            if (dataStore == null) {
                throw new IllegalArgumentException();
            }

            return this.content.getInputStream(dataStore);
        }

        public Dimension getSize() {
            return this.content.getSize();
        }

        public Rectangle getTrim() {
            return this.content.getTrim();
        }
    }

    /**
     * Registering on the panel here is what first drives checkUpdate. The frame focus listener is
     * added later, once the frame has been found.
     */
    public ImageLabel(TreeEditorContext context, TreeNodePanel panel,
            TreeNode node) {

        super(context, panel);
        this.node = node;
        this.ownerPanel = panel;
        this.ownerFrame = null;

        this.lastUpdateTime = -1;

        this.ownerPanel.addAncestorListener(this);
    }

    public boolean isUpdatable(RichContent content) {
        if (content == null) {
            throw new IllegalArgumentException();
        }

        if (content instanceof ImageContent) {
            return true;
        }

        return false;
    }

    /**
     * Only repaints; the argument is checked for null but not otherwise used.
     */
    public void update(RichContent content) {
        if (content == null) {
            throw new IllegalArgumentException();
        }

        repaint();
    }

    /**
     * Each focus, ancestor and timer callback in this class just runs checkUpdate.
     */
    public void windowGainedFocus(WindowEvent e) {
        checkUpdate();
    }

    public void windowLostFocus(WindowEvent e) {
        checkUpdate();
    }

    public void ancestorAdded(AncestorEvent event) {
        checkUpdate();
    }

    public void ancestorMoved(AncestorEvent event) {
        checkUpdate();
    }

    public void ancestorRemoved(AncestorEvent event) {
        checkUpdate();
    }

    public void actionPerformed(ActionEvent e) {
        checkUpdate();
    }

    /**
     * Nulls the owner fields after removing the listeners, so any later checkUpdate returns at
     * once.
     */
    @Override
    public void dispose() {
        if (this.ownerFrame != null) {
            this.ownerFrame.removeWindowFocusListener(this);
            this.ownerFrame = null;
        }

        if (this.ownerPanel != null) {
            this.ownerPanel.removeAncestorListener(this);
            this.ownerPanel = null;
        }

        super.dispose();
    }

    @Override
    protected boolean isDnDContent(RichContent content) {
        if (content == null) {
            return false;
        }

        if (content instanceof AttachedContent) {
            return true;
        }

        if (content instanceof ImageContent) {
            return true;
        }

        return false;
    }

    /**
     * ImageContent is checked first and wrapped here; attachments get the holder AttachmentLabel
     * builds. Any other type is rejected.
     */
    @Override
    protected ImageHolder getDnDContent(RichContent content) {
        if (content == null) {
            throw new IllegalArgumentException();
        }

        if (content instanceof ImageContent) {
            return new HolderImpl((ImageContent) content);
        }

        if (content instanceof AttachedContent) {
            return AttachmentLabel.createImageHolder((AttachedContent) content);
        }

        throw new IllegalArgumentException();
    }

    @Override
    protected AbstractThumbnail createThumbnail(ThumbnailManager thumbManager,
            BufferedImage image, Rectangle trimRect, Dimension targetSize)
            throws IOException {

        if (thumbManager == null || image == null || trimRect == null
                || targetSize == null) {
            throw new IllegalArgumentException();
        }

        return createThumbnail(thumbManager, this.node, image,
                trimRect, targetSize, this);
    }

    /**
     * Records the viewer file's current time before opening it. The file then counts as changed
     * only once the viewer saves it with a new time.
     */
    @Override
    protected void openSystemViewer(File viewerFile) throws IOException {

        if (viewerFile == null) {
            throw new IllegalArgumentException();
        }

        RichContent content = this.node.getContent();
        if (content == null) {
            throw new IllegalStateException();
        }

        if (!(content instanceof ImageContent)) {
            throw new IllegalStateException();
        }

        this.lastUpdateTime = viewerFile.lastModified();
        super.openSystemViewer(viewerFile);
    }

    private void checkUpdate() {
        if (this.ownerPanel == null) {
            return;
        }

        // The frame is looked up only while unknown, so the focus listener is added once. The
        // lookup fails until the panel sits inside a TreeEditorFrame.
        if (this.ownerFrame == null) {
            this.ownerFrame = getFrame(this.ownerPanel);
            if (this.ownerFrame == null) {
                return;
            }
            this.ownerFrame.addWindowFocusListener(this);
        }

        File vf = getViewerFile();
        if (vf == null) {
            return;
        }

        // For example, opened at time T and later saved at T2: T2 differs from T, so a reload
        // follows, and lastUpdateTime becomes T2.
        if (vf.lastModified() == this.lastUpdateTime) {
            return;
        }

        // An unreadable file is retried once after 300000 ms: the timer calls actionPerformed and
        // so checkUpdate again. Each retry creates a new timer.
        if (vf.canRead() == false) {
            Timer timer = new Timer(UPDATE_INTERVAL, this);
            timer.setRepeats(false);
            timer.start();
            return;
        }

        try {
            reload(vf);
            // Stored only after a successful reload, so a failed reload is tried again on the next
            // event.
            this.lastUpdateTime = vf.lastModified();

        } catch (IOException e) {
            // Errors are shown in a dialog rather than thrown out of the listener callback.
            ExceptionDialog.showDialogOnEventDispatchThread(e);
        }
    }

    /**
     * Needs ownerFrame to be set, as checkUpdate ensures before calling it. It replaces the node's
     * image with the file's bytes through an operation run by the frame's context, keeping the old
     * file name. It returns without change when the node holds no ImageContent.
     */
    public void reload(File file) throws IOException {

        if (file == null) {
            throw new IllegalArgumentException();
        }

        InputStream contentIn = null;
        try {
            // Opened before the content checks, so the finally block closes it on every path, the
            // early return included.
            contentIn = new FileInputStream(file);

            DataStore dataStore = this.ownerFrame.getModel().getDataStore();
            FileManager fileManager = this.ownerFrame.getContext()
                    .getSystemModelContext().getFileManager();

            RichContent content = this.node.getContent();
            if (content == null || !(content instanceof ImageContent)) {
                return;
            }

            ImageContent c = (ImageContent) content;

            SetImageOp op = new SetImageOp(this.node, fileManager, dataStore,
                    c.getFilename(), new BufferedInputStream(contentIn));
            this.ownerFrame.getContext().execute(op);

        } finally {
            TreeNodeDataManager.close(contentIn);
            contentIn = null;
        }
    }
}
