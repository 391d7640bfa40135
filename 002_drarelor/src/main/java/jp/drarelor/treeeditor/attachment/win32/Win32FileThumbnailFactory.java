/*
 * Registers the native shell extractor as a file thumbnail factory that accepts every non-null
 * file name and wraps SHExtractImage's PNG stream in a StreamImage. Failures inside SHExtractImage
 * still yield a placeholder image.
 */
package jp.drarelor.treeeditor.attachment.win32;

import java.awt.Dimension;
import java.io.IOException;
import java.io.InputStream;

import jp.drarelor.treeeditor.attachment.thumbnail.FileThumbnailFactory;
import jp.drarelor.treeeditor.link.TargetImage;
import jp.drarelor.treeeditor.link.resolver.StreamImage;

public class Win32FileThumbnailFactory
implements FileThumbnailFactory {

	/**
	 * {@inheritDoc}
	 */
	public String getDescription() {
		return "Win32 Shell";
	}

	/**
	 * {@inheritDoc}
	 */
	public boolean isTarget(String filename) {
		if (filename == null) throw new IllegalArgumentException();
		// The extension is never checked here; unsupported types are handled by SHExtractImage's
		// placeholder.
		return true;
	}

	/**
	 * {@inheritDoc}
	 */
	public TargetImage createThumbnail(String filename, InputStream in, Dimension preferredSize) throws IOException {
		if (filename == null || in == null || preferredSize == null) throw new IllegalArgumentException();
		return new StreamImage(SHExtractImage.createThumbnail(filename, in, preferredSize));
	}

}
