/*
 * Accepts any file name that TreeNodeDataManager.isImage recognises as an image and hands the
 * caller's stream to StreamImage without scaling. The preferred size is checked for null but
 * otherwise unused.
 */
package jp.drarelor.treeeditor.attachment.thumbnail;

import java.awt.Dimension;
import java.io.IOException;
import java.io.InputStream;

import jp.drarelor.treeeditor.TreeNodeDataManager;
import jp.drarelor.treeeditor.link.TargetImage;
import jp.drarelor.treeeditor.link.resolver.StreamImage;

/**
 * Java ImageIO を利用するファクトリ。
 */
public class ImageThumbnailFactory implements FileThumbnailFactory {

	@Override
	public String getDescription() {
		return "画像ファイル(Java ImageIO)";
	}

	@Override
	public boolean isTarget(String filename) {
		if (filename == null) {
			throw new IllegalArgumentException();
		}
		if (TreeNodeDataManager.isImage(filename)) {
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

		// No image is decoded here; the stream passed in by the caller becomes the thumbnail's
		// source as it is.
		return new StreamImage(in);
	}
}
