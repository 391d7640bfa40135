/*
 * Scroll pane whose viewport passes its view position and view size on to a view that implements
 * ViewportInner, and which that view can ask to scroll. createViewport installs ViewportImpl. When
 * a view is set, the viewport detaches from any earlier ViewportInner, gives the new one the last
 * recorded position and size, and then attaches itself as the view's scroller. Every later
 * setViewPosition or setViewSize call is recorded and forwarded along with the viewport's current
 * size. scrollTo asks the view to scroll a 1x1 rectangle at the given point into sight.
 */
package jp.drarelor.treeeditor.ui;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;

import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.JViewport;

/**
 * スクロールの挙動をコントロールするビューポートをもつJTree用のスクロールペイン.
 */
public class JTreeScrollPane
		extends JScrollPane {

	private static final long serialVersionUID = 1L;

	/** {@inheritDoc} */
	public JTreeScrollPane() {
		super();
	}

	/** {@inheritDoc} */
	public JTreeScrollPane(Component view, int vsbPolicy, int hsbPolicy) {
		super(view, vsbPolicy, hsbPolicy);
	}

	/** {@inheritDoc} */
	public JTreeScrollPane(Component view) {
		super(view);
	}

	/** {@inheritDoc} */
	public JTreeScrollPane(int vsbPolicy, int hsbPolicy) {
		super(vsbPolicy, hsbPolicy);
	}

	/** {@inheritDoc} */
	@Override
	protected JViewport createViewport() {
		// JScrollPane obtains its viewport through this method, so every instance uses
		// ViewportImpl.
		return new ViewportImpl();
	}

	/**
	 * ViewportInnerの処理のためにメソッドの呼び出しを各オブジェクトに転送する拡張ビューポート.
	 */
	private class ViewportImpl
			extends JViewport
			implements ViewportInner.ViewportScroller {

		private static final long serialVersionUID = 1L;

		/**
		 * The view that is currently attached, or null when the view is not a ViewportInner.
		 */
		private ViewportInner inner = null;

		/**
		 * The last values seen are kept across view changes so that a newly set ViewportInner
		 * receives them at once.
		 */
		private Point viewPosition = null;
		private Dimension viewSize = null;

		/**
		 * 新しいビューポートを生成する.
		 */
		public ViewportImpl() {
			super();
		}

		/** {@inheritDoc} */
		@Override
		public void scrollTo(Point location) {
			if (location == null) throw new IllegalArgumentException();

			// 通知するスクロール先の場所を特定する
			final Component comp = getView();
			if (comp == null) return;
			if (!(comp instanceof JComponent)) return;
			final JComponent jcomp = (JComponent)comp;

			// For example, the point (40, 900) becomes the rectangle (40, 900, 1, 1).
			// scrollRectToVisible passes it up to this viewport, which moves the view position.
			jcomp.scrollRectToVisible(new Rectangle(location, new Dimension(1, 1)));
		}

		/** {@inheritDoc} */
		@Override
		public void setScrollMode(int mode) {
			super.setScrollMode(mode);
		}

		/** {@inheritDoc} */
		@Override
		public void setView(Component view) {
			super.setView(view);

			// The old view is detached before the new one is adopted, so callbacks stop reaching
			// the old view.
			if (inner != null) {
				inner.detachScroller(this);
				inner = null;
			}
			// スクロール位置保持タイプのオブジェクトなら状態を保設する
			if (view instanceof ViewportInner) {
				final ViewportInner vinner = (ViewportInner)view;
				inner = vinner;
				// The viewport's own size is passed as the visible extent with each value.
				final Dimension size = getSize();
				if (viewPosition != null) {
					inner.setViewPosition(viewPosition, size);
				}
				if (viewSize != null) {
					inner.setViewSize(viewSize, size);
				}
				// スクロール時のイベントをcallbackする
				inner.attachScroller(this);
			}
		}

		/** {@inheritDoc} */
		@Override
		public void setViewSize(Dimension newSize) {
			super.setViewSize(newSize);
			// The value is recorded even when null, but it is forwarded only when non-null.
			viewSize = newSize;
			if (inner != null && viewSize != null) {
				inner.setViewSize(viewSize, getSize());
			}
		}

		/** {@inheritDoc} */
		@Override
		public void setViewPosition(Point p) {
			super.setViewPosition(p);
			viewPosition = p;
			if (inner != null && viewPosition != null) {
				// The forwarded value is the same point object that was passed in.
				inner.setViewPosition(viewPosition, getSize());
			}
		}

		/** {@inheritDoc} */
		@Override
		public void setExtentSize(Dimension newExtent) {
			super.setExtentSize(newExtent);
			// Each new extent size is printed to standard output.
			System.out.println("ExtentSize: "+newExtent);
		}

		/** {@inheritDoc} */
		@Override
		public Component add(Component comp) {
			// These add overloads only delegate to JViewport.
			return super.add(comp);
		}

		/** {@inheritDoc} */
		@Override
		public Component add(String name, Component comp) {
			return super.add(name, comp);
		}

		/** {@inheritDoc} */
		@Override
		public Component add(Component comp, int index) {
			return super.add(comp, index);
		}

		/** {@inheritDoc} */
		@Override
		public void add(Component comp, Object constraints) {
			super.add(comp, constraints);
		}

		/** {@inheritDoc} */
		@Override
		public void add(Component comp, Object constraints, int index) {
			super.add(comp, constraints, index);
		}

	}



}
