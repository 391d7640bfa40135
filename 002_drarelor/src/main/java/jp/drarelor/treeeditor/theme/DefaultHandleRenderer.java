/*
 * Draws the handle without using the abstract base class. A section node gets a horizontal
 * gradient filling the whole clip, a border, a dotted stripe pattern and a square expand box;
 * other nodes are passed to AbstractHandleRenderer.paintTextExpandButton. getExpandButton returns
 * null for childless nodes, and paintExpandButton uses that null to skip the box.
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
import jp.drarelor.treeeditor.TreeNodeIndex;
import jp.drarelor.treeeditor.config.HandleColor;

/**
 * <p>Rendering handle for the item.</p>
 *
 */
public class DefaultHandleRenderer implements HandleRenderer {

	@Override
	public Rectangle getExpandButton(TreeNode contextNode, Rectangle clipping,
			Config config) {
		
		if ((contextNode == null) || (clipping == null) || (config == null)) {
			
			throw new IllegalArgumentException();
		}
		
		// A childless node gets no hit rectangle even though render still draws a centre dot for a
		// non-section leaf, because paintTextExpandButton is passed null there and computes its
		// own box.
		if (contextNode.getChildrenCount() == 0) {
			
			return null;
		}
		
		if (!TreeNodeIndex.isSection(contextNode)) {

			return AbstractHandleRenderer.getTextExpandButton(contextNode, clipping, config);
		}
		
		// Uses the same 9-pixel geometry as getTextExpandButton, placed 13 pixels in from the
		// right edge.
		Dimension size = clipping.getSize();
		
		int plusWidth = 9;
		int px = size.width - (plusWidth + 4);
		int py = (size.height - plusWidth) / 2;

		Rectangle objectBounds = config.getObjectBounds();
		if (objectBounds != null) {
			
			py = objectBounds.y + ((objectBounds.height - plusWidth) / 2);
		}
		
		return new Rectangle(px, py, plusWidth, plusWidth);
	}

	@Override
	public String getName() {
		
		return "";
	}

	@Override
	public Dimension getPreferredSize() {
		
		return new Dimension(32, 0);
	}

	@Override
	public void render(Graphics2D g, TreeNode contextNode, Rectangle clipping, Config config) {
		
		if ((g == null) || (contextNode == null) || 
				(clipping == null) || (config == null)) {
			
			throw new IllegalArgumentException();
		}
		
		if (!TreeNodeIndex.isSection(contextNode)) {
			
			AbstractHandleRenderer.paintTextExpandButton(g, contextNode, clipping, null, config);
			
			return;
		}
		
		// セクションノードの場合
		
		HandleColor handleColor = config.getHandleColor();

		Object oldAnitialiasing = g.getRenderingHint(RenderingHints.KEY_ANTIALIASING);

		try {
			
			g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, 
					RenderingHints.VALUE_ANTIALIAS_ON);
			
			Dimension size = clipping.getSize();
			
			// ハンドル本体の背景のグラデーション
			GradientPaint gp = new GradientPaint(0, 0, handleColor.getBackground1(), 
					size.width, 0, handleColor.getBackground2());
			g.setPaint(gp);
			g.fillRect(0, 0, size.width, size.height);
			
			// -------------------
			// ストライプを描く
			// -------------------
			// 右端16dot分は空ける
			// 点は縦3dotおき、横DELTAおきに描き、行ごとに半分ずらす
			// -------------------
			final int DELTA = 4;

			// ハンドル本体の輪郭
			g.setColor(handleColor.getBorder());
			// The stripes start DELTA pixels inside, so they never overwrite this one-pixel
			// border.
			g.drawRect(0, 0, size.width - 1, size.height - 1);

			// ストライプハイライト
			g.setColor(handleColor.getFaceHighlight());
			
			int count = 0;
			// Worked example: a 32x20 clip gives rows y = 4, 7, 10, 13 and columns x = 4, 8, 12,
			// which keeps the right 16 pixels free for the box. Odd rows shift by 2 pixels.
			for (int y = DELTA; y < (size.height - DELTA); y += 3) {
				
				for (int x = DELTA; x < (size.width - 16); x += DELTA) {
					
					if ((count % 2) == 0) {
					
						g.drawLine(x, y, x, y);
					} else {
						
						g.drawLine(x + (DELTA / 2), y, x + (DELTA / 2), y);
					}
				}
				++count;
			}
			
			// ストライプシャドウ
			g.setColor(handleColor.getFaceShadow());
			// The shadow pass repeats the same grid one pixel down and right, so each highlight
			// dot gets a shadow beside it.
			count = 0;
			for (int y = DELTA; y < (size.height - DELTA); y += 3) {
				
				for (int x = DELTA; x < (size.width - 16); x += DELTA) {
					
					if ((count % 2) == 0) {
					
						g.drawLine(x + 1, y + 1, x + 1, y + 1);
					} else {
						
						g.drawLine(x + (DELTA / 2) + 1, y + 1, x + (DELTA / 2) + 1, y + 1);
					}
				}
				++count;
			}
			
			// The button is painted last so that it sits on top of the stripes, and it is still
			// drawn with antialiasing on.
			this.paintExpandButton(g, contextNode, clipping, config);
			
		} finally {

			g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, oldAnitialiasing);
		}
	}
	
	/**
	 * <p>展開ボタンを描く。サイズは9。</p>
	 * @param g グラフィクスコンテキスト
	 * @param contextNode 展開ボタンを描くノード
	 * @param clipping ハンドルがつくクリップ矩形
	 * @param config ハンドルの描画設定
	 */
	private void paintExpandButton(
			Graphics g,
			TreeNode contextNode,
			Rectangle clipping,
			HandleRenderer.Config config) {

		if ((g == null) || (contextNode == null) || (clipping == null) || (config== null)) {
			
			throw new IllegalArgumentException();
		}
		
		Dimension size = clipping.getSize();
		
		// ハンドルカバー
		g.setColor(Color.white);
		g.drawLine(0, 0, 0, 0);
		g.drawLine(0, size.height - 1, 0, size.height - 1);
		
		// A null here means the node has no children, so only the corner pixels are drawn.
		Rectangle expandRect = this.getExpandButton(contextNode, clipping, config);
		if (expandRect == null) {
			
			return;
		}
		
		int px = expandRect.x;
		int py = expandRect.y;
		int plusWidth = expandRect.width;
		int centerWidth = plusWidth / 2;

		// ハンドル本体の背景
		g.setColor(Color.white);
		g.fillRect(px, py, plusWidth, plusWidth);

		// ハンドル本体の輪郭
		g.setColor(Color.black);
		g.drawRect(px, py, plusWidth, plusWidth);
		
		// Unlike the text variant, the bars run edge to edge with no inset, and the outline is
		// black.
		if (!contextNode.isExpand()) {
			
			// []ハンドルの|を描く
			g.drawLine(px + centerWidth, py, px + centerWidth, py + plusWidth);
			g.drawLine(px + centerWidth + 1, py, px + centerWidth + 1, py + plusWidth);
		}

		// []ハンドルの−を描く
		g.drawLine(px, py + centerWidth, px + plusWidth, py + centerWidth);
		g.drawLine(px, py + centerWidth + 1, px + plusWidth, py + centerWidth + 1);
	}
}
