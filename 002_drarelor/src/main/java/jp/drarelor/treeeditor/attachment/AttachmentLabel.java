/*
 * Shows an attached file in a tree node panel as a thumbnail with the file name drawn to its
 * right, and keeps the file in step with a copy opened in the system viewer. Opening the viewer
 * stamps the viewer file with the content's update time and records that time. After that, focus
 * changes of the owning frame, ancestor events of the panel and a retry timer all call
 * checkUpdate, which compares the file's modification time with the recorded one. When the times
 * differ and the file is readable, reload wraps the file in a SetContentOp and runs it through the
 * frame's context, replacing the node's content. HolderImpl adapts an AttachedContent to the
 * ImageHolder interface used for drag and drop.
 */
package jp.drarelor.treeeditor.attachment;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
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
import jp.drarelor.treeeditor.image.AbstractImageLabel;
import jp.drarelor.treeeditor.image.AbstractThumbnail;
import jp.drarelor.treeeditor.image.ImageContent;
import jp.drarelor.treeeditor.image.ImageHolder;
import jp.drarelor.treeeditor.image.ImageLabel;
import jp.drarelor.treeeditor.image.ThumbnailManager;

/**
 * ファイル表示用ラベル
 *
 */
public abstract class AttachmentLabel extends AbstractImageLabel implements WindowFocusListener, ActionListener, AncestorListener, UpdatableContentComponent {

    private static final long serialVersionUID = 1L;

    /** 再チェック定数 */
    private static final int UPDATE_INTERVAL = 5 * 60 * 1000;

    /**
     * ファイルを保持するインターフェイスの実装
     *
     */
    protected static class HolderImpl implements ImageHolder {
        private AttachedContent content;

        /**
         * コンストラクタ
         *
         * @param content コンテント
         */
        public HolderImpl(AttachedContent content) {
            super();
            if (content == null)
                throw new IllegalArgumentException();

            this.content = content;
        }

        /**
         * Reports false because the held content is an attached file, not an ImageContent.
         */
        public boolean isImageContent() {
            return false;
        }

        public String getFilename() {
            return content.getFilename();
        }

        public String getToolTipText() {
            return content.getFilename();
        }

        public InputStream getContentInputStream(DataStore dataStore) throws IOException {
            if (dataStore == null)
                throw new IllegalArgumentException();

            return content.getContentInputStream(dataStore);
        }

        /**
         * The image stream for this holder is the stored thumbnail, not the file body.
         */
        public InputStream getImageInputStream(DataStore dataStore) throws IOException {
            if (dataStore == null)
                throw new IllegalArgumentException();

            return content.getThumbnailInputStream(dataStore);
        }

        /**
         * No size or trim area is known for an attached file, so this method and getTrim both
         * return null.
         */
        public Dimension getSize() {
            return null;
        }

        public Rectangle getTrim() {
            return null;
        }
    }

    /**
     * AttachedContentからImageHolderを生成
     *
     * @param content コンテント
     * @return ImageHolder
     */
    public static ImageHolder createImageHolder(AttachedContent content) {
        if (content == null)
            throw new IllegalArgumentException();

        return new HolderImpl(content);
    }

    /**
     * コンポーネントを含むフレームを取得
     *
     * @param component 基準コンポーネント
     * @return フレーム
     */
    private static TreeEditorFrame getFrame(Component component) {
        // Walks up the parent chain recursively and returns null when it reaches the top without
        // meeting a TreeEditorFrame, for example while the panel is not yet inside a window.
        if (component instanceof TreeEditorFrame)
            return (TreeEditorFrame)component;

        Component parent = component.getParent();
        if (parent == null)
            return null;

        return getFrame(parent);
    }

    /**
     * サムネイルを生成
     *
     * @param thumbManager サムネイルマネージャー
     * @param node ノード
     * @param source 画像ソース
     * @param trimRect 表示する領域
     * @param targetSize 表示サイズ
     * @param ownerComponent 親コンポーネント
     * @return サムネイル
     * @throws IOException 入出力エラーの場合
     */
    private static AttachmentThumbnail createThumbnail(ThumbnailManager thumbManager,
            TreeNode node, Image source, Rectangle trimRect, Dimension targetSize, Component ownerComponent) throws IOException {
        if (thumbManager == null || node == null || source == null || trimRect == null || targetSize == null || ownerComponent == null)
            throw new IllegalArgumentException();

        // The thumbnail is registered with the manager before its image is built from source.
        AttachmentThumbnail thumbnail = new AttachmentThumbnail(thumbManager, node, ownerComponent);
        thumbManager.add(thumbnail);
        thumbnail.update(source, trimRect, targetSize);
        return thumbnail;
    }

    /** 対応ノード */
    private TreeNode node;

    /** ファイルを表示するイメージが実装されたフレーム */
    private TreeEditorFrame ownerFrame;

    /** 表示ノードを保持しているTreeNodePanel */
    private TreeNodePanel ownerPanel;

    /**
     * 最終更新日時<br>
     * システムにViewerを開いてもらったファイルに対する設定<br>
     * 外部で保存されたかどうかを判断するのに利用する
     */
    private long lastUpdateTime;


    /**
     * コンストラクタ
     *
     * @param context コンテキスト
     * @param panel 対象ノードを保持するパネル
     * @param node 対応ノード
     */
    public AttachmentLabel(TreeEditorContext context, TreeNodePanel panel, TreeNode node) {
        super(context, panel);
        this.node = node;
        this.ownerPanel = panel;
        this.ownerFrame = null;
        // -1 means no viewer file has been stamped yet.
        this.lastUpdateTime = -1;
        // Only the panel listener is added here; the frame focus listener is attached later in
        // checkUpdate, once the panel has a frame ancestor.
        this.ownerPanel.addAncestorListener(this);
    }

    /*
     * (非 Javadoc)
     * @see jp.drarelor.treeeditor.UpdatableContentComponent#isUpdatable(jp.drarelor.treeeditor.RichContent)
     */
    public boolean isUpdatable(RichContent content) {
        if (content == null)
            throw new IllegalArgumentException();

        if (content instanceof AttachedContent)
            return true;
        else
            return false;
    }

    /*
     * (非 Javadoc)
     * @see jp.drarelor.treeeditor.UpdatableContentComponent#update(jp.drarelor.treeeditor.RichContent)
     */
    public void update(RichContent content) {
        if (content == null)
            throw new IllegalArgumentException();

        // Only a repaint is needed, because paintRight reads the file name from the current
        // content each time it draws.
        repaint();
    }

    /*
     * (非 Javadoc)
     * @see java.awt.event.WindowFocusListener#windowGainedFocus(java.awt.event.WindowEvent)
     */
    public void windowGainedFocus(WindowEvent e) {
        checkUpdate();
    }

    /*
     * (非 Javadoc)
     * @see java.awt.event.WindowFocusListener#windowLostFocus(java.awt.event.WindowEvent)
     */
    public void windowLostFocus(WindowEvent e) {
        checkUpdate();
    }

    /*
     * (非 Javadoc)
     * @see javax.swing.event.AncestorListener#ancestorAdded(javax.swing.event.AncestorEvent)
     */
    public void ancestorAdded(AncestorEvent event) {
        checkUpdate();
    }

    /*
     * (非 Javadoc)
     * @see javax.swing.event.AncestorListener#ancestorMoved(javax.swing.event.AncestorEvent)
     */
    public void ancestorMoved(AncestorEvent event) {
        checkUpdate();
    }

    /*
     * (非 Javadoc)
     * @see javax.swing.event.AncestorListener#ancestorRemoved(javax.swing.event.AncestorEvent)
     */
    public void ancestorRemoved(AncestorEvent event) {
        checkUpdate();
    }

    /*
     * (非 Javadoc)
     * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
     */
    public void actionPerformed(ActionEvent e) {
        // Fired by the single-shot retry Timer that checkUpdate creates; like the focus and
        // ancestor callbacks, it only runs checkUpdate.
        checkUpdate();
    }

    @Override
    public void dispose() {
        // Detaches from the frame and the panel so that no further checkUpdate calls arrive from
        // them; the null checks let dispose run more than once.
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
     * ドロップされたコンテントを処理して貰えるかを返す
     *
     * @param content コンテント
     * @return 処理して貰える場合に真
     */
    @Override
    protected boolean isDnDContent(RichContent content) {
        // Drops of attached files and of image contents are both accepted; anything else,
        // including null, is refused.
        if (content == null)
            return false;
        else if (content instanceof AttachedContent)
            return true;
        else if (content instanceof ImageContent)
            return true;

        return false;
    }

    /**
     * コンテントからImageHolderを取得
     *
     * @param content コンテント
     * @return ImageHolder
     */
    @Override
    protected ImageHolder getDnDContent(RichContent content) {
        // Image contents are wrapped by ImageLabel's holder and attached files by HolderImpl; any
        // other type throws, so callers check isDnDContent first.
        if (content == null)
            throw new IllegalArgumentException();

        if (content instanceof AttachedContent)
            return new HolderImpl((AttachedContent)content);
        else if (content instanceof ImageContent)
            return ImageLabel.createImageHolder((ImageContent)content);
        else
            throw new IllegalArgumentException();
    }

    /**
     * サムネイルを生成
     *
     * @param thumbManager サムネイルマネージャー
     * @param image 画像ソース
     * @param trimRect 表示する領域
     * @param targetSize 表示サイズ
     * @return サムネイル
     * @throws IOException 入出力エラーの場合
     */
    protected AbstractThumbnail createThumbnail(ThumbnailManager thumbManager,
            BufferedImage image, Rectangle trimRect, Dimension targetSize) throws IOException {
        if (thumbManager == null || image == null || trimRect == null || targetSize == null)
            throw new IllegalArgumentException();

        // Delegates to the static builder and supplies this label's node, with this label as the
        // owner component.
        return createThumbnail(thumbManager, node, image, trimRect, targetSize, this);
    }

    /**
     * システムビューアで開く
     *
     * @param viewerFile ビューア用ファイル
     * @throws IOException 入出力エラーの場合
     */
    @Override
    protected void openSystemViewer(File viewerFile) throws IOException {
        if (viewerFile == null)
            throw new IllegalArgumentException();

        // The node must hold an AttachedContent at this point; any other state is reported as
        // illegal.
        RichContent content = node.getContent();
        if (content == null)
            throw new IllegalStateException();
        if (!(content instanceof AttachedContent))
            throw new IllegalStateException();

        AttachedContent c = (AttachedContent)content;
        // Stamping the viewer file with the content's time and then reading the time back gives
        // the baseline that checkUpdate compares against; reading it back keeps the comparison
        // exact when the file system stores times at a coarser precision.
        viewerFile.setLastModified(c.getUpdateTime());
        this.lastUpdateTime = viewerFile.lastModified();

        super.openSystemViewer(viewerFile);
    }

    /**
     * 右側領域の描画
     *
     * @param g Graphics
     * @param size サイズ
     * @param x 右領域の開始X座標
     * @param offsetY 縦オフセット
     */
    protected void paintRight(Graphics g, Dimension size, int x, int offsetY) {
        if (g == null || size == null)
            throw new IllegalArgumentException();

        FontMetrics fm = g.getFontMetrics();

        g.setColor(Color.black);
        String filename = getContent().getFilename();
        // Centres the text vertically: with height 40, font height 16 and offsetY 0, y = (40 + 4 -
        // 16) / 2 = 14, and the baseline is drawn at 14 + 16 - 2 = 28.
        int y = (size.height + 4 - fm.getHeight()) / 2 + offsetY;
        g.drawString(filename, x + 2, y + fm.getHeight() - 2);
    }

    /**
     * 表示更新の必要性を確認して、必要があれば再読み込み
     *
     * 再読み込みを行わない場合は、再確認のTimerを設定する
     */
    private void checkUpdate() {
        // ancestorListenerでも使用するので、lostFocusListenerもついてない状態でここに来う得る
        if (ownerPanel == null)
            return;

        // The frame is looked up the first time it is needed and the focus listener is added only
        // then, because ownerFrame stays set afterwards; without a frame ancestor the check waits
        // for a later event.
        if (ownerFrame == null) {
            ownerFrame = getFrame(ownerPanel);
            if (ownerFrame == null)
                return;

            ownerFrame.addWindowFocusListener(this);
        }

        // Nothing is compared without a viewer file, and an unchanged modification time means no
        // outside save since the last stamp or reload.
        File viewerFile = getViewerFile();
        if (viewerFile == null)
            return;
        if (viewerFile.lastModified() == this.lastUpdateTime)
            return;

        if (!viewerFile.canRead()) {
            // 読み込み不可なうちは再トライ
            Timer timer = new Timer(UPDATE_INTERVAL, this);
            // Each unreadable check starts its own single-shot timer, and when it fires it
            // re-enters checkUpdate through actionPerformed.
            timer.setRepeats(false);
            timer.start();
        } else {
            // 読み込みを試みる
            try {
                reload(viewerFile);
                // The new baseline is recorded only after a successful reload, so a failed reload
                // is tried again on the next event.
                this.lastUpdateTime = viewerFile.lastModified();
            } catch (IOException e) {
                // Errors are shown to the user instead of being thrown, because this method runs
                // from listener callbacks.
                ExceptionDialog.showDialogOnEventDispatchThread(e);
            }
        }
    }

    /**
     * ファイルを読み込みしてノードのコンテントを差し替える
     *
     * @param file 読込ファイル
     * @throws IOException 入出力中にエラーが生じた場合
     */
    public void reload(File file) throws IOException {
        if (file == null)
            throw new IllegalArgumentException();

        InputStream contentIn = null;

        try {
            contentIn = new FileInputStream(file);
            // Relies on ownerFrame having been resolved by checkUpdate; if the node no longer
            // holds an AttachedContent, nothing is replaced and the stream is only closed.
            DataStore dataStore = ownerFrame.getModel().getDataStore();
            FileManager fileManager = ownerFrame.getContext().getSystemModelContext().getFileManager();
            RichContent content = node.getContent();
            if (content == null || !(content instanceof AttachedContent))
                return;
            AttachedContent c = (AttachedContent)content;
            // The operation keeps the current file name but takes the file's modification time;
            // the SetContentOp constructor copies the stream into a temporary file, so closing
            // contentIn in the finally block does not affect it.
            SetContentOp op = new SetContentOp(node, fileManager, dataStore, c.getFilename(), file.lastModified(), new BufferedInputStream(contentIn));
            ownerFrame.getContext().execute(op);
        } finally {
            TreeNodeDataManager.close(contentIn);
            contentIn = null;
        }
    }
}
