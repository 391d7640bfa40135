/*
 * Marks a selection with a two-pixel line in its background colour along the bottom of the area.
 * When the selection has an author, it also draws a small label in the bottom-right corner, filled
 * with the background colour, with the author text in the foreground colour. A null selection
 * draws nothing.
 */
package jp.drarelor.treeeditor.theme;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;

import jp.drarelor.treeeditor.SelectionElement;

public class DefaultSelectionRenderer implements SelectionRenderer {

	/**
	 * <p>選択者表示領域の縁取り線の幅、余白</p>
	 */
	private static final int SEL_TEXT_MARGIN = 2;
	
	/** 
	 * <p>選択者表示のフォント</p>
	 */
	private static final Font SEL_TEXT_FONT = new Font(null, Font.PLAIN, 10);

	@Override
	public void render(Graphics g, Dimension size, SelectionElement selection) {
		
		if ((g == null) || (size == null)) {
			
			throw new IllegalArgumentException();
		}

		if (selection == null) {
			
			return;
		}
		
		Rectangle rc = new Rectangle(new Point(0, 0), size);
		g.setColor(new Color(selection.getBackground()));
		g.drawLine(rc.x, rc.y + rc.height - 1, rc.x + rc.width, rc.y + rc.height - 1);
		g.drawLine(rc.x, rc.y + rc.height - 2, rc.x + rc.width, rc.y + rc.height - 2);
		
		String text = selection.getAuthor();
		if (text == null) {
			
			return;
		}
		
		Font oldFont = g.getFont();
		g.setFont(SEL_TEXT_FONT);
		FontMetrics fm = g.getFontMetrics();
		
		int width = fm.stringWidth(text);
		int height = fm.getHeight();
		
		// The margin is added on both sides horizontally but only once vertically. Worked example:
		// text 30 wide and 12 high gives a 34x14 box.
		Dimension textSz = new Dimension(width + (SEL_TEXT_MARGIN * 2), height + (SEL_TEXT_MARGIN * 1 * 1));

		g.fillRect(rc.width - textSz.width, rc.height - textSz.height,
				textSz.width, textSz.height);

		g.setColor(new Color(selection.getForeground()));
		// The baseline sits 3 pixels above the bottom edge, inset 2 pixels from the box's left
		// edge.
		g.drawString(text, rc.width - textSz.width + SEL_TEXT_MARGIN, rc.height - SEL_TEXT_MARGIN - 1);
		// Only the font is restored; the graphics colour stays set to the foreground.
		g.setFont(oldFont);
	}
}
