/*
 * Builds an ImageContent from a data store plus exactly two arguments, the file name and then the
 * image input stream.
 */
package jp.drarelor.treeeditor.image;

import java.io.IOException;
import java.io.InputStream;

import jp.drarelor.treeeditor.DataStore;
import jp.drarelor.treeeditor.RichContent;
import jp.drarelor.treeeditor.RichContentFactory;

/**
 * {@link ImageContent} を生成するファクトリです。
 * パラメータは { ファイル名, 画像の入力ストリーム } です。
 */
public class ImageContentFactory implements RichContentFactory {
	@Override
	public RichContent create(final DataStore store, final Object... values) throws IOException {
		// A wrong count throws IllegalArgumentException; wrong element types fail as
		// ClassCastException at the casts below.
		if (store == null || values == null || values.length != 2) {
			throw new IllegalArgumentException();
		}
		return new ImageContent(store, (String) values[0], (InputStream) values[1]);
	}
}
