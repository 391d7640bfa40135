/*
 * Builds a linked content item from exactly six positional arguments, in the order given in the
 * class comment, and branches on whether a thumbnail stream is present.
 */
package jp.drarelor.treeeditor.link;

import java.io.IOException;
import java.io.InputStream;

import jp.drarelor.treeeditor.DataStore;
import jp.drarelor.treeeditor.RichContent;
import jp.drarelor.treeeditor.RichContentFactory;

/**
 * {@link LinkedContent} を生成するファクトリです。
 * パラメータは { URL, サムネイルの入力ストリーム（null 可）, 更新時刻 (Long), サムネイルが有効か (Boolean),
 * サムネイル名（null 可）, サムネイルの種類 } です。
 */
public class LinkedContentFactory implements RichContentFactory {
	@Override
	public RichContent create(final DataStore store, final Object... values) throws IOException {
		if (store == null || values == null || values.length != 6) {
			throw new IllegalArgumentException();
		}
		final String url = (String) values[0];
		final InputStream thumbIn = (InputStream) values[1];
		// Unboxing means a null update time throws NullPointerException, and an argument of the
		// wrong type throws ClassCastException.
		final long updateTime = ((Long) values[2]).longValue();
		final LinkedContent.ThumbnailType thumbType = (LinkedContent.ThumbnailType) values[5];
		// Without a stream, the store, the valid flag and the name are ignored, and a bare item is
		// filled through setters; only the stream path unboxes values[3].
		if (thumbIn == null) {
			final LinkedContent content = new LinkedContent();
			content.setUrl(url);
			content.setUpdateTime(updateTime);
			content.setThumbnailType(thumbType);
			return content;
		}
		return new LinkedContent(store, url, thumbIn, updateTime,
				((Boolean) values[3]).booleanValue(), (String) values[4], thumbType);
	}
}
