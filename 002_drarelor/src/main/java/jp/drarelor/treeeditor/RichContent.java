/*
 * Declares serializable rich content that tells listeners about changes and can be disposed from,
 * copied between, or imported into data stores; copying and importing may throw IOException.
 */
package jp.drarelor.treeeditor;

import java.io.IOException;
import java.io.Serializable;

/**
 * リッチコンテンツを表すインターフェースです．
 *
 */
public interface RichContent extends Serializable {
	public void addRichContentListener(RichContentListener l);
	public void removeRichContentListener(RichContentListener l);
	public void dispose(DataStore store);
	public RichContent copyContent(DataStore src, DataStore dest) throws IOException;
	public RichContent importContent(TreeNode node, DataStore src, DataStore dest) throws IOException;
}
