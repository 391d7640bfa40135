package jp.drarelor.treeeditor.io;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * ブロッキングパイプ経由でデータを橋渡しする抽象クラスです。
 * サブクラスでは#receivedメソッドをオーバーライドし、パイプ経由で受け取ったデータを処理します。
 * <p>
 * <pre><code>
 * PipedStreamProxy out = new PipedStreamProxy() {
 *     protected void received(byte ch) throws IOException {
 *         // 受け取ったデータをコンソール出力
 *         System.out.print(ch);
 *     }
 *     protected void showErrorDialog(Throwable error) {
 *         // 例外発生時の処理
 *         error.printStackTrace();
 *     }
 * };
 * // パイプの出力ストリームに一文字書き込み
 * out.getOutputStream().write('a');
 * </code></pre>
 */
abstract public class PipedStreamProxy implements Runnable {

	private InputStream pin; // パイプの入力ストリーム本体
	private OutputStream pout; // パイプの出力ストリーム
	private boolean disposed = false; // 切断フラグ

	/**
	 * パイプを初期化します。
	 * @throws IOException 初期化エラー
	 */
	public PipedStreamProxy() throws IOException {
		SimplePipe pipe = new SimplePipe();
		pin = pipe.getIn();
		pout = pipe.getOut();
	}

	/**
	 * パイプの出力ストリームを返します。このストリームに書き込まれた内容は、パイプ経由でサブクラスに渡されます。
	 * @return ストリーム
	 * @throws IOException ストリーム生成エラー
	 */
	public OutputStream getOutputStream() throws IOException {
		return pout;
	}

	/**
	 * プロキシ内部のパイプを切断します。
	 * @throws IOException ストリームクローズエラー
	 */
	public synchronized void dispose() throws IOException {
		// Repeated calls do nothing, so the pipe is closed once.
		if (disposed)
			return;
		disposed = true;
		// Closing the input side interrupts a reader blocked in read, which then returns -1 and
		// ends run.
		pin.close();
	}

	/* (非 Javadoc)
	 * @see java.lang.Runnable#run()
	 */
	public void run() {
		try {
			// The loop ends only at -1, which occurs after dispose or an interrupted read.
			for (int ch=0; (ch=pin.read()) != -1; ) {
				// The cast maps the values 128 to 255 to negative bytes.
				received((byte) ch);
			}
		} catch (IOException e) {
			showError(e);
		}
	}

	/**
	 * パイプ経由で受け取ったデータを処理します。
	 * @param ch データ
	 * @throws IOException ストリーム書き込みエラー
	 */
	abstract protected void received(byte ch) throws IOException;

	/**
	 * エラーメッセージを表示します。
	 * @param e 例外
	 */
	abstract protected void showErrorDialog(Throwable e);

	/**
	 * 切断されていなければエラーを表示します。
	 * @param e 例外
	 */
	synchronized private void showError(Throwable e) {
		// Errors raised after dispose are suppressed, since they come from the shutdown itself.
		if (disposed)
			return;
		showErrorDialog(e);
	}
}
