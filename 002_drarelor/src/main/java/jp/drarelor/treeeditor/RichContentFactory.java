/*
 * Builds rich content in a given data store from variable parameters.
 */
package jp.drarelor.treeeditor;

import java.io.IOException;

/**
 * リッチコンテンツを生成するファクトリです．
 *
 */
public interface RichContentFactory {
	public RichContent create(DataStore store, Object... param) throws IOException;
}
