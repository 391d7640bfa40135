/*
 * Renders the first page of a PDF read from the stream with PDFBox onto a white image and returns
 * its PNG encoding in a StreamImage. Only names ending in .pdf, in any letter case, are accepted.
 * Printer errors are rethrown as IOException, and the document is closed once the try block is
 * entered.
 */
package jp.drarelor.treeeditor.attachment.thumbnail.pdf;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.imageio.ImageIO;

import jp.drarelor.treeeditor.attachment.thumbnail.FileThumbnailFactory;
import jp.drarelor.treeeditor.link.TargetImage;
import jp.drarelor.treeeditor.link.resolver.StreamImage;

import org.apache.pdfbox.pdfparser.PDFParser;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPageable;

/**
 * PDFBox を利用する FileThumbnailFactory。
 */
public class PDFThumbnailFactory implements FileThumbnailFactory {

	@Override
	public String getDescription() {
		return "PDFファイル";
	}

	@Override
	public boolean isTarget(String filename) {
		if (filename == null) {
			throw new IllegalArgumentException();
		}
		if (filename.toLowerCase().endsWith(".pdf")) {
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

		// parse
		PDFParser parser = new PDFParser(in);
		parser.parse();
		PDDocument doc = parser.getPDDocument();
		// Page index 0 here and below means only the first page is drawn.
		Printable printable = doc.getPrintable(0);

		try {
			PDPageable pageable = new PDPageable(doc);
			PageFormat pageFormat = pageable.getPageFormat(0);
			pageFormat = (PageFormat)pageFormat.clone();

			// 出力サイズを計算
			double scaleX = preferred.getWidth() / pageFormat.getWidth();
			double scaleY = preferred.getHeight() / pageFormat.getHeight();
			// Sizes are in points: a 612 by 792 page with a preferred size of 1224 by 1980 gives
			// rates 2.0 and 2.5, and the smaller rate of 2.0 yields a 1224 by 1584 image.
			double scaleRate = Math.min(scaleX, scaleY);
			if (scaleRate < 1.0) {
				// A rate below 1 is raised to 1, so a page larger than the preferred size is drawn
				// at full size rather than shrunk.
				scaleRate = 1.0;
			}

			int w = (int)(pageFormat.getWidth() * scaleRate);
			int h = (int)(pageFormat.getHeight() * scaleRate);
			BufferedImage bufImage = new BufferedImage(w, h, BufferedImage.TYPE_3BYTE_BGR);
			Graphics2D g = (Graphics2D)bufImage.getGraphics();
			g.setColor(Color.white);
			g.fillRect(0, 0, w, h);

			g.setTransform(AffineTransform.getScaleInstance(scaleRate, scaleRate));
			int result = printable.print(g, pageFormat, 0);
			// Any result other than PAGE_EXISTS means page 0 was not printed, so no image is
			// returned.
			if (result != Printable.PAGE_EXISTS) {
				throw new IOException("Failed to render: result=" + result);
			}

			// ソースの破棄
			g.dispose();
			g = null;

			// イメージの作成
			ByteArrayOutputStream bout = new ByteArrayOutputStream();
			ImageIO.write(bufImage, "png", bout);
			return new StreamImage(new ByteArrayInputStream(bout.toByteArray()));

		} catch (PrinterException exception) {
			throw new IOException(exception);
		} finally {
			try {
				// A failure while closing is ignored so that it cannot replace the result or an
				// exception already thrown.
				doc.close();
			} catch (IOException info) {
				// ignore
			}
			doc = null;
		}
	}
}
