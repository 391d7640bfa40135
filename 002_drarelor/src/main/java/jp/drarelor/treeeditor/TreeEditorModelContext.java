/*
 * Supplies one model with its file manager and its thumbnail manager, plus dispose to end it.
 */
package jp.drarelor.treeeditor;

import jp.drarelor.treeeditor.image.ThumbnailManager;

/**
 * 一つのモデルが使う一時ファイルとサムネイルの管理を提供します。
 */
public interface TreeEditorModelContext {
	public FileManager getFileManager();
	public ThumbnailManager getThumbnailManager();
	public void dispose();
}
