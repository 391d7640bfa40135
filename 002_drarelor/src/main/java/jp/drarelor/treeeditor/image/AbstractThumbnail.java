/*
 * Holds one trimmed and scaled thumbnail image, and can move it out to a PNG temporary file to
 * free memory, reading it back on the next draw. update drops the old resources, trims onto a
 * white opaque canvas, scales smoothly, waits for the scaling to finish and records the size and
 * the content time. isUpdated compares that time with the subclass's current content time. The
 * ThumbnailManager is told through setReferrenced on each update and image access, and through
 * releaseThumbnail on dispose; public methods other than isUpdated are synchronized on the
 * instance.
 */
package jp.drarelor.treeeditor.image;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

/**
 * サムネイルクラス。
 */
public abstract class AbstractThumbnail {

            //
            // クラスメソッド
            // --------------------------------------------------
    // 画像を切り取る
    private static Image trimImage(final Image source, final Rectangle trimRect) {
        if ((source == null) || (trimRect == null)) throw new IllegalArgumentException();

            // 切り取り後のサイズを決定
        Dimension targetSize = trimRect.getSize();

        // Opaque BGR with a white fill, so transparent source areas come out white.
        BufferedImage bufImage = new BufferedImage(targetSize.width, targetSize.height, BufferedImage.TYPE_3BYTE_BGR);
        Graphics      g = bufImage.createGraphics();
        g.setColor(Color.white);
        g.fillRect(0, 0, targetSize.width, targetSize.height);

        // Copies the source area (x, y) to (x+w, y+h) onto the canvas at full size: trim (10, 20,
        // 100, 50) copies columns 10 to 110 and rows 20 to 70 into a 100x50 image.
        g.drawImage(
            source,
            0, 0,
            targetSize.width, targetSize.height,
            trimRect.x, trimRect.y,
            trimRect.width + trimRect.x, trimRect.height + trimRect.y,
            null
        );
        g.dispose();

        return bufImage;
    }

    // レンダリング済みイメージを取得する
    private static BufferedImage getRenderedImage(final Image source) {
        if (source == null) throw new IllegalArgumentException();

        Dimension targetSize = new Dimension(source.getWidth(null), source.getHeight(null));

        // Copies into an opaque BGR buffer at the same size so that ImageIO can write it as PNG;
        // the scaled instance itself is not a BufferedImage.
        BufferedImage bufImage = new BufferedImage(targetSize.width, targetSize.height, BufferedImage.TYPE_3BYTE_BGR);
        Graphics      g = bufImage.createGraphics();

        g.drawImage(
            source,
            0, 0,
            targetSize.width, targetSize.height,
            0, 0,
            targetSize.width, targetSize.height,
            null
        );
        g.dispose();

        return bufImage;
    }

            //
            // メンバ変数
            // --------------------------------------------------
    // サムネイルを保持するマネージャ
    private ThumbnailManager manager;

    // このサムネイルを抱えているコンポーネント
    private Component ownerComponent;

    // 未使用時の一時ファイル
    private File tempFile;

    // レンダリング済みイメージ
    private Image image;

    // イメージのサイズ
    private Dimension size;

    // 画像の更新時刻
    private long updateTime;

            //
            // コンストラクタ
            // --------------------------------------------------
    /**
     * サムネイルを生成する.
     * @param manager サムネイルマネージャ.
     * @param ownerComponent このサムネイルを抱えているコンポーネント.
     */
    public AbstractThumbnail(final ThumbnailManager manager, final Component ownerComponent) {
        if ((manager == null) || (ownerComponent == null)) throw new IllegalArgumentException();

        this.manager        = manager;
        this.ownerComponent = ownerComponent;

        this.tempFile = null;
        this.image    = null;
        this.size     = null;
        this.updateTime = 0;
    }

            //
            // 操作
            // --------------------------------------------------
    /**
     * サムネイル更新時刻をチェックし、
     * サムネイル作成後にデータが修正されていないかを確認する.
     * @return コンテントが更新されている場合はtrue.
     */
    public boolean isUpdated() {
        // Before the first update the stored time is 0.
        if (updateTime != getContentUpdateTime()) {
            return true;
        }

        return false;
    }

    /**
     * サムネイルを開放する.
     */
    public synchronized void dispose() {
        manager.releaseThumbnail(this);
        disposeResources();
    }

    /**
     * サムネイルを更新する.
     * @param afterImage 元のイメージ.
     * @param trimRect トリミング領域.
     * @param targetSize 拡大・縮小先のサイズ.
     */
    public synchronized void update(final Image afterImage, final Rectangle trimRect, final Dimension targetSize) throws IOException {
        // Frees the previous image and swapped-out file before building a new one.
        disposeResources();

            // トリミング
        Image source = trimImage(afterImage, trimRect);

            // 参照させる
        manager.setReferrenced(this);

            // 縮小する
        Image image = source.getScaledInstance(
                        targetSize.width, targetSize.height,
                        Image.SCALE_SMOOTH
        );

            // 完全読込待ち
        MediaTracker tracker = new MediaTracker(ownerComponent);
        tracker.addImage(image, 0);
        try {
            tracker.waitForAll();

        } catch  (InterruptedException e) {
            // Interruption is turned into an IOException, matching the method's declared
            // exception.
            throw new IOException(e);
        }

            // サイズの記録
        this.size = new Dimension(targetSize);

        this.image      = image;
        this.updateTime = getContentUpdateTime();
    }

    /**
     * サムネイルのサイズを取得する.
     * @return サムネイルのサイズ.
     */
    public synchronized Dimension getSize() {
        return size;
    }

            //
            // 抽象
            // --------------------------------------------------
    /**
     * リソースが存在するかどうか.
     */
    protected abstract boolean hasContent();

    /**
     * リソース内容の最終変更時刻.
     */
    protected abstract long getContentUpdateTime();

            //
            // 実装
            // --------------------------------------------------
    /**
     * 未使用状態にして、内蔵リソースをファイルに書き出す.
     * 内蔵イメージが無い場合はなにもしない. 既に書き出されている場合はイメージの開放のみ行う.
     * 一時ファイルはpngで作成する.
     */
    public synchronized void deactivate() throws IOException {
            // イメージが無い場合は書き出さない
        if (image == null) return;

            // 既に書き出してある場合は書き出さない
        if (tempFile != null) {
            // Already on disk from an earlier deactivation, so only the memory copy is dropped.
            image.flush();
            image = null;
            return;
        }

            // コンテントが無い場合は書き出さない
        if (!hasContent()) return;

            // pngの一時ファイルに保存する
        BufferedImage renderedImage = getRenderedImage(image); // 書き出し可能なBufferedImageへ変換
        tempFile = manager.getFileManager().createTempFile();

        // Once written, the file keeps standing in for the image until update or dispose releases
        // it.
        javax.imageio.ImageIO.write(renderedImage, "png", tempFile);

            // イメージを開放し一時ファイル側に移行する
        image.flush();
        image = null;
        renderedImage.flush();
        renderedImage = null;
    }

    /**
     * サムネイルを描画する.
     * @param g 描画先.
     * @param x 描画X座標.
     * @param y 描画Y座標.
     * @return 描画したイメージの幅.
     * @throws IOException イメージ読み込みに失敗した場合.
     */
    public synchronized int draw(final Graphics g, final int x, final int y) throws IOException {
        // May read the image back from the temporary file; returns 0 when there is neither image
        // nor file.
        Image image = getImage();
        if (image == null) return 0;

        g.drawImage(image, x, y, null);

        return image.getWidth(null);
    }

            //
            // サポート
            // --------------------------------------------------
    /**
     * 内蔵してるリソースを返す.
     * 未使用状態になっている場合は読み込む.
     * @return リソース.
     * @throws IOException リソースとしてのイメージ読み込みに失敗した場合.
     */
    private Image getImage() throws IOException {
            // 読み込み済みの場合、そのまま渡す
        if (image != null) {

                // 参照させる
            manager.setReferrenced(this);
            return image;
        }

            // 一時ファイルから読み込む
        if (tempFile != null) {
            // The reloaded image stays in memory while tempFile is kept, so the next deactivate
            // skips writing again.
            image = javax.imageio.ImageIO.read(tempFile);

                // 参照させる
            manager.setReferrenced(this);
            return image;
        }

        return null;
    }

            //
            // その他
            // --------------------------------------------------
    // リソースを開放する
    private void disposeResources() {
        // Called by both update and dispose, so neither leaves an old image or file behind.
        if (image != null) {
            image.flush();
            image = null;
        }

        if (tempFile != null) {
            manager.getFileManager().releaseTempFile(tempFile);
            tempFile = null;
        }
    }
}
