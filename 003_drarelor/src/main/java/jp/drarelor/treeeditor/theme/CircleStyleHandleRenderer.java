/*
 * Draws the handle as a small filled circle centred in the clipping area, with a plus for a
 * collapsed node that has children and a minus for an expanded one. getOutbounds fixes the circle
 * at 14 by 14 pixels around the clipping centre, and the base class passes that rectangle to
 * printBase and then to paintExpandButton.
 */
package jp.drarelor.treeeditor.theme;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;

import jp.drarelor.treeeditor.TreeNode;
import jp.drarelor.treeeditor.config.HandleColor;

/**
 * サークルスタイルの{@link HandleRenderer}
 */
public class CircleStyleHandleRenderer extends AbstractHandleRenderer {

    public CircleStyleHandleRenderer() {
    }

    @Override
    public String getName() {
        return "サークル";
    }

    @Override
    protected void printBase(Graphics2D g, TreeNode contextNode, Rectangle outbounds, HandleColor handleColor) {
        if ((g == null) || (contextNode == null)
                || (outbounds == null) || (handleColor == null)) {
            throw new IllegalArgumentException();
        }
        // The caller's anti-aliasing hint is saved and put back in finally, so the smoothed circle
        // does not change later drawing on the same Graphics2D.
        Object oldAnitialiasing = g.getRenderingHint(RenderingHints.KEY_ANTIALIASING);
        try {
            g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

            g.setColor(handleColor.getBackground2());
            g.fillOval(outbounds.x, outbounds.y, outbounds.width, outbounds.height);
            g.setColor(handleColor.getBorder());
            g.drawOval(outbounds.x, outbounds.y, outbounds.width, outbounds.height);
        } finally {
            g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, oldAnitialiasing);
        }
    }

    @Override
    protected void paintExpandButton(Graphics g, TreeNode contextNode, Rectangle outbounds, HandleColor handleColor) {
        if ((g == null) || (contextNode == null) || (outbounds == null)) {
            throw new IllegalArgumentException();
        }
        // Leaves get no mark, matching getExpandButton returning null for them.
        if (contextNode.getChildrenCount() == 0) {
            return;
        }
        Point center = new Point((int) outbounds.getCenterX(), (int) outbounds.getCenterY());
        // Half the circle width minus 3 gives the half length of each bar. With the 14 pixel
        // circle and a clipping of (0,0,32,20): size is 7 and markWidth is 4. The horizontal bar
        // is then rect (12,9,8,2), filled one pixel larger as 9 by 3.
        int size = outbounds.width / 2;

        g.setColor(handleColor.getFaceHighlight());
        int markWidth = size - 3;
        final int markHeight = 2;
        // Collapsed draws a horizontal and a vertical bar (plus); expanded draws only the
        // horizontal bar (minus).
        if (!contextNode.isExpand()) {
            Rectangle rc = new Rectangle(center.x - markWidth, center.y - markHeight / 2,
                    markWidth * 2, markHeight);
            g.fillRect(rc.x, rc.y, rc.width + 1, rc.height + 1);

            rc = new Rectangle(center.x - markHeight / 2, center.y - markWidth,
                    markHeight, markWidth * 2);
            g.fillRect(rc.x, rc.y, rc.width + 1, rc.height + 1);
        } else {
            Rectangle rc = new Rectangle(center.x - markWidth, center.y - markHeight / 2,
                    markWidth * 2, markHeight);
            g.fillRect(rc.x, rc.y, rc.width + 1, rc.height + 1);
        }
    }

    @Override
    protected Rectangle getOutbounds(TreeNode contextNode, Rectangle clipping) {
        if ((contextNode == null) || (clipping == null)) {
            throw new IllegalArgumentException();
        }
        // Uses only the clipping centre and ignores the node. For (0,0,32,20) the centre is
        // (16,10) and the result is (9,3,14,14).
        Point center = new Point((int) clipping.getCenterX(), (int) clipping.getCenterY());
        final int size = 7;
        return new Rectangle(center.x - size, center.y - size,
                size * 2, size * 2);
    }
}
