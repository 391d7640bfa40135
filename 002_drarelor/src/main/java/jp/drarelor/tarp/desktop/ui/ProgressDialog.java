/*
 * Runs a Task on a worker thread while the event dispatch thread keeps handling events inside a
 * SecondaryLoop. The modal progress bar appears only if the task is still running after
 * POPUP_DELAY milliseconds. The task reports through Status objects, each owning a slice of the
 * bar's 0 to SCALE range, and display posts their updates to the event thread. When the worker
 * ends, the dialog is hidden and disposed and the loop is exited.
 */
package jp.drarelor.tarp.desktop.ui;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.SecondaryLoop;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.WindowConstants;

/**
 * タスクを別スレッドで実行し、その間進行状況を表示するモーダルダイアログ。
 * start(Task) はタスクが終わるまで戻らない。すぐ終わるタスクではダイアログを出さない。
 */
public class ProgressDialog extends JDialog {
	private static final long serialVersionUID = 1L;

	/** 進捗バーの目盛りの数 */
	private static final int SCALE = 1000;

	/** ダイアログを出すまでの待ち時間（ミリ秒） */
	private static final int POPUP_DELAY = 500;

	/** タスクが終わったときはtrue */
	private boolean finished = false;

	private JLabel noteLabel = new JLabel(" ");
	private JProgressBar progressBar = new JProgressBar(0, SCALE);

	public ProgressDialog(Frame owner) {
		super(owner, "処理中", true);
		init(owner);
	}

	public ProgressDialog(Dialog owner) {
		super(owner, "処理中", true);
		init(owner);
	}

	private void init(Window owner) {
		setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
		JPanel panel = new JPanel(new BorderLayout(0, 8));
		panel.setBorder(BorderFactory.createEmptyBorder(12, 12, 12, 12));
		panel.add(noteLabel, BorderLayout.NORTH);
		panel.add(progressBar, BorderLayout.CENTER);
		setContentPane(panel);
		setSize(360, 110);
		setLocationRelativeTo(owner);
	}

	/**
	 * タスクを実行し、終わるまで待つ。
	 * @param task タスク。非null。
	 */
	public void start(final Task task) {
		if (task == null) {
			throw new IllegalArgumentException();
		}
		// Off the event thread, start reruns itself there through invokeAndWait, so the caller
		// still blocks until the task ends. An interruption only restores the interrupt flag.
		if (!SwingUtilities.isEventDispatchThread()) {
			try {
				SwingUtilities.invokeAndWait(new Runnable() {
					public void run() {
						start(task);
					}
				});
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			} catch (InvocationTargetException e) {
				throw new RuntimeException(e.getCause());
			}
			return;
		}
		noteLabel.setText(task.getName());
		// 開始時に表示されていたウィンドウ
		final List<Window> shown = new ArrayList<Window>();
		for (Window w : Window.getWindows()) {
			if (w.isShowing()) {
				shown.add(w);
			}
		}
		final SecondaryLoop loop = Toolkit.getDefaultToolkit().getSystemEventQueue().createSecondaryLoop();
		final Timer popup = new Timer(POPUP_DELAY, new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// 長いタスクのときだけモーダル表示。ワーカーの終了時に閉じられる
				// 開始後にタスクが出したモーダルダイアログ（読み込み失敗のメッセージなど）があれば出さない。
				// その上に出すとそのダイアログが閉じられなくなり、それを待つタスクも終わらない
				for (Window w : Window.getWindows()) {
					if (w instanceof Dialog && ((Dialog) w).isModal() && w.isShowing() && !shown.contains(w)) {
						return;
					}
				}
				// finished is written and read only on the event thread, so a timer that fires
				// after the task has ended cannot show the dialog.
				if (!finished) {
					setVisible(true);
				}
			}
		});
		// The timer fires once, so each start shows the dialog at most once.
		popup.setRepeats(false);
		Thread worker = new Thread(task.getName()) {
			@Override
			public void run() {
				try {
					task.run(new Status(0, SCALE));
				} finally {
					// start holds the event thread until loop.enter begins pumping events. Posting
					// this with invokeLater therefore makes loop.exit run after enter, and it sets
					// finished before the dialog is hidden.
					SwingUtilities.invokeLater(new Runnable() {
						public void run() {
							finished = true;
							popup.stop();
							setVisible(false);
							dispose();
							loop.exit();
						}
					});
				}
			}
		};
		worker.start();
		popup.start();
		// ワーカーが終わるまでイベントを処理しながら待つ
		loop.enter();
	}

	/**
	 * Status methods run on the worker thread, so label and bar changes are posted to the event
	 * thread.
	 */
	private void display(final String note, final int value, final boolean indeterminate) {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				if (note != null) {
					noteLabel.setText(note);
				}
				progressBar.setIndeterminate(indeterminate);
				progressBar.setValue(value);
			}
		});
	}

	/**
	 * 進捗バーの区間 [from, to) を受け持つ進行状況。
	 */
	private class Status implements TaskStatus {
		private int from;
		private int to;
		private int max = 0;
		private int count = 0;
		private boolean indeterminate = false;

		public Status(int from, int to) {
			this.from = from;
			this.to = to;
		}

		@Override
		public void begin(String name, int max, boolean indeterminate) {
			this.max = max;
			this.count = 0;
			this.indeterminate = indeterminate;
			display(name, from, indeterminate);
		}

		@Override
		public void progress() {
			count++;
			// The long cast keeps the product from overflowing, and count is capped at max. For
			// example, from 0, to 1000 and max 4 give 500 after two calls. A max of zero or less
			// leaves the bar at from.
			int value = max > 0 ? from + (int) ((long) (to - from) * Math.min(count, max) / max) : from;
			display(null, value, indeterminate);
		}

		@Override
		public void end() {
			display(null, to, false);
		}

		@Override
		public TaskStatus[] beginSubTask(String name, int count) {
			display(name, from, false);
			TaskStatus[] subTasks = new TaskStatus[count];
			for (int i = 0; i < count; i++) {
				// Splits [from, to) by integer division: 0 to 1000 with count 3 gives [0, 333),
				// [333, 666) and [666, 1000). A count of 0 gives an empty array.
				subTasks[i] = new Status(from + (to - from) * i / count, from + (to - from) * (i + 1) / count);
			}
			return subTasks;
		}
	}
}
