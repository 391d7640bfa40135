/*
 * Draws a handle strip in the clipping's own coordinates. Only the clipping's size is used, never
 * its x or y, so drawing starts at (0,0) of the given Graphics. render fills a horizontal
 * gradient, draws a border and two offset passes of grip dots, then draws the expand button. The
 * button's rectangle comes from getExpandButton, so the area that is painted and the area reported
 * to callers always match. Antialiasing is switched on only while drawing and the previous hint is
 * put back afterwards.
 */
package jp.drarelor.treeeditor.theme;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;

import jp.drarelor.treeeditor.TreeNode;
import jp.drarelor.treeeditor.config.HandleColor;

/**
 * デフォルトの{@link HandleRenderer}
 */
public class DefaultHandleRenderer implements HandleRenderer {

    public DefaultHandleRenderer() {
    }

    @Override
    public Rectangle getExpandButton(TreeNode contextNode, Rectangle clipping, Config config) {
        if ((contextNode == null) || (clipping == null)) {
            throw new IllegalArgumentException();
        }
        if (contextNode.getChildrenCount() == 0) {
            return null;
        }

        /* 正方形ボタン */
        Dimension size = clipping.getSize();
        // Example: for a 32x20 clipping, px = 32-13 = 19 and py = (20-9)/2 = 5, giving (19,5,9,9)
        // and leaving 4 pixels to the right edge.
        final int plusWidth = 9;
        int px = size.width - 13;
        int py = (size.height - plusWidth) / 2;
        return new Rectangle(px, py, plusWidth, plusWidth);
    }

    @Override
    public String getName() {
        return "標準";
    }

    @Override
    public Dimension getPreferredSize() {
        return new Dimension(32, 0);
    }

    @Override
    public void render(Graphics2D g, TreeNode contextNode, Rectangle clipping, Config config) {
        HandleColor handleColor = (config == null) ? null : config.getHandleColor();
        if ((g == null) || (contextNode == null) || (clipping == null) || (handleColor == null)) {
            throw new IllegalArgumentException();
        }
        // The old hint is saved so the finally block can restore it, even if painting throws,
        // leaving the caller's Graphics as it was.
        Object oldAnitialiasing = g.getRenderingHint(RenderingHints.KEY_ANTIALIASING);
        try {
            g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            /*
             * 基本ハンドルパターン
             */
            Dimension size = clipping.getSize();
            GradientPaint gp = new GradientPaint(0, 0, handleColor.getBackground1(),
                    size.width, 0, handleColor.getBackground2());
            g.setPaint(gp);
            g.fillRect(0, 0, size.width, size.height);
            g.setColor(handleColor.getBorder());
            // Subtracting 1 keeps the outline inside the clipping, because drawRect covers width+1
            // by height+1 pixels.
            g.drawRect(0, 0, size.width - 1, size.height - 1);

            final int DELTA = 4;
            g.setColor(handleColor.getFaceHighlight());
            int count = 0;
            // Rows are 3 pixels apart and stop 4 pixels before the bottom. Columns stop 16 pixels
            // before the right edge, which keeps dots out of the button area. With width 32, dots
            // fall at x = 4, 8 and 12, and odd rows move 2 pixels right to stagger them.
            for (int y = DELTA; y < size.height - DELTA; y += 3) {
                for (int x = DELTA; x < size.width - 16; x += DELTA) {
                    if (count % 2 == 0) {
                        g.drawLine(x, y, x, y);
                    } else {
                        g.drawLine(x + DELTA / 2, y, x + DELTA / 2, y);
                    }
                }
                count++;
            }
            g.setColor(handleColor.getFaceShadow());
            count = 0;
            // This pass repeats the same grid shifted one pixel right and down, so each shadow dot
            // sits below-right of its highlight dot.
            for (int y = DELTA; y < size.height - DELTA; y += 3) {
                for (int x = DELTA; x < size.width - 16; x += DELTA) {
                    if (count % 2 == 0) {
                        g.drawLine(x + 1, y + 1, x + 1, y + 1);
                    } else {
                        g.drawLine(x + DELTA / 2 + 1, y + 1, x + DELTA / 2 + 1, y + 1);
                    }
                }
                count++;
            }

            /*
             * 展開/折りたたみ
             */
            paintExpandButton(g, contextNode, clipping);
        } finally {
            g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, oldAnitialiasing);
        }
    }

    private void paintExpandButton(Graphics g, TreeNode contextNode, Rectangle clipping) {
        if ((g == null) || (contextNode == null) || (clipping == null)) {
            throw new IllegalArgumentException();
        }
        Dimension size = clipping.getSize();

        // These two white pixels overwrite the border at the top-left and bottom-left corners.
        g.setColor(Color.white);
        g.drawLine(0, 0, 0, 0);
        g.drawLine(0, size.height - 1, 0, size.height - 1);

        /* 正方形ボタン */
        Rectangle expandRect = getExpandButton(contextNode, clipping, null);
        if (expandRect != null) {
            int px = expandRect.x;
            int py = expandRect.y;
            int plusWidth = expandRect.width;
            int centerWidth = plusWidth / 2;
            g.setColor(Color.white);
            g.fillRect(px, py, plusWidth, plusWidth);
            g.setColor(Color.black);
            // drawRect spans plusWidth+1 pixels, so the outline extends one pixel past the white
            // fill on the right and bottom.
            g.drawRect(px, py, plusWidth, plusWidth);

            // The vertical bar is drawn only when the node is collapsed, giving a plus sign; an
            // expanded node shows just the minus. With width 9, centerWidth is 4, so each bar is
            // two pixels thick, at offsets 4 and 5.
            if (!contextNode.isExpand()) {
                g.drawLine(px + centerWidth, py, px + centerWidth, py + plusWidth);
                g.drawLine(px + centerWidth + 1, py, px + centerWidth + 1, py + plusWidth);
            }
            g.drawLine(px, py + centerWidth, px + plusWidth, py + centerWidth);
            g.drawLine(px, py + centerWidth + 1, px + plusWidth, py + centerWidth + 1);
        }
    }
}
