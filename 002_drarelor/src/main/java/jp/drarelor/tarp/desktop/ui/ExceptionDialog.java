/*
 * Displays a throwable's stack trace as the text of a MessageDialog titled for exception
 * information. The static entry point wraps the throwable in a Runnable that builds and shows the
 * dialog. The Runnable runs at once on the event dispatch thread and is otherwise queued with
 * invokeLater, so callers on any thread can report errors.
 */
package jp.drarelor.tarp.desktop.ui;

import java.awt.Frame;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;

import javax.swing.SwingUtilities;

/**
 * 例外を表示するためのダイアログ。
 */
public class ExceptionDialog extends MessageDialog {
	private static final long serialVersionUID = 1L;

	/**
	 * イベントキューで表示を実行する。
	 * @param th 例外。非null。
	 */
	public static void showDialogOnEventDispatchThread(Throwable th) {
		if (th == null) {
			throw new IllegalArgumentException();
		}
		
		ExceptionDialogWorker worker = new ExceptionDialogWorker(th);
		if (SwingUtilities.isEventDispatchThread()) {
			worker.run();
		} else {
			SwingUtilities.invokeLater(worker);
		}		
	}

	/**
	 * ダイアログを表示する処理。
	 */
	private static class ExceptionDialogWorker implements Runnable {
		private Throwable th;
		
		public ExceptionDialogWorker(Throwable th) {
			if (th == null) {
				throw new IllegalArgumentException();
			}
			
			this.th = th;
		}

		@Override
		public void run() {
			ExceptionDialog dlg = new ExceptionDialog(th);
			dlg.show();
		}
	}

	/**
	 * 親ウィンドウ無しのダイアログを生成する。
	 * @param throwable 例外。非null。
	 */
	public ExceptionDialog(Throwable throwable) {
		this(null, throwable);
	}
	
	/**
	 * 親ウィンドウ付きのダイアログを生成する。
	 * @param owner 親ウィンドウ。
	 * @param th 例外。非null。
	 */
	public ExceptionDialog(Frame owner, Throwable th) {
		super(owner, "例外情報");
		
		try {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			PrintStream ps = new PrintStream(baos);
			th.printStackTrace(ps);
			ps.close();
			baos.close();
			// Bytes are decoded with the platform default charset, the same one the PrintStream
			// used to encode the trace. The trace is also printed to standard error below.
			String exstr = new String(baos.toByteArray());
	        setText(exstr);
			
			th.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
