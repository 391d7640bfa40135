/*
 * Lets listeners register and unregister for notice that a component's content changed.
 */
package jp.drarelor.treeeditor.ui;

/**
 * コンテントの変更を {@link ContentDirtyListener} に知らせるコンポーネント.
 */
public interface ContentDirtySupport
{

	void addContentDirtyListener(ContentDirtyListener l);

	void removeContentDirtyListener(ContentDirtyListener l);

}
