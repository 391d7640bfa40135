/*
 * Wraps a BufferedImage as a TargetImage by encoding it to PNG once, in the constructor; each
 * open() returns a new stream over the same bytes, so the image can be read more than once.
 */
package jp.drarelor.treeeditor.attachment.thumbnail;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.imageio.ImageIO;

import jp.drarelor.treeeditor.link.TargetImage;

/**
 * BufferedImage より作成されたサムネイル画像。
 */
public class BufferedImageTargetImage implements TargetImage {

	/**
	 * PNG形式に変換されたイメージデータ。
	 */
	private byte[] data;

	/**
	 * コンストラクタ
	 * @param image イメージデータ
	 * @exception IOException
	 */
	public BufferedImageTargetImage(BufferedImage image) throws IOException {
		if (image == null) {
			throw new IllegalArgumentException();
		}

		data = null;

		ByteArrayOutputStream bout = new ByteArrayOutputStream();
		ImageIO.write(image, "png", bout);
		data = bout.toByteArray();
	}

	@Override
	public boolean isValid() {
		// The PNG bytes stay in memory for the life of the object, so nothing can become
		// unavailable later.
		return true;	// 常に有効
	}

	@Override
	public InputStream open() throws IOException {
		return new ByteArrayInputStream(data);
	}

}
