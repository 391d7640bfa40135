/*
 * Displays an image node's content in a label and keeps it in step with the file opened in the
 * system viewer. openSystemViewer records the viewer file's modification time. After that,
 * checkUpdate runs on frame focus changes, on ancestor changes of the owning panel and on a
 * one-shot retry timer. When the file's modification time differs from the recorded one,
 * checkUpdate calls reload, which feeds the file to a SetImageOp executed through the frame's
 * context. The owning frame is found the first time checkUpdate runs and is then given this label
 * as its focus listener; dispose removes both listeners. HolderImpl wraps ImageContent to supply
 * image data for display and drag and drop.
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

/**
 * イメージをInputStream経由で取得するようにしたLabelコンポーネント
 * イメージ表示以外の機能はAbstractImageLabelを実装
 */
public class ImageLabel
        extends AbstractImageLabel
        implements WindowFocusListener, ActionListener, AncestorListener, UpdatableContentComponent {

    /** serialVersionUID */
    private static final long serialVersionUID = 1L;

    /** 更新チェックタイマー間隔 (ミリ秒) 5分 */
    private static final int UPDATE_INTERVAL = 5 * 60 * 1000;

    /** 表示中のノード */
    private TreeNode node;
    
    /** このコンポーネントが所属するフレーム 親コンテナがnullの場合はnull */
    private TreeEditorFrame ownerFrame;
    
    /** このコンポーネントが所属するパネル 親コンテナがnullの場合はnull */
    private TreeNodePanel ownerPanel;

    /** ロードした情報ファイルの最終更新日 */
    private long lastUpdateTime;

    /**
     * ImageHolderを作成
     * @param content イメージ定義
     * @return ImageHolder
     */
    public static ImageHolder createImageHolder(ImageContent content) {
        // Rejects null so the holder always wraps a definition; the holder reads from that
        // definition on every call instead of copying its values.
        if (content == null)
            throw new IllegalArgumentException();
        return new HolderImpl(content);
    }
  
    /** 祖先コンポーネントからFrameを取得 */
    private static TreeEditorFrame getFrame(Component container) {
        // Recurses up the parent chain until it reaches a TreeEditorFrame, and returns null when
        // the chain ends first, as it does for a panel not yet placed in a window.
        if (container instanceof TreeEditorFrame)
            return (TreeEditorFrame) container;
        Component parent = container.getParent();
        if (parent == null)
            return null;
        return getFrame(parent);
    }
    
    /** create Thumbnail instance */
    private static Thumbnail createThumbnail(
            ThumbnailManager thumbManager, TreeNode node,
            Image source, Rectangle trimRect, Dimension targetSize, Component ownerComponent)
            throws IOException {
        if (thumbManager == null || node == null || source == null
                || trimRect == null || targetSize == null || ownerComponent == null)
            throw new IllegalArgumentException();
        // The thumbnail is added to the manager before update trims the source to trimRect and
        // scales it to targetSize.
        final Thumbnail thumbnail = new Thumbnail(thumbManager, node, ownerComponent);
        thumbManager.add(thumbnail);
        thumbnail.update(source, trimRect, targetSize);
        return thumbnail;
    }
    
    /** 保持するイメージ情報の実装クラス */
    private static class HolderImpl implements ImageHolder {

        /** 保持するイメージ定義 */
        private ImageContent content;
    
        public HolderImpl(ImageContent content) {
            if (content == null)
                throw new IllegalArgumentException();
            this.content = content;
        }

        /**
         * Always true, since a HolderImpl can only be built around an ImageContent.
         */
        @Override
        public boolean isImageContent() {
            return true;
        }

        @Override
        public String getFilename() {
            return content.getFilename();
        }

        @Override
        public InputStream getContentInputStream(DataStore dataStore) throws IOException{
            if (dataStore == null)
                throw new IllegalArgumentException();
            return content.getInputStream(dataStore);
        }

        /**
         * Opens the same stream as getContentInputStream, because for an image definition the
         * stored content and the image data are the same bytes.
         */
        @Override
        public InputStream getImageInputStream(DataStore dataStore) throws IOException {
            if (dataStore == null)
                throw new IllegalArgumentException();
            return content.getInputStream(dataStore);
        }

        @Override
        public Dimension getSize() {
            return content.getSize();
        }

        @Override
        public Rectangle getTrim() {
            return content.getTrim();
        }
    }
    
    /**
     * コンストラクタ
     * @param context コンテキスト
     */
    public ImageLabel(TreeEditorContext context, TreeNodePanel ownerpanel, TreeNode node) {
        super(context, ownerpanel);
        this.node = node;
        this.ownerPanel = ownerpanel;
        this.ownerFrame = null;
        // -1 matches no value that File.lastModified returns, so the first check that finds a
        // readable viewer file treats it as changed and reloads it.
        this.lastUpdateTime = -1;
        // Ancestor events on the panel are what first run checkUpdate once the panel is placed in
        // a window, and that run attaches the frame focus listener.
        ownerPanel.addAncestorListener(this);
    }
    
    @Override
    public boolean isUpdatable(RichContent content) {
        if (content == null)
            throw new IllegalArgumentException();
        if (content instanceof ImageContent)
            return true;
        return false;
    }

    @Override
    public void update(RichContent content) {
        if (content == null)
            throw new IllegalArgumentException();
        // The argument is only null-checked; the repaint is what refreshes the display.
        repaint();
    }
    
    /**
     * Every listener callback below runs the same check, so the file is re-examined whenever the
     * user moves between the viewer and this window.
     */
    @Override
    public void windowGainedFocus(final WindowEvent e) {
        checkUpdate();
    }

    @Override
    public void windowLostFocus(final WindowEvent e) {
        checkUpdate();
    }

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

    /**
     * Called by the one-shot timer that checkUpdate starts when the viewer file could not be read,
     * so the check is retried.
     */
    @Override
    public void actionPerformed(ActionEvent e) {
        checkUpdate();
    }
    
    @Override
    public void dispose() {
        // Both listeners are removed and the references are cleared; with ownerPanel null, any
        // later checkUpdate returns at once.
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
    
    @Override
    protected ImageHolder getContent() {
        // Builds a new holder from the node's current content on each call, and returns null when
        // the node has no content or non-image content.
        final RichContent content = node.getContent();
        if (content == null)
            return null;
        if (!(content instanceof ImageContent))
            return null;
        return new HolderImpl((ImageContent) content);
    }
    
    @Override
    protected ImageHolder getDnDContent(RichContent content) {
        if (content == null)
            throw new IllegalArgumentException();
        // Drops may carry either image content or attachment content; any other type throws.
        if (content instanceof ImageContent) {
            return new HolderImpl((ImageContent) content);
        } else if (content instanceof AttachedContent) {
            return AttachmentLabel.createImageHolder((AttachedContent) content);
        }
        throw new IllegalArgumentException();
    }
    
    @Override
    protected AbstractThumbnail createThumbnail(ThumbnailManager thumbManager,
            BufferedImage image, 
            Rectangle trimRect, 
            Dimension targetSize) throws IOException {
        if (thumbManager == null || image == null || trimRect == null || targetSize == null)
            throw new IllegalArgumentException();
        // The label itself is passed as the thumbnail's owner component.
        final Thumbnail thumb = createThumbnail(thumbManager, node, image, trimRect, targetSize, this);
        return thumb;
    }
    
    @Override
    protected void openSystemViewer(File viewerFile) throws IOException {
        if (viewerFile == null)
            throw new IllegalArgumentException();
        // チェックしなくてもよいが、再チェック
        final RichContent content = node.getContent();
        if (content == null)
            throw new IllegalStateException();
        if (!(content instanceof ImageContent))
            throw new IllegalStateException();
        // Storing the viewer file's current modification time makes checkUpdate skip reloading
        // until that time changes.
        lastUpdateTime = viewerFile.lastModified();
        super.openSystemViewer(viewerFile);
    }
    
    /** ファイルの変更をチェック */
    private void checkUpdate() {
        // 起動直後などでコンテナ関係が未確立の場合は何もしない
        if (ownerPanel == null)
            return;
        // The frame is looked up only once; if the panel is not yet in a frame, the check stops
        // here and runs again on the next event.
        if (ownerFrame == null) {
            ownerFrame = getFrame(ownerPanel);
            if (ownerFrame == null)
                return;
            ownerFrame.addWindowFocusListener(this);
        }
        
        final File vf = getViewerFile();
        if (vf == null)  // ファイルなし
            return;
        // Any difference counts as a change, whether the time moved forward or back.
        if (vf.lastModified() == lastUpdateTime)  // 更新なし
            return;
        // An unreadable file starts a single retry after five minutes through actionPerformed.
        // lastUpdateTime is left unchanged, so the retry still sees the file as changed; each
        // failure starts its own timer.
        if (!vf.canRead()) { // 読み込みエラーの場合は待ってみる
            final Timer timer = new Timer(UPDATE_INTERVAL, this);
            timer.setRepeats(false);
            timer.start();
            return;
        }
        
        // 再ロード
        try {
            // The time is stored only after reload succeeds, so a failed reload is tried again on
            // the next event; the error is shown on the event dispatch thread.
            reload(vf);
            lastUpdateTime = vf.lastModified();
        } catch (IOException eve) {
            ExceptionDialog.showDialogOnEventDispatchThread(eve);
        }
    }
    
    /** ファイルから更新 */
    public void reload(File file) throws IOException {
        if (file == null)
            throw new IllegalArgumentException();
        InputStream contentIn = null;
        
        try {
            contentIn = new FileInputStream(file);
            // Uses ownerFrame, so it needs checkUpdate to have resolved the frame first. The data
            // store and file manager are taken from that frame's model and context.
            final DataStore dataStore = ownerFrame.getModel().getDataStore();
            final FileManager fileManager = ownerFrame.getContext().getSystemModelContext().getFileManager();
            final RichContent content = node.getContent();
            // If the node no longer holds image content, nothing is executed, and the finally
            // block still closes the opened stream.
            if (content == null)
                return;
            if (!(content instanceof ImageContent))
                return;
            final ImageContent c = (ImageContent) content;
            // Keeps the existing filename and wraps the file stream in a buffer. The stream is
            // closed once execute returns, so the op has to read it during execution.
            final SetImageOp op = new SetImageOp(node, fileManager, dataStore, c.getFilename(), new BufferedInputStream(contentIn));
            ownerFrame.getContext().execute(op);
        } finally {
            // Runs whether the op succeeds, returns early or throws.
            TreeNodeDataManager.close(contentIn);
            contentIn = null;
        }
    }

}
