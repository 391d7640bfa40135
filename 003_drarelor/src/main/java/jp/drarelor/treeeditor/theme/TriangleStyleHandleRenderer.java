/*
 * Draws the handle as a triangle whose direction shows the expand state, or as a small circle for
 * a leaf. getOutbounds centres the shape horizontally in the clipping area. When object bounds are
 * given, it centres the shape vertically on the middle of those bounds; otherwise it uses the
 * clipping centre. printBase then fills and outlines the shape there. The shape itself shows the
 * state, so paintExpandButton draws nothing after its argument check.
 */
package jp.drarelor.treeeditor.theme;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.RenderingHints;

import jp.drarelor.treeeditor.TreeNode;
import jp.drarelor.treeeditor.config.HandleColor;

/**
 * 三角スタイルの{@link HandleRenderer}
 */
public class TriangleStyleHandleRenderer extends AbstractHandleRenderer {
    
    public TriangleStyleHandleRenderer() {
    }

    @Override
    public String getName() {
        return "トライアングル";
    }

    @Override
    protected void printBase(Graphics2D g, TreeNode contextNode, Rectangle outbounds, HandleColor handleColor) {
        if ((g == null) || (contextNode == null)
                || (outbounds == null) || (handleColor == null)) {
            throw new IllegalArgumentException();
        }
        Object oldAnitialiasing = g.getRenderingHint(RenderingHints.KEY_ANTIALIASING);
        try {
            g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            /* 葉要素の場合 */
            if (contextNode.getChildrenCount() == 0) {
                g.setColor(handleColor.getBackground2());
                g.fillOval(outbounds.x, outbounds.y, outbounds.width, outbounds.height);
                g.setColor(handleColor.getBorder());
                g.drawOval(outbounds.x, outbounds.y, outbounds.width, outbounds.height);
                return ;
            }

            Polygon poly = new Polygon();
            // Expanded: a top edge with the apex at the bottom centre, pointing down. Collapsed: a
            // left edge with the apex at the right middle, pointing right.
            if (contextNode.isExpand()) {
                poly.addPoint(outbounds.x, outbounds.y);
                poly.addPoint(outbounds.x + outbounds.width, outbounds.y);
                poly.addPoint(outbounds.x + outbounds.width / 2, outbounds.y + outbounds.height);
            } else {
                poly.addPoint(outbounds.x, outbounds.y);
                poly.addPoint(outbounds.x, outbounds.y + outbounds.height);
                poly.addPoint(outbounds.x + outbounds.width, outbounds.y + outbounds.height / 2);
            }
            g.setColor(handleColor.getBackground2());
            g.fillPolygon(poly);
            g.setColor(handleColor.getBorder());
            g.drawPolygon(poly);
        } finally {
            g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, oldAnitialiasing);
        }
    }

    @Override
    protected void paintExpandButton(Graphics g, TreeNode contextNode, Rectangle outbounds, HandleColor handleColor) {
        if ((g == null) || (contextNode == null) || (outbounds == null)) {
            throw new IllegalArgumentException();
        }
    }

    @Override
    protected Rectangle getOutbounds(TreeNode contextNode, Rectangle clipping, Rectangle objectBounds) {
        if ((contextNode == null) || (clipping == null)) {
            throw new IllegalArgumentException();
        }
        Point center = new Point((int) clipping.getCenterX(), (int) clipping.getCenterY());
        // Aligns the shape with the middle of the object bounds instead of the clipping centre;
        // for example, objectBounds y 2 and height 16 give center.y 10.
        if (objectBounds != null) {
            center.y = objectBounds.y + (objectBounds.height / 2);
        }
        // Leaves use an 8 by 8 box and nodes with children a 10 by 10 box, both centred on the
        // point. For example, centre (16,10) gives (11,5,10,10) for a node with children.
        if (contextNode.getChildrenCount() == 0) {
            final int size = 4;
            return new Rectangle(center.x - size, center.y - size,
                    size * 2, size * 2);
        }
        final int size = 5;
        return new Rectangle(center.x - size, center.y - size,
                size * 2, size * 2);
    }
}
