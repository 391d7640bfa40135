/*
 * Base Swing component that paints an image inside a 2-pixel margin, on a background that turns
 * blue when selected or focused. A subclass must call init with a full-size image before the first
 * paint; init sizes the component to that image plus margins. When painting, if the image does not
 * match the current inner area or lazy loading is pending, the subclass's getImage supplies a
 * version for that size. getSmallerDimension is the fitting rule also used by DefaultSearchItem.
 */
package jp.drarelor.treeeditor.plugin.ui;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.io.IOException;

import javax.swing.JComponent;

public abstract class ImageRendererComponent extends JComponent {
//---------------------------------------- インナー定数
    /** コンポーネントのシリアルバージョンUID */
    private static final long serialVersionUID = 1L;
    /** 画像の回りの余白 */
    private static final int MARGIN = 2;

    /**
     * Fits size within width by height keeping its aspect ratio and never enlarging it; a negative
     * bound leaves that axis unconstrained, but at least one bound must be non-negative. Example:
     * 300x150 with bounds 100 and -1 scales by 1/3 to 100x50; with bounds 100 and 40 the smaller
     * scale, 40/150, gives 80x40.
     */
    public static Dimension getSmallerDimension(Dimension size, int width, int height) {
        if (size == null) throw new IllegalArgumentException();
        if ((width >= 0) || (height >= 0)) {
            double scaleX = (double) width / (double) size.width;
            double scaleY = (double) height / (double) size.height;
            if (width < 0) {
                if (scaleY >= 1) return new Dimension(size);
                return new Dimension((int) ((double) size.width * scaleY), (int) ((double) size.height * scaleY));
            } else if (height < 0) {
                if (scaleX >= 1) return new Dimension(size);
                return new Dimension((int) ((double) size.width * scaleX), (int) ((double) size.height * scaleX));
            } else {
                double scale = Math.min(scaleX, scaleY);
                if (scale >= 1) return new Dimension(size);
                return new Dimension((int) ((double) size.width * scale), (int) ((double) size.height * scale));
            }
        } else {
            throw new IllegalArgumentException();
        }
    }

    /** 表示画像 */
    private Image image;
    /** 選択状態 */
    private boolean selected;
    /** フォーカス状態 */
    private boolean hasFocus;
    /** 遅延読み込みフラグ */
    private boolean lazy;

    public ImageRendererComponent(boolean lazy) {
        this.lazy = lazy;
        this.image = null;
        this.selected = false;
        this.hasFocus = false;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setHasFocus(boolean hasFocus) {
        this.hasFocus = hasFocus;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void paintComponent(Graphics g) {
        // init must have run before the first paint.
        if (this.image == null) throw new IllegalStateException();
        super.paintComponent(g);
        Dimension size = getSize();
        Dimension imageSize = new Dimension(size.width - (MARGIN * 2), size.height - (MARGIN * 2));
        // Refetch when the inner area differs from the current image or loading is still lazy, but
        // not when the margins leave no positive area to draw in.
        if (((this.image.getWidth(null) != imageSize.width) || (this.image.getHeight(null) != imageSize.height)
                || this.lazy) && ((imageSize.width > 0) && (imageSize.height > 0))) {
            try {
                this.image = getImage(imageSize);
            } catch (InterruptedException e) {
                // Loading failures are rethrown unchecked because paintComponent cannot declare
                // checked exceptions.
                throw new RuntimeException(e);
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
            // After the first fetch, later paints refetch only when the size no longer matches.
            this.lazy = false;
        }
        g.setColor(getBackground());
        if (this.selected || this.hasFocus) {
            g.setColor(Color.blue);
        }
        g.fillRect(0, 0, size.width, size.height);
        g.drawImage(this.image, MARGIN, MARGIN, null);
    }

    protected abstract Image getImage(Dimension size) throws IOException, InterruptedException;

    protected void init(Image image) {
        if (image == null) throw new IllegalArgumentException();
        this.image = image;
        // Preferred and actual size are the image plus MARGIN on each side, e.g. a 100x50 image
        // gives 104x54.
        Dimension size = new Dimension(image.getWidth(null) + (2 * MARGIN), image.getHeight(null) + (2 * MARGIN));
        setPreferredSize(size);
        setSize(size);
    }
}
