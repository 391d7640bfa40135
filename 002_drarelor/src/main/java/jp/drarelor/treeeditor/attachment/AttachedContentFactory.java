/*
 * Creates an AttachedContent in the given store, either from a file that is read twice, once for
 * the body and once for the thumbnail, or from two streams the caller supplies.
 */
package jp.drarelor.treeeditor.attachment;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import jp.drarelor.treeeditor.DataStore;
import jp.drarelor.treeeditor.RichContent;
import jp.drarelor.treeeditor.RichContentFactory;
import jp.drarelor.treeeditor.TreeNodeDataManager;

/**
 * {@link AttachedContent} を生成するファクトリです。
 * パラメータは { ファイル名, ファイル } または { ファイル名, 本体の入力ストリーム, サムネイル用の入力ストリーム } です。
 */
public class AttachedContentFactory implements RichContentFactory {
	@Override
	public RichContent create(final DataStore store, final Object... values) throws IOException {
		if (store == null || values == null) {
			throw new IllegalArgumentException();
		}
		final String filename = (String) values[0];
		if (values.length == 2) {
			final File file = (File) values[1];
			InputStream contentIn = null;
			InputStream thumbIn = null;
			try {
				contentIn = new FileInputStream(file);
				// The file is opened twice so that the body and the thumbnail each get their own
				// stream; both are closed in finally, even if the constructor throws.
				thumbIn = new FileInputStream(file);
				return new AttachedContent(store, filename, file.lastModified(), contentIn, thumbIn);
			} finally {
				TreeNodeDataManager.close(contentIn);
				TreeNodeDataManager.close(thumbIn);
			}
		}
		if (values.length == 3) {
			// The caller's streams are not closed here, and the time stamp is the current time.
			return new AttachedContent(store, filename, System.currentTimeMillis(),
					(InputStream) values[1], (InputStream) values[2]);
		}
		throw new IllegalArgumentException();
	}
}
