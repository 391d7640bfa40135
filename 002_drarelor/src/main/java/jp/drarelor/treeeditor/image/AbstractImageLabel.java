/*
 * Shows a thumbnail of the image held by a tree node's content. It paints a background, a bottom
 * separator line, optional subclass decorations on either side of the image and a two-pixel frame
 * that turns blue when the label has focus. Painting calls getThumbnail(true), which returns a
 * cached thumbnail or starts a ThumbnailLoader task on the frame. That task reads the image, works
 * out the trim area and the target size, asks the subclass to createThumbnail, and passes the
 * result back through thumbnailLoaded, which requests a relayout. The cached thumbnail is dropped
 * when the context's thumbnail size changes or its content reports an update. A double-click
 * copies the content to a temporary file once and opens it in the system viewer. Dragging builds a
 * TransferableContent that offers file names, a file list and, for a single image, the image
 * itself; dispose releases the viewer file and the thumbnail.
 */
package jp.drarelor.treeeditor.image;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragGestureEvent;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.awt.image.RenderedImage;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.imageio.ImageIO;
import javax.swing.JComponent;
import javax.swing.border.Border;
import javax.swing.border.CompoundBorder;

import jp.drarelor.tarp.desktop.ui.ExceptionDialog;
import jp.drarelor.tarp.desktop.ui.NullTaskStatus;
import jp.drarelor.tarp.desktop.ui.Task;
import jp.drarelor.tarp.desktop.ui.TaskStatus;
import jp.drarelor.treeeditor.AbstractDnDManager;
import jp.drarelor.treeeditor.DataStore;
import jp.drarelor.treeeditor.DisposableLabel;
import jp.drarelor.treeeditor.DisposableTransferable;
import jp.drarelor.treeeditor.FileManager;
import jp.drarelor.treeeditor.FocusableContentComponent;
import jp.drarelor.treeeditor.RichContent;
import jp.drarelor.treeeditor.RichContentListener;
import jp.drarelor.treeeditor.TreeEditorContext;
import jp.drarelor.treeeditor.TreeEditorFrame;
import jp.drarelor.treeeditor.TreeEditorModel;
import jp.drarelor.treeeditor.TreeEditorModelContext;
import jp.drarelor.treeeditor.TreeEditorPanel;
import jp.drarelor.treeeditor.TreeNode;
import jp.drarelor.treeeditor.TreeNodeDataManager;
import jp.drarelor.treeeditor.TreeNodePanel;
import jp.drarelor.treeeditor.ui.DefaultColorProperties;

/**
 * イメージのサムネイルを表示するラベル
 */
public abstract class AbstractImageLabel extends JComponent implements RichContentListener, DisposableLabel, FocusableContentComponent {

    /**
     * ドラッグアンドドロップオーナーのデフォルト実装.
     */
    private class ContentDnDManager extends AbstractDnDManager<TransferableContent> {

                //
                // コンストラクタ
                // --------------------------------------------------
        /**
         * 本クラスを生成する.
         * @param owner ドロップ操作を受けるオーナーとなるコンポーネント.
         */
        public ContentDnDManager(final TreeEditorPanel owner) {
            // Gives the base class the editor panel together with the enclosing label rather than
            // this manager.
            super(owner, AbstractImageLabel.this);
        }

                //
                // 実装
                // ------------------------------------------------------------

                // AbstractDnDManager
        /**
         * ドラッグ開始事象において、ドラッグされるデータを取得する.
         * @param dge ドラッグイベント.
         * @return ドラッグ対象データ.
         */
        protected TransferableContent getDragSource(DragGestureEvent dge) {
            // These are the enclosing label's fields; if any of them is missing, no drag data is
            // built.
            if ((panel == null) || (editorPanel == null) || (context == null)) return null;

            TreeNode nodes[] = editorPanel.getSelectedNodes(TreeEditorPanel.SELECTED_ALL);
            // If this label's node is not already selected, dragging it clears the other
            // selections and drags only this node; otherwise every selected node is dragged
            // together.
            if (!panel.isSelected()) {
                editorPanel.setSelectedAll(false);
                panel.setSelected(true);
                nodes = new TreeNode[] { panel.getNode() };
            }
            if (nodes == null) return null;
System.out.println("From.dragGestureRecognized()\n " + dge + nodes);

            // Only copy or move actions produce transferable data; any other action, such as link
            // only, returns null.
            if ((dge.getDragAction() & DnDConstants.ACTION_COPY_OR_MOVE) != 0) {
                return new TransferableContent(context.getSystemFileManager(), nodes, getPanel().getModel().getDataStore());
            }

            return null;
        }

        // AbstractDnDManager
        protected SelectedData getSelectedData(final Object source, final Point point, final Transferable t) {
            // Drops onto this label are not supported, so this always throws.
            throw new UnsupportedOperationException();
        }
    }

            //
            // クラス定数
            // --------------------------------------------------
    /**
     * サムネイルの縁の幅.
     */
    public static final int BORDER_SIZE = 2;

            //
            // クラスメソッド
            // --------------------------------------------------
    /**
     * コンテンツの内容を一時ファイルに書き出す.
     * システム画像ビューアなどに渡すため、コンテンツを物理ファイルとして抽出する。
     * @param fileManager 一時ファイルを作成するファイルマネージャ.
     * @param content 書き出すコンテンツ.
     * @param dataStore データストア.
     * @return 作成した一時ファイル.
     */
    public static File createContentTempFile(final FileManager fileManager, final ImageHolder content, final DataStore dataStore) throws IOException {
            // ファイル名の取得
        String filename = content.getFilename();
        // Splits at the last dot, keeping the dot with the extension: "photo.jpg" gives body
        // "photo" and extension ".jpg"; "README" keeps the whole name as body with an empty
        // extension; ".png" gives an empty body.
        String ext      = "";
        String filebody = filename;
        int pos = filename.lastIndexOf(".");
        if (pos >= 0) {
            filebody = filename.substring(0, pos);
            ext      = filename.substring(pos);
        }

            // 一時ファイルの作成
        File tempFile = fileManager.createTempFile(filebody, ext);

            // ファイルへの書き出し
        InputStream  in   = null;
        OutputStream out  = null;
        try {
            in = content.getContentInputStream(dataStore);
            out = new FileOutputStream(tempFile);
            BufferedInputStream  bufIn  = new BufferedInputStream(in);
            BufferedOutputStream bufOut = new BufferedOutputStream(out);
            // Copies one byte at a time; the buffered wrappers keep this from reaching the
            // underlying streams byte by byte.
            int ch = -1;
            while ((ch = bufIn.read()) >= 0) bufOut.write(ch);
            // bufOut itself is never closed, so this flush pushes the remaining buffered bytes
            // into the file before the finally block closes the raw stream.
            bufOut.flush();

            return tempFile;

        } finally {
            // Both streams are closed whether the copy succeeded or threw; the exception still
            // propagates to the caller.
            TreeNodeDataManager.close(in);
            in = null;
            TreeNodeDataManager.close(out);
            out = null;
        }
    }

            //
            // メンバ変数
            // --------------------------------------------------
    /**
     * シリアルバージョン番号.
     */
    private static final long serialVersionUID = 1L;

    // 親ペイン
    private TreeNodePanel panel;

    // エディタペイン
    private TreeEditorPanel editorPanel;

    // モデルコンテキスト
    private TreeEditorContext context;

    // ロード済みのサムネイルイメージ
    private AbstractThumbnail thumbImage;

    // サムネイルイメージをロード中
    private boolean loading;

    // サムネイルイメージを表示するのに使用しているサイズ
    private int currentThumbnailSize;

    // シスムビューア用一時ファイル
    private File viewerFile;


    // ここから下、マークアップ用 ---------------------------


    // 内枠
    private Border insideBorder;

    // 外枠
    private Border outsideBorder;

            //
            // コンストラクタ
            // --------------------------------------------------
    /**
     * インスタンスを生成する.
     */
    public AbstractImageLabel(final TreeEditorContext context, final TreeNodePanel panel) {
        // Stores the label's parent pane, and below, its editor pane; the other private methods
        // read the model, the model context and the thumbnail size through these references.
        this.context = context;
        this.panel   = panel;

        // 初期化
        this.thumbImage         = null;
        this.loading            = false;
        // -1 marks that no load has recorded a size yet; startLoadThumbnail overwrites it with the
        // context size each time a load begins.
        currentThumbnailSize    = -1;
        this.viewerFile         = null;

        this.editorPanel = panel.getTreeEditorPanel();

            // ここから下、マークアップ用 ---------------------------
        insideBorder = null;
        outsideBorder = null;

            // 自身の設定
        setFocusable(false);
        setRequestFocusEnabled(false);
        // Initial size is the context's thumbnail size plus the frame on both sides, for example
        // 64 gives 68x68; getPreferredSize falls back to this until a thumbnail exists.
        setPreferredSize(new Dimension(
            getPreferredThumbnailSize() + BORDER_SIZE*2,
            getPreferredThumbnailSize() + BORDER_SIZE*2
        ));

            // フォーカス
        addFocusListener(new FocusListenerImpl());

        addMouseListener(new MouseListenerImpl());

            // ドラッグ＆ドロップの設定
        new ContentDnDManager(panel.getTreeEditorPanel());
    }

            //
            // 操作
            // --------------------------------------------------

                // AbstractImageLabel
    /**
     * Used resource to null.
     */
    public void dispose() {
        // Releases the viewer copy through the model context's file manager, so a later openViewer
        // writes a fresh file.
        if (viewerFile != null) {
            getModelContext().getFileManager().releaseTempFile(viewerFile);
            viewerFile = null;
        }

        // Disposing the thumbnail also unregisters it from its ThumbnailManager and frees its
        // image and any swapped-out temporary file.
        if (thumbImage != null) {
            thumbImage.dispose();
            thumbImage = null;
        }
    }

                // Component
    /**
     * 推奨サイズを取得する.
     */
    public Dimension getPreferredSize() {
        // Passes false so that layout queries never start a load; only painting does.
        AbstractThumbnail thumb = getThumbnail(false);
        if (thumb == null) return super.getPreferredSize();

        Dimension d = thumb.getSize();
        if (d == null) return super.getPreferredSize();

        // Adds the frame on each side: an 80x60 thumbnail gives 84x64.
        return new Dimension(
            d.width  + BORDER_SIZE*2,
            d.height + BORDER_SIZE*2
        );
    }

                // RichContentListener
    /**
     * リッチコンテンツ変更を受け取る.
     * @param source 変更のあったリッチコンテンツ.
     */
    public void richContentChanged(final RichContent source) {
        // Repainting goes through getThumbnail, which discards the thumbnail if its content time
        // changed, so the changed content gets a new thumbnail.
        repaint();
    }

    /**
     * 外枠のボーダーを設定する.
     * @param border ボーダー.
     */
    public void setOutsideBorder(Border border) {
        // The outside border is kept separately and combined around the inside one by
        // updateBorder.
        this.outsideBorder = border;
        updateBorder();
    }

    /**
     * ボーダーを設定する.
     * @param border ボーダー.
     */
    public void setBorder(Border border) {
        // Overrides JComponent.setBorder so that callers set only the inner border; the outer
        // markup border set through setOutsideBorder is kept around it.
        this.insideBorder = border;
        updateBorder();
    }

            //
            // 取得
            // --------------------------------------------------
    /**
     * システムビューアとして使う一時ファイルを取得する.
     * @return システムビューアとして使う一時ファイル. createTempFile()によって作成された一時ファイル.
     */
    protected File getViewerFile() {
        return viewerFile;
    }

            //
            // 実装
            // --------------------------------------------------
                // JComponent
    /**
     * サムネイルを描画する.
     */
    protected void paintComponent(Graphics g) {
            // 背景を描く
        Color col = getBackground();
        // With no background colour the area is left unfilled.
        if (col != null) {
            Dimension d = getSize();
            g.setColor(col);
            g.fillRect(0, 0, d.width, d.height);
        }

            // 下端に区切り線を描く
        Dimension size = getSize();
        // The separator sits on the last pixel row, below any thumbnail content.
        g.setColor(DefaultColorProperties.DEFAULT_BORDER_COLOR);
        g.drawLine(
            0, size.height - 1,
            size.width, size.height - 1
        );

        super.paintComponent(g);

            // サムネイルを取得
        AbstractThumbnail thumb = getThumbnail(true);
        if (thumb == null) return;

        Dimension target = thumb.getSize();

        Rectangle bounds = getBounds();
        // Centres the framed thumbnail vertically: with height 100 and a 60-pixel thumbnail, y =
        // (100 - 60) / 2 - 2 = 18, the frame spans rows 18 to 81 and the image rows 20 to 79.
        int y = (bounds.height - target.height) / 2 - BORDER_SIZE;

            // 左装飾を描く
        int offset = 0;
        // The left decoration's returned width shifts the frame and the image to the right.
        offset += paintLeft(g, target, y);

            // 枠の位置
        Point thumbOffset = new Point(offset, y);

            // サムネイルを描く
        try {
            // draw returns the image width, so after the frame is added offset is the right edge
            // of the frame: left width 0 and a width of 80 give 84.
            offset += thumb.draw(g, BORDER_SIZE + thumbOffset.x, BORDER_SIZE + thumbOffset.y);
            offset += BORDER_SIZE * 2;

        } catch (Exception e) {
            e.printStackTrace();
        }

            // 右装飾を描く
        paintRight(g, target, offset, y);

            // 枠を書く
        drawBorder(g, thumbOffset, target);
    }

    /**
     * サムネイルの左側に画像以外の装飾項目を描く.
     * @param g Graphics.
     * @param size サムネイルのサイズ.
     * @param y サムネイルの開始Y位置.
     * @return 描画したサイズ.
     */
    protected int paintLeft(final Graphics g, final Dimension size, final int y) {
        // The default adds no width; overrides return how many pixels they drew so that the
        // thumbnail starts after them.
        if ((g == null) || (size == null)) throw new IllegalArgumentException();

            // デフォルトは何もしない.
        return 0;
    }

    /**
     * サムネイルの右側に画像以外の装飾項目を描く.
     * @param g Graphics.
     * @param size サムネイルのサイズ.
     * @param x サムネイルの終了X位置.
     * @param y サムネイルの開始Y位置.
     */
    protected void paintRight(final Graphics g, final Dimension size, final int x, final int y) {
        // x is the pixel just past the thumbnail's frame, as computed in paintComponent.
        if ((g == null) || (size == null)) throw new IllegalArgumentException();

            // デフォルトは何もしない.
    }

            //
            // 抽象
            // --------------------------------------------------
    /**
     * コンテンツを取得する.
     * @return コンテンツ.
     */
    protected abstract ImageHolder getContent();

    /**
     * ドラッグアンドドロップを設定可能なコンテンツか判定する.
     * @param content リッチコンテンツ.
     * @return ドラッグ＆ドロップ対象の場合true.
     */
    protected abstract boolean isDnDContent(final RichContent content);

    /**
     * ドラッグアンドドロップで取り扱うコンテンツを取得する.
     * @param content リッチコンテンツ.
     * @return ドラッグ＆ドロップ対象コンテンツ.
     */
    protected abstract ImageHolder getDnDContent(final RichContent content);

    /**
     * サムネイルを作成する.
     * @param thumbManager サムネイルマネージャ.
     * @param image 元画像.
     * @param trimRect トリミング領域.
     * @param targetSize サムネイルのサイズ.
     * @return サムネイル.
     */
    protected abstract AbstractThumbnail createThumbnail(final ThumbnailManager thumbManager, final BufferedImage image, final Rectangle trimRect, final Dimension targetSize) throws IOException;

                // AbstractImageLabel
    /**
     * システムのビューアで画像を表示する.
     * @param viewerFile 表示したいファイル名.
     */
    protected void openSystemViewer(final File viewerFile) throws IOException {
        if (viewerFile == null) throw new IllegalArgumentException();

        // Leaves the opening of the file to the editor context.
        context.openSystemViewer(viewerFile);
    }

    /**
     * システムのビューアで画像を表示する.
     * @param viewerFile 表示したいファイル名.
     */
    protected void openSystemViewer(final URI viewerFile) throws IOException {
        if (viewerFile == null) throw new IllegalArgumentException();

        context.openSystemViewer(viewerFile);
    }

    /**
     * システムのデフォルトのイメージビューアを起動する.
     * ビューアで表示する画像ファイルをストリームから一時ファイルに保存し、
     * システムのデフォルトビューアで開く。ビューアに渡す一時ファイルは
     * createContentTempFile()メソッドで作成され、{@link #viewerFile} に保存される。
     * ただしこの処理は一度だけで、2度目に実行された場合には、
     * 一時ファイル処理をスキップして最初に作成されたファイルをビューアに渡す。
     */
    protected void openViewer() throws IOException {
        // The copy is made on the first call only; later calls reopen the same file until dispose
        // releases it.
        if (viewerFile == null) {
            viewerFile = createContentTempFile(getModelContext().getFileManager(), getContent(), getModel().getDataStore());
        }

        openSystemViewer(viewerFile);
    }

            //
            //
            // --------------------------------------------------
    /**
     * ロードしたサムネイルをコンポーネントにセットする.
     * @param thumb サムネイル.
     */
    private synchronized void thumbnailLoaded(AbstractThumbnail thumb) {
        // Runs on the task's thread; the lock shared with getThumbnail keeps the painting thread
        // from seeing the thumbnail and the loading flag out of step.
        thumbImage = thumb;
        loading     = false;

        // A null result still clears loading, so the next paint starts another load; only a real
        // thumbnail triggers relayout for its new size.
        if (thumb != null) panel.requestLayout(true);
    }

            //
            //
            // --------------------------------------------------
    /**
     * 保存済みのサムネイルイメージを取得し、無い場合には読み込みを開始する.
     * @param startLoad 無い場合に読込を開始するかどうかを設定する.
     *                  trueの場合は非同期の読込タスクを開始し、falseの場合は何もしない.
     * @return サムネイルイメージ.
     */
    private synchronized AbstractThumbnail getThumbnail(final boolean startLoad) {
            // 以前のサムネイルとサイズが異なる場合、サムネイルを破棄する
        if (thumbImage != null && (currentThumbnailSize != context.getThumbnailSize())) {
            thumbImage.dispose();
            thumbImage = null;
        }

            // コンテンツがサムネイル作成後に書き換えられている場合には
            // 一度サムネイルを破棄する
        if (thumbImage != null && thumbImage.isUpdated()) {
            thumbImage.dispose();
            thumbImage = null;
        }

            // 既にロード済みのサムネイルを返す
        if (thumbImage != null) return thumbImage;

            // ツールチップの設定
        ImageHolder holder = getContent();
        // The tooltip is refreshed on each call that has no thumbnail, wrapping the holder's text
        // in html tags so Swing renders it as HTML.
        if (holder != null) {
            StringBuffer buf = new StringBuffer();
            buf.append("<html>");
            buf.append(holder.getToolTipText());
            buf.append("</html>");
            this.setToolTipText(buf.toString());
        }

            // ロードを開始する
        if ((!loading) && startLoad) {
            startLoadThumbnail();
            return null;
        }

        return null;
    }

                // For loading thumbnail
    /**
     * サムネイルの読込タスクを開始する
     */
    private void startLoadThumbnail() {
        // The size is recorded before the task starts, so calcThumbnailSize scales to it and a
        // later context change invalidates the result.
        loading                 = true;
        currentThumbnailSize    = context.getThumbnailSize();

        // Hands the loader to the frame that contains this label; the label must therefore already
        // be inside a TreeEditorFrame.
        TreeEditorFrame.getFrame(this).startTask(new ThumbnailLoader(this));
    }

    /**
     * 優先サムネイルサイズを取得する.
     * @return サムネイルサイズ.
     */
    private int getPreferredThumbnailSize() {
        return context.getThumbnailSize();
    }

    // 文脈を示すオブジェクトを取得する.
    private TreeEditorModelContext getModelContext() {
        return editorPanel.getModelContext();
    }

    /**
     * サムネイル読み込みクラス.
     */
    private class ThumbnailLoader implements Task {

                //
                // メンバ変数
                // ----------------------------------------
        // オーナーコンポーネント.
        private AbstractImageLabel owner;

                //
                // コンストラクタ
                // ----------------------------------------
        public ThumbnailLoader(final AbstractImageLabel owner) {
            this.owner = owner;
        }

                //
                // 実装
                // ----------------------------------------
                    // Taskインタフェースの実装
        /**
         * 該当タスクを文字列化する.
         * @return 処理中タスク.
         */
        public String getName() {
            // Shows the file being processed in the task's name.
            ImageHolder content = getContent();
            return "サムネイルを作成しています... " + content.getFilename();
        }

        /**
         * サムネイル作成タスクの実体.
         * @param status タスク状態を渡すインタフェース.
         */
        public void run(TaskStatus status) {
            // The loaded thumbnail, or null, is handed to thumbnailLoaded; an exception is only
            // printed and thumbnailLoaded is not called.
            try {
                AbstractThumbnail thum = loadThumbnail();
                thumbnailLoaded(thum);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * リソースからサムネイルを作成して呼び出し元に返す.
         * @return サムネイル.
         * @throws IOException 画像読み込みに失敗した場合.
         * @throws InterruptedException 別のスレッドから割り込みを受けた場合.
         */
        private AbstractThumbnail loadThumbnail() throws IOException, InterruptedException {
                //
                // 事前準備
                // ------------------------------------------------------------
            ImageHolder content = getContent(); // イメージを保持しているコンテンツを抽出
            if (content == null) return null;   // イメージコンテンツが無い場合

            // Reads from the model's data store; a missing stream yields no thumbnail rather than
            // an error.
            InputStream stream = content.getImageInputStream(getModel().getDataStore());
            if (stream == null) return null;

            try {
                    //
                    // 画像の読み込み
                    // ------------------------------------------------------------
                BufferedImage image = ImageIO.read(stream);

                // 完全読込待ち
                MediaTracker tracker = new MediaTracker(owner);
                // Waits with ID 0 until the tracker reports the image complete before measuring
                // it; InterruptedException propagates to run.
                tracker.addImage(image, 0);
                tracker.waitForAll();

                    //
                    // サムネイルの作成
                    // ------------------------------------------------------------
                Rectangle    trimRect   = calcTrimRect(image);
                Dimension    targetSize = calcThumbnailSize(image);
                ThumbnailManager thumbManager = getModelContext().getThumbnailManager();
                AbstractThumbnail thumb = createThumbnail(thumbManager, image, trimRect, targetSize);

                // The full-size image is flushed as soon as the thumbnail exists, so
                // createThumbnail must have finished with it before returning.
                image.flush();
                return thumb;

            } finally {
                // The stream is closed whether creation succeeded or threw.
                TreeNodeDataManager.close(stream);
                stream = null;
            }

        }
    }

    // サムネイルのサイズを計算して取得する.
    private Dimension calcThumbnailSize(final Image image) {
        ImageHolder holder = getContent();
        if (holder == null) return null;

        // A size stored in the holder is used as given, with no scaling.
        Dimension d = holder.getSize();
        if (d != null) return d;

            // サムネイルのサイズを計算
        d = new Dimension(
            image.getWidth(null),
            image.getHeight(null)
        );

        // Images shorter than the thumbnail size keep their natural size.
        if ((d.height < currentThumbnailSize)) return d;

        // Scales so that the height equals the thumbnail size while keeping the aspect ratio:
        // 800x600 at size 100 gives a factor of 0.1667 and 133x100, with truncation.
        double dheight = (double)currentThumbnailSize / d.height;
        return new Dimension(
            (int)(d.width  * dheight),
            (int)(d.height * dheight)
        );
    }

    // トリミング領域を計算する.
    private Rectangle calcTrimRect(final Image image) {
        if (image == null) return null;

        ImageHolder holder = getContent();
        if (holder == null) return null;

        Rectangle trimRect = holder.getTrim();
        // A trim stored in the holder wins; otherwise the whole image is used.
        if (trimRect != null) return trimRect;

            // 指定が無い場合は画像全体
        return new Rectangle(
            0, 0,
            image.getWidth(null), image.getHeight(null)
        );
    }

                // For drawing
    // 枠線を描画する
    private void drawBorder(final Graphics g, final Point offset, final Dimension target) {
        Color color = Color.gray;
        // Blue marks the focused label, gray the rest; the focus listener repaints on every
        // change.
        if (hasFocus()) {
            color = Color.blue;
        }

        g.setColor(color);

        // Draws BORDER_SIZE nested one-pixel rectangles: with a width of 80 the outer one covers x
        // to x+83 and the inner one x+1 to x+82, leaving the image at x+2 to x+81.
        for (int i = 0; i < BORDER_SIZE; i++) {
            int border = BORDER_SIZE - i;
            g.drawRect(
                i + offset.x                   , i + offset.y,
                target.width  + border * 2 - 1 ,  target.height + border * 2 - 1
            );
        }
    }

    // モデルを取得する.
    private TreeEditorModel getModel() {
        return editorPanel.getModel();
    }

                // For markup border setted
    private void updateBorder() {
        Border baseBorder = this.insideBorder;

        // Outside wraps inside when both are set; either one alone is used as is, and both null
        // clears the border.
        if (outsideBorder != null) {
            if (baseBorder != null) {
                baseBorder = new CompoundBorder(outsideBorder, baseBorder);
            } else {
                baseBorder = outsideBorder;
            }
        }

        // Calls the superclass directly, because this class's setBorder would store the combined
        // border as the inside one.
        super.setBorder(baseBorder);
    }

    /**
     * フォーカス変化のリスナ
     */
    private class FocusListenerImpl implements FocusListener {
        public void focusGained(FocusEvent ev) {
            // Repaints so that the frame colour follows the focus state.
            repaint();
        }

        public void focusLost(FocusEvent ev) {
            repaint();
        }
    }

    private class MouseListenerImpl extends MouseAdapter {
                //
                // コンストラクタ
                // ------------------------------------------------------------
            /**
             * 本クラスを生成する.
             */
            public MouseListenerImpl() {
            }

        // ダブルクリックでイメージビューアを表示する.
        public void mouseClicked(MouseEvent ev) {
            // フォーカスを遷移する
            requestFocus();

            // Only a double-click opens the viewer; any failure, including I/O, is shown in an
            // exception dialog.
            if (ev.getClickCount() == 2) {
                try {
                    openViewer();

                } catch (Exception e) {
                    new ExceptionDialog(e).show();
                }
            }
        }
    }

    /**
     * Carries the dragged nodes' content, offering file names and a file list for any selection
     * and also the decoded image when exactly one image node is dragged; temporary files it
     * creates live until dispose.
     */
    private class TransferableContent implements DisposableTransferable {

                //
                // メンバ変数
                // --------------------------------------------------
        // ファイルデータを取り扱うファイルマネージャ.
        private FileManager fileManager;

        // ドラッグ対象ノード.
        private TreeNode nodes[];

        // ドラッグ対象のデータストア
        private DataStore dataStore;

        // ファイルリストとして渡す一時ファイル群.
        private File tempFiles[];

                //
                // コンストラクタ
                // --------------------------------------------------
        /**
         * 駆動対象ノードからのデータドラッグ処理を処理するインスタンスを生成する.
         * @param fileManager ファイルマネージャ.
         * @param nodes ドラッグ対象ノード.
         * @param dataStore データストア.
         */
        public TransferableContent(final FileManager fileManager, final TreeNode nodes[], final DataStore dataStore) {
            // The node array is kept by reference and its content is read each time a flavour is
            // requested.
            this.fileManager = fileManager;
            this.nodes      = nodes;
            this.dataStore    = dataStore;
            this.tempFiles  = null;
        }

                //
                // 操作
                // --------------------------------------------------
                    // DisposableTransferable
        public void dispose() {
            // Releases the files that getFileList created and clears the array, so a later request
            // would write new copies.
            if (tempFiles != null) {
                for (int i = 0; i < tempFiles.length; i++) {
                    fileManager.releaseTempFile(tempFiles[i]);
                }
            tempFiles = null;
            }
        }

                    // Transferable
        /**
         * ドラッグデータを取得する.
         * @param flavor データの特性
         * @return ドラッグによるデータ.
         */
        public Object getTransferData(DataFlavor flavor) {

            // The flavour set depends on isImage, which is worked out again from the nodes on
            // every call.
            if (flavor == null) return null;

            // 画像の場合
            if (isImage()) {
                if (flavor.equals(DataFlavor.imageFlavor)) {
                    return getImage();

                } else if (flavor.equals(DataFlavor.stringFlavor)) {
                    return getString();

                } else if (flavor.equals(DataFlavor.javaFileListFlavor)) {
                    // getFileList ignores the status it is given, so a NullTaskStatus is passed.
                    return getFileList(new NullTaskStatus());

                } else {
                    return null;
                }

            } else {
                // For other drags the image flavour falls through to null.
                if (flavor.equals(DataFlavor.stringFlavor)) {
                    return getString();

                } else if (flavor.equals(DataFlavor.javaFileListFlavor)) {
                    return getFileList(new NullTaskStatus());

                }
            }

            return null;
        }

        /**
         * ドラッグデータフレーバーを取得する.
         * @return データ種別一覧.
         */
        public DataFlavor[] getTransferDataFlavors() {
            // The same choice as getTransferData, so the advertised flavours match the ones that
            // return data.
            if (isImage()) {
                return new DataFlavor[] {
                    DataFlavor.stringFlavor,
                    DataFlavor.imageFlavor,
                    DataFlavor.javaFileListFlavor
                };
            } else {
                return new DataFlavor[] {
                    DataFlavor.stringFlavor,
                    DataFlavor.javaFileListFlavor
                };
            }
        }

        /**
         * 指定したデータフレーバーをサポートしているかどうか示す.
         * @param flavor データの特性.
         * @return サポートしているかどうか示す.
         */
        public boolean isDataFlavorSupported(DataFlavor flavor) {
            // Mirrors getTransferData, so true here means that call returns data rather than null.
            if (flavor == null) return false;

            // 画像の場合
            if (isImage()) {
                if (flavor.equals(DataFlavor.imageFlavor))          return true;
                if (flavor.equals(DataFlavor.stringFlavor))         return true;
                if (flavor.equals(DataFlavor.javaFileListFlavor))   return true;

                return false;

            } else {
                if (flavor.equals(DataFlavor.stringFlavor))         return true;
                if (flavor.equals(DataFlavor.javaFileListFlavor))   return true;
            }

            return false;
        }

                //
                // 実装
                // --------------------------------------------------

                    // For Transferable
        // ファイル名をドロップ用のデータにして返す
        private String getString() {
            // Joins the file names of the draggable contents with single spaces, for example
            // "a.png b.jpg"; nodes without such content are skipped.
            StringBuffer buf = new StringBuffer();

            Iterator<ImageHolder> itContent = getContentHolders().iterator();
            while (itContent.hasNext()) {
                ImageHolder holder = itContent.next();

                if (buf.length() > 0) buf.append(" ");
                buf.append(holder.getFilename());
            }

            return buf.toString();
        }

        // ファイルデータを取得する.
        private List<File> getFileList(TaskStatus taskStatus) {
            try {
                ArrayList<File> fileList = new ArrayList<File>();

                    // 一時ファイルを作成する
                if (tempFiles == null) {
                    Iterator<ImageHolder> itContent = getContentHolders().iterator();
                    while (itContent.hasNext()) {
                        ImageHolder holder = itContent.next();

                        String filename = holder.getFilename();
                        // pos > 0 keeps a leading dot in the prefix: "photo.jpg" gives "photo" and
                        // ".jpg", while "README" and ".hidden" keep the whole name and use ".tmp".
                        int pos = filename.lastIndexOf(".");

                        String prefix = filename;
                        String  suffix = ".tmp";

                        if (pos > 0) {
                            prefix = filename.substring(0, pos);
                            suffix = filename.substring(pos);
                        }

                        File file = fileManager.createTempFile(prefix, suffix);

                        // ImageHolder のコンテンツからファイルを作成する
                        InputStream  in   = null;
                        OutputStream out  = null;
                        try {
                            in  = holder.getContentInputStream(dataStore);
                            out = new FileOutputStream(file);

                            // Each content is copied out of the data store so that the drop target
                            // receives real files.
                            TreeNodeDataManager.copy(in, out);

                        } finally {
                            TreeNodeDataManager.close(in);
                            in = null;
                            TreeNodeDataManager.close(out);
                            out = null;
                        }

                        fileList.add(file);
                    }
                    // Cached so that repeated requests during one drag return the same files.
                    tempFiles = fileList.toArray(new File[0]);

            // 一時ファイルが作成済みの場合、その一時ファイルを渡す
                } else {
                    for (int i = 0; i < tempFiles.length; i++) {
                        File tempFile = tempFiles[i];

                        fileList.add(tempFile);
                    }
                }

                return fileList;

            } catch (IOException e) {
                // Wrapped unchecked because this getTransferData is declared without checked
                // exceptions.
                throw new RuntimeException(e);
            }
        }

        // ドラッグ対象が単一の画像コンテンツかどうか判定する
        private boolean isImage() {
            // True only for exactly one node whose draggable content the holder marks as image
            // content.
            if (nodes.length != 1) return false;

            TreeNode node = nodes[0];
            RichContent content = node.getContent();
            if (!isDnDContent(content)) return false;

            ImageHolder holder = getDnDContent(content);
            if (holder.isImageContent()) return true;

            return false;
        }

        // イメージをドロップ用のデータにして返す
        private RenderedImage getImage() {
                // 事前準備
            InputStream  in  = null;

            try {
                    // 抜き出した画像を取得する
                if (nodes.length != 1) throw new IllegalStateException();

                TreeNode node = nodes[0];
                RichContent content = node.getContent();
                if (!isDnDContent(content)) throw new IllegalStateException();

                ImageHolder holder = getDnDContent(content);

                in = holder.getContentInputStream(dataStore);
                BufferedImage image = ImageIO.read(in);
                // ImageIO.read returns null for unsupported data, turned into an error that names
                // the file.
                if (image == null) throw new IOException("画像が読み込めません: " + holder.getFilename());

                return image;

            } catch (IOException e) {
                // Wrapped unchecked for the same reason as in getFileList.
                throw new RuntimeException(e);

            } finally {
                TreeNodeDataManager.close(in);
                in  = null;
            }
        }

            // Misc
        /**
         * ドラッグ対象コンテンツのリストを取り出す.
         * @return ドラッグ対象コンテンツのリスト.
         */
        private List<ImageHolder> getContentHolders() {
            ArrayList<ImageHolder> holders = new ArrayList<ImageHolder>();
            for (int i = 0; i < nodes.length; i++) {
                TreeNode node = nodes[i];
                RichContent content = node.getContent();
                // isDnDContent filters the nodes, so the list can be shorter than nodes or empty.
                if (isDnDContent(content)) {
                    ImageHolder holder = getDnDContent(content);
                    holders.add(holder);
                }
            }
            return holders;
        }
    }

}
