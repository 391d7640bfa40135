/*
 * Callback that receives the rich content whose state changed.
 */
package jp.drarelor.treeeditor;

/**
 * リッチコンテンツの状態変化を監視するリスナです．
 *
 */
public interface RichContentListener {
	public void richContentChanged(RichContent richContent);
}
