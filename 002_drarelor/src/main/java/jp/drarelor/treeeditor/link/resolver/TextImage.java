/*
 * Image target that draws one line of black text on a white canvas of the given size and returns
 * it as PNG bytes; createThumbnail uses it for the "Not found" placeholder. The image is drawn
 * anew on each open.
 */
package jp.drarelor.treeeditor.link.resolver;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.imageio.ImageIO;

import jp.drarelor.treeeditor.link.TargetImage;

public class TextImage implements TargetImage {

	private String text;
	private Dimension size;
	private boolean valid;

	public TextImage(String text, Dimension size, boolean valid) {
		if (text == null || size == null) throw new IllegalArgumentException();

		this.text = text;
		this.size = size;
		this.valid = valid;
	}


	@Override
	public boolean isValid() {
		return valid;
	}

	@Override
	public InputStream open() throws IOException {
		BufferedImage image = new BufferedImage(
				size.width, size.height, BufferedImage.TYPE_3BYTE_BGR);

		Graphics g = image.getGraphics();

		g.setColor(Color.white);
		g.fillRect(0, 0, size.width, size.height);

		g.setColor(Color.black);

		FontMetrics fm = g.getFontMetrics();

		// The baseline centres one font-height line vertically, with a 2-pixel left margin; height
		// 16 with a 15-pixel font gives (16-15)/2+15-2 = 13.
		Point point = new Point(
				2, (size.height - fm.getHeight()) / 2 + fm.getHeight() - 2);

		// Text wider than the canvas is cut off at the right edge.
		g.drawString(text, point.x, point.y);

		g.dispose();

		ByteArrayOutputStream bout = new ByteArrayOutputStream();

		ImageIO.write(image, "png", bout);

		return new ByteArrayInputStream(bout.toByteArray());
	}

}
