/*
 * Glass pane that shows a wait cursor over the window while at least one session is open. Each
 * start() raises a shared count and shows the pane; the pane hides only when ending sessions bring
 * the count back to zero.
 */
package jp.drarelor.treeeditor.ui;

import java.awt.Cursor;
import java.awt.event.KeyAdapter;
import java.awt.event.MouseAdapter;

import javax.swing.JComponent;

/**
 * 時間のかかる処理の間, 待ちカーソルを出してマウスとキーの入力を止めるグラスペイン.
 * <P>
 * {@link #start()} は入れ子にでき, 全ての {@link Session#end()} で元に戻る.
 */
public class BusyGlassPane extends JComponent
{

	private static final long serialVersionUID = 1L;

	private int count;

	/**
	 * {@link BusyGlassPane#start()} で始めた待ち状態.
	 */
	public class Session
	{
		private boolean ended;

		/**
		 * 待ち状態を終える.
		 */
		public void end()
		{
			// The flag makes end() idempotent, so calling it twice cannot lower the count that
			// other open sessions still hold.
			if (ended) {
				return;
			}
			ended = true;
			count--;
			if (count == 0) {
				setVisible(false);
			}
		}
	}

	public BusyGlassPane()
	{
		setOpaque(false);
		setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		// Even empty mouse listeners make the visible pane the target of mouse events, so
		// components underneath don't receive them.
		addMouseListener(new MouseAdapter() {});
		addMouseMotionListener(new MouseAdapter() {});
		addKeyListener(new KeyAdapter() {});
		setVisible(false);
	}

	/**
	 * 待ち状態を始める.
	 * @return 終えるための Session
	 */
	public Session start()
	{
		count++;
		setVisible(true);
		return new Session();
	}

}
