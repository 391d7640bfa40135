package jp.drarelor.treeeditor.ui;

/**
 * コンテントの表示が変わり, 再レイアウトが必要になったことを受け取る.
 */
public interface ContentDirtyListener
{

	/**
	 * コンテントが変更された.
	 * @param source 変更されたコンポーネント
	 */
	void dirty(ContentDirtySupport source);

}
