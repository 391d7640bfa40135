/*
 * Draws the handle beside a tree node. Section nodes get a theme-specific base shape and expand
 * button from the three subclass hooks; other nodes get a small square plus/minus box near the
 * clip's right edge. render chooses the branch with TreeNodeIndex.isSection, and getExpandButton
 * returns the matching hit rectangle. For non-sections, getExpandButton recentres the square
 * horizontally on the subclass outbounds. The static helpers are also called by
 * DefaultHandleRenderer.
 */
package jp.drarelor.treeeditor.theme;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.Area;
import java.awt.geom.Rectangle2D;

import jp.drarelor.treeeditor.TreeNode;
import jp.drarelor.treeeditor.TreeNodeIndex;
import jp.drarelor.treeeditor.config.HandleColor;

public abstract class AbstractHandleRenderer implements HandleRenderer {

	public static void drawShape(
			Graphics2D g, Shape shape, Rectangle2D outbounds,
			Color borderColor, Color backgroundColor,
			double strokeWidth, double offsetX, double offsetY) {
		
		if ((g == null) || (outbounds == null) ||
				(borderColor == null) || (backgroundColor == null)) {
			
			throw new IllegalArgumentException();
		}
		
		// The shape is expected to start at the origin. Worked example: width 14 with stroke 1
		// gives scale (14+2)/14, about 1.143, so the border copy is 16 wide and is shifted one
		// stroke up and left. The fill drawn over it at the original size leaves a ring one stroke
		// wide.
		double scale = (outbounds.getWidth() + (strokeWidth * 2.0d)) / outbounds.getWidth();

		Area polyShape = new Area(shape);

		g.setColor(borderColor);
		AffineTransform trans = AffineTransform.getTranslateInstance(
				outbounds.getX() - strokeWidth + offsetX,
				outbounds.getY() - strokeWidth + offsetY);
		trans.scale(scale, scale);
		// offsetX and offsetY move only the border copy; the fill below uses the bare outbounds
		// origin.
		g.fill(polyShape.createTransformedArea(trans));
		
		g.setColor(backgroundColor);
		trans = AffineTransform.getTranslateInstance(
				outbounds.getX(),
				outbounds.getY());
		g.fill(polyShape.createTransformedArea(trans));
	}
	
	public static void paintTextExpandButton(Graphics g, TreeNode contextNode,
			Rectangle clipping, Rectangle defaultExpandRect, Config config) {
		
		if ((g == null) || (contextNode == null) || 
				(clipping == null) || (config == null)) {
			
			throw new IllegalArgumentException();
		}

		Dimension size = clipping.getSize();
		
		// ハンドルカバー
		g.setColor(Color.white);
		// Paints the clip's top-left and bottom-left corner pixels white.
		g.drawLine(0, 0, 0, 0);
		g.drawLine(0, size.height - 1, 0, size.height - 1);
		
		// A rectangle from the caller takes priority; null falls back to the default square
		// geometry.
		Rectangle expandRect = defaultExpandRect;
		if (expandRect == null) {
			
			expandRect = getTextExpandButton(contextNode, clipping, config);
		}
		
		if (expandRect == null) {
			
			return;
		}
		
		int px = expandRect.x;
		int py = expandRect.y;
		int plusWidth = expandRect.width;
		// For the 9-pixel box, centerWidth is 4, so the centre mark starts 4 pixels into the box.
		int centerWidth = plusWidth / 2;
		final Color BORDER_COLOR = new Color(0x88, 0x88, 0x88);

		// ハンドル本体の背景
		g.setColor(Color.white);
		g.fillRect(px, py, plusWidth, plusWidth);

		// ハンドル本体の輪郭
		g.setColor(BORDER_COLOR);
		g.drawRect(px, py, plusWidth, plusWidth);
		
		// A leaf gets a 2x2 dot at the centre instead of a plus or minus sign.
		if (contextNode.getChildrenCount() == 0) {
			
			// 子がない場合は中央に点を描く
			g.fillRect(px + centerWidth, py + centerWidth, 2, 2);
		} else {
			
			final int CONTENT_MARGIN = 1;
			// Collapsed nodes add a vertical bar to form a plus; expanded ones show only the
			// minus. Every bar is two lines thick and inset 2 pixels from the box edge.
			if (!contextNode.isExpand()) {
				
				// []ハンドルの|を描く
				g.drawLine(px + centerWidth, py + CONTENT_MARGIN + 1,
						px + centerWidth,
						py + plusWidth - (CONTENT_MARGIN + 1));
				g.drawLine(px + centerWidth + 1,
						py + CONTENT_MARGIN + 1,
						px + centerWidth + 1,
						py + plusWidth - (CONTENT_MARGIN + 1));
			}
			// []ハンドルの−を描く
			g.drawLine(px + CONTENT_MARGIN + 1,
					py + centerWidth,
					px + plusWidth - (CONTENT_MARGIN + 1),
					py + centerWidth);
			g.drawLine(px + CONTENT_MARGIN + 1,
					py + centerWidth + 1,
					px + plusWidth - (CONTENT_MARGIN + 1),
					py + centerWidth + 1);
		}
	}
	
	public static Rectangle getTextExpandButton(TreeNode contextNode, Rectangle clipping, Config config) {
		
		if ((contextNode == null) || (clipping == null) || (config == null)) {
			
			throw new IllegalArgumentException();
		}
		
		Dimension size = clipping.getSize();
		
		// Worked example: a 32x20 clip gives px = 32 - 13 = 19 and py = (20 - 9) / 2 = 5. Object
		// bounds with y 2 and height 16 also give py = 2 + 3 = 5.
		int plusWidth = 9;
		int px = size.width - (plusWidth + 4);
		int py = (size.height - plusWidth) / 2;

		// オブジェクトの高さの中央から、[]ハンドルを描く位置を決める
		Rectangle objectBounds = config.getObjectBounds();
		if (objectBounds != null) {
			
			py = objectBounds.y + ((objectBounds.height - plusWidth) / 2);
		}
		
		return new Rectangle(px, py, plusWidth, plusWidth);
	}

	@Override
	public Rectangle getExpandButton(TreeNode contextNode,
			Rectangle clipping, Config config) {
		
		if ((contextNode == null) || (clipping == null) || (config == null)) {
			
			throw new IllegalArgumentException();
		}
		
		Rectangle rc = this.getOutbounds(contextNode, clipping, config.getObjectBounds());
		
		if (!TreeNodeIndex.isSection(contextNode)) {

			Rectangle defaultRect = getTextExpandButton(contextNode, clipping, config);

			// []の位置はハンドル外形の幅の中央に合わせる
			int centerX = rc.x + (rc.width / 2);
			defaultRect.x = centerX - (defaultRect.width / 2); 
			
			return defaultRect;
		}
		
		// For a section node, the whole outbounds acts as the expand target.
		return rc;
	}

	@Override
	public Dimension getPreferredSize() {
		
		return new Dimension(32, 0);
	}

	@Override
	public void render(Graphics2D g, TreeNode contextNode, Rectangle clipping,
			Config config) {
		
		if ((g == null) || (contextNode == null) || 
				(clipping == null) || (config == null)) {
			
			throw new IllegalArgumentException();
		}
		
		if (!TreeNodeIndex.isSection(contextNode)) {
			
			// セクション以外のノードの場合
			
			paintTextExpandButton(g, contextNode, clipping, 
					this.getExpandButton(contextNode, clipping, config), config);
			
			return;
		}
		
		// セクションノードの場合
		
		Rectangle outbounds = this.getOutbounds(contextNode, clipping, config.getObjectBounds());
		HandleColor handleColor = config.getHandleColor();
		
		// The base is painted before the button so that the button stays on top.
		this.printBase(g, contextNode, outbounds, handleColor);
		this.paintExpandButton(g, contextNode, outbounds, handleColor);
	}
	
	protected abstract void printBase(Graphics2D g, TreeNode contextNode, Rectangle outbounds, HandleColor handleColor);
	protected abstract void paintExpandButton(Graphics g, TreeNode contextNode, Rectangle outbounds, HandleColor handleColor);
	protected abstract Rectangle getOutbounds(TreeNode contextNode, Rectangle clipping, Rectangle objectBounds);
}
