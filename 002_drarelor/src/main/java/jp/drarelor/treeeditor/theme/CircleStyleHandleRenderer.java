/*
 * Draws the section-node handle as an antialiased 14-pixel circle, centred horizontally in the
 * clip and vertically on the object bounds when they are given. getOutbounds fixes the circle's
 * box, printBase fills it with a one-pixel border through drawShape, and paintExpandButton draws a
 * plus or minus bar inside. Non-section nodes fall to the base class's square box.
 */
package jp.drarelor.treeeditor.theme;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Rectangle2D;

import jp.drarelor.treeeditor.TreeNode;
import jp.drarelor.treeeditor.config.HandleColor;

public class CircleStyleHandleRenderer extends AbstractHandleRenderer {

	@Override
	public String getName() {
		
		return "";
	}
	
	@Override
	protected void printBase(Graphics2D g, TreeNode contextNode, Rectangle outbounds,
			HandleColor handleColor) {

		if ((g == null) || (contextNode == null) 
				|| (outbounds == null) || (handleColor == null)) {
			
			throw new IllegalArgumentException();
		}
		
		// The previous antialiasing hint is restored in finally, even if drawing throws.
		Object oldAnitialiasing = g.getRenderingHint(RenderingHints.KEY_ANTIALIASING);

		try {
			
			g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, 
					RenderingHints.VALUE_ANTIALIAS_ON);
			
			Ellipse2D ellipse = new Ellipse2D.Double(0.0d, 0.0d, 
					outbounds.getWidth(), outbounds.getHeight());
			
			// The ellipse is built at the origin because drawShape does the translation itself;
			// the target box is moved by half a pixel, with stroke 1 and no extra offset.
			AbstractHandleRenderer.drawShape(g, ellipse, 
					new Rectangle2D.Double(outbounds.getX() + 0.5d, outbounds.getY() + 0.5d, 
							outbounds.getWidth(), outbounds.getHeight()), 
					handleColor.getBorder(), handleColor.getBackground2(), 
					1.0d, 0.0d, 0.0d);
		} finally {
			
			g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, oldAnitialiasing);
		}
	}

	@Override
	protected void paintExpandButton(Graphics g, TreeNode contextNode,
			Rectangle outbounds, HandleColor handleColor) {
		
		if ((g == null) || (contextNode == null) 
				|| (outbounds == null)) {
			
			throw new IllegalArgumentException();
		}
		
		// A childless section node gets only the circle.
		if (contextNode.getChildrenCount() == 0) {
			
			// 子ノードがない場合、展開ボタンはない
			
			return;
		}
		
		Point center = new Point(
				(int)outbounds.getCenterX(), (int)outbounds.getCenterY());
		// With the 14-pixel circle, size is 7 and MARGIN 3 leaves a half-length of 4. The
		// horizontal bar therefore spans center.x-4 with a drawn width of 9 and a thickness of 3,
		// after the +1 on each fillRect.
		int size = outbounds.width / 2;
		
		g.setColor(handleColor.getFaceHighlight());
		
		final int MARGIN = 3;
		final int THICKNESS = 2;
		if (!contextNode.isExpand()) {
			
			// 横線を描く
			Rectangle rc = new Rectangle(
					center.x - (size - MARGIN), center.y - (THICKNESS / 2),
					(size - MARGIN) * 2, THICKNESS);
			g.fillRect(rc.x, rc.y, rc.width + 1, rc.height + 1);
			
			// 縦線を描く
			rc = new Rectangle(
					center.x - (THICKNESS / 2), center.y - (size - MARGIN),
					THICKNESS, (size - MARGIN) * 2);
			g.fillRect(rc.x, rc.y, rc.width + 1, rc.height + 1);
		} else {

			// 横線を描く
			Rectangle rc = new Rectangle(
					center.x - (size - MARGIN), center.y - (THICKNESS / 2),
					(size - MARGIN) * 2, THICKNESS);
			g.fillRect(rc.x, rc.y, rc.width + 1, rc.height + 1);
		}
	}

	@Override
	protected Rectangle getOutbounds(TreeNode contextNode, Rectangle clipping, Rectangle objectBounds) {
		
		if ((contextNode == null) || (clipping == null)) {
			
			throw new IllegalArgumentException();
		}
		
		Point center = new Point(
				(int)clipping.getCenterX(), (int)clipping.getCenterY());
		
		// SIZE is half the circle's width. Worked example: clip (0,0,32,20) has centre (16,10) and
		// gives (9,3,14,14). Object bounds with y 2 and height 16 also centre on y 10, giving top
		// 3.
		final int SIZE = 7;
		
		int top = center.y - SIZE;
		
		if (objectBounds != null) {
			
			int objectCenterY = objectBounds.y + (objectBounds.height / 2);
			
			top = objectCenterY - SIZE;
		}
		
		return new Rectangle(
				center.x - SIZE, top,
				SIZE * 2, SIZE * 2);
	}
}
