/*
 * Loads an SVG from the stream with SVG Salamander, draws it antialiased on a white image scaled
 * toward the preferred size, and returns its PNG encoding in a StreamImage. Only names ending in
 * .svg, in any letter case, are accepted, and rendering errors are rethrown as IOException.
 */
package jp.drarelor.treeeditor.attachment.thumbnail.svg;

import com.kitfox.svg.SVGDiagram;
import com.kitfox.svg.SVGException;
import com.kitfox.svg.SVGUniverse;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;

import javax.imageio.ImageIO;

import jp.drarelor.treeeditor.attachment.thumbnail.FileThumbnailFactory;
import jp.drarelor.treeeditor.link.TargetImage;
import jp.drarelor.treeeditor.link.resolver.StreamImage;

/**
 * 「SVG Salamander」を利用する FileThumbnailFactory。
 */
public class SVGThumbnailFactory implements FileThumbnailFactory {

	@Override
	public String getDescription() {
		return "SVGファイル";
	}

	@Override
	public boolean isTarget(String filename) {
		if (filename == null) {
			throw new IllegalArgumentException();
		}
		if (filename.toLowerCase().endsWith(".svg")) {
			return true;
		} else {
			return false;
		}
	}

	@Override
	public TargetImage createThumbnail(String filename, InputStream in, Dimension preferred)
		throws IOException
	{
		if ((filename == null) || (in == null) || (preferred == null)) {
			throw new IllegalArgumentException();
		}

		// イメージのロード
		SVGUniverse image = new SVGUniverse();
		// The returned URI identifies the loaded document inside this universe and is the key
		// passed to getDiagram.
		URI base = image.loadSVG(new BufferedInputStream(in), filename);
		SVGDiagram diagram = image.getDiagram(base);
		if (diagram == null) {
			throw new IOException("Failed to load: " + filename);
		}

		// 出力サイズの算出
		double scaleX = preferred.getWidth() / diagram.getWidth();
		double scaleY = preferred.getHeight() / diagram.getHeight();
		// For a 100 by 50 diagram and a preferred size of 400 by 400, the rates are 4 and 8; the
		// smaller rate of 4 keeps both sides in bounds and gives a 400 by 200 image.
		double scaleRate = Math.min(scaleX, scaleY);
		if (scaleRate < 1.0) {
			// The image is never shrunk, so a diagram larger than the preferred size is drawn at
			// its own size.
			scaleRate = 1;
		}
		Dimension output = new Dimension(
			(int)(diagram.getWidth() * scaleRate),
			(int)(diagram.getHeight() * scaleRate)
		);

		// Graphics2Dのバッファを作成して、イメージを書き込む
		BufferedImage bufImage = new BufferedImage(
			output.width,
			output.height,
			BufferedImage.TYPE_3BYTE_BGR
		);
		Graphics2D g2d = (Graphics2D)bufImage.getGraphics();
		g2d.setClip(0, 0, output.width, output.height);
		g2d.setColor(Color.white);
		g2d.fillRect(0, 0, output.width, output.height);
		g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		// The scale is applied after the fill, so the fill covers the whole output in pixels while
		// the diagram is drawn in its own units.
		g2d.transform(AffineTransform.getScaleInstance(scaleRate, scaleRate));

		// 画像データを作成する
		try {
			diagram.render(g2d);
		} catch (SVGException exception) {
			throw new IOException(exception);
		}

		// ソースの破棄
		g2d.dispose();
		g2d = null;

		// イメージの作成
		ByteArrayOutputStream bout = new ByteArrayOutputStream();
		ImageIO.write(bufImage, "png", bout);
		return new StreamImage(new ByteArrayInputStream(bout.toByteArray()));
	}
}
