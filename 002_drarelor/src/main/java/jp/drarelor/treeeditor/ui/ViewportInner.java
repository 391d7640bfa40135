package jp.drarelor.treeeditor.ui;

import java.awt.Dimension;
import java.awt.Point;

/**
 * Implemented by a component shown inside a viewport. An attached ViewportScroller lets it ask for
 * a new scroll position.
 */
public interface ViewportInner {
	/**
	 * スクロールを行うオブジェクトを紐づける。
	 * 
	 * @param scroller
	 */
	void attachScroller(final ViewportScroller scroller);

	/**
	 * スクロールを行うオブジェクトの紐づけを解除する。
	 * 
	 * @param scroller
	 */
	void detachScroller(final ViewportScroller scroller);

	/**
	 * このコンポーネントのサイズを設定する。
	 * 
	 * @param viewSize
	 * @param viewportSize
	 */
	void setViewSize(final Dimension viewSize, final Dimension viewportSize);

	/**
	 * Receives the new position together with the size from before the change.
	 */
	void setViewPosition(final Point newPosition, final Dimension oldSize);

	/**
	 * スクロールを行うオブジェクト。
	 */
	public interface ViewportScroller {
		/**
		 * 座標位置を変更する。
		 *
		 * @param newPosition
		 */
		void scrollTo(final Point newPosition);
	}

}
