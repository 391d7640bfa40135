/*
 * Shows a throwable's full stack trace as text in a message dialog. The static entry point checks
 * the argument and then builds and shows the dialog on the Swing event dispatch thread. If the
 * caller is already on that thread it runs at once; otherwise it is queued.
 */
package jp.drarelor.tarp.desktop.ui;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

/**
 * 例外ログを表示するためのダイアログ
 */
public class ExceptionDialog extends MessageDialog {

  private static final long serialVersionUID = 1L;

  /**
   * 例外ログをダイアログ表示します．<br>
   * 呼び出し元がイベントディスパッチスレッドならその場で表示し，
   * そうでなければイベントディスパッチスレッドでの表示を予約します．
   */
  static public void showDialogOnEventDispatchThread(Throwable th) {
    if (th == null) {
      throw new IllegalArgumentException();
    }

    // イベントスレッドでDialogを実行しなければならない．
    final ExceptionDialogWorker worker = new ExceptionDialogWorker(th);
    // invokeLater returns immediately, so callers off the event dispatch thread do not wait for
    // the dialog.
    if (SwingUtilities.isEventDispatchThread()) {
      worker.run();
    } else {
      SwingUtilities.invokeLater(worker);
    }
  }

  /**
   * イベントディスパッチスレッドでダイアログを表示するワーカー
   */
  static private class ExceptionDialogWorker implements Runnable {

    private Throwable th;

    public ExceptionDialogWorker(Throwable th) {
      if (th == null) {
        throw new IllegalArgumentException();
      }
      this.th = th;
    }

    public void run() {
      final ExceptionDialog dlg = new ExceptionDialog(th);
      dlg.show();
    }
  }

  // //

  /**
   * コンストラクタ
   */
  public ExceptionDialog(Throwable th) {
    this(null, th);
  }

  /**
   * コンストラクタ
   */
  public ExceptionDialog(JFrame frame, Throwable th) {
    super(frame, "例外情報");
    try {
      // スタックトレースをストリームから取り出して
      // テキストにする
      // このとき各行末には改行が付加されている
      final ByteArrayOutputStream baos = new ByteArrayOutputStream();
      final PrintStream ps = new PrintStream(baos);
      // The trace is written to an in-memory buffer. PrintStream and new String both use the
      // platform default charset, so the bytes decode back to the text as written.
      th.printStackTrace(ps);
      
      ps.close();
      baos.close();

      final String exstr = new String(baos.toByteArray());
      setText(exstr);
    } catch (final IOException e) {
      e.printStackTrace();
    }
  }
}
