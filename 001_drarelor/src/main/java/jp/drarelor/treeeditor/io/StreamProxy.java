package jp.drarelor.treeeditor.io;

import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.List;

/**
 * ブロッキングパイプ経由でデータを橋渡しするクラスです。
 * データ橋渡しスレッドを内部で起動させるため、メインスレッドとは別スレッドから実行されることになります。
 * <p>また、予めパイプ自身を通常の入出力ストリームで接続することもできます。この場合は送信したデータが接続された入出力ストリームに渡されます。
 * <p>
 * <pre><code>
 * StreamProxy out = new StreamProxy();
 * OutputStream file = new FileOutputStream("output.txt");
 * // ファイル出力を中継
 * out.addOutput(file);
 * // パイプの出力ストリームに一文字書き込み
 * out.getOutputStream().write('a');
 * </code></pre>
 */
public class StreamProxy extends PipedStreamProxy {

	private static StreamProxy stdoutInstance = null;
	private static StreamProxy stderrInstance = null;

	/**
	 * CopyOnWriteArrayList lets outputs be added or removed from other threads while received
	 * iterates over a snapshot.
	 */
	private List<OutputStream> outputs = new CopyOnWriteArrayList<OutputStream>();

	/**
	 * 標準出力に中継するプロキシを返します。プロキシは内部でひとつだけ起動します。
	 * @return プロキシ
	 * @throws IOException プロキシの起動に失敗した場合
	 */
	static public StreamProxy getStdoutProxy() throws IOException {
		if (stdoutInstance != null)
			return stdoutInstance;

		// The reader thread starts before System.out is redirected, so output is drained from the
		// start. Bytes that arrive while no outputs are registered are discarded.
		stdoutInstance = new StreamProxy();
		Thread stdoutThread = new Thread(stdoutInstance);
		stdoutThread.start();
		System.setOut(new PrintStream(stdoutInstance.getOutputStream()));

		return stdoutInstance;
	}

	/**
	 * 標準エラー出力に中継するプロキシを返します。プロキシは内部でひとつだけ起動します。
	 * @return プロキシ
	 * @throws IOException プロキシの起動に失敗した場合
	 */
	static public StreamProxy getStderrProxy() throws IOException {
		if (stderrInstance != null)
			return stderrInstance;

		stderrInstance = new StreamProxy();
		Thread stderrThread = new Thread(stderrInstance);
		stderrThread.start();
		System.setErr(new PrintStream(stderrInstance.getOutputStream()));

		return stderrInstance;
	}

	/**
	 * パイプを初期化します。
	 * @throws IOException 初期化エラー
	 */
	public StreamProxy() throws IOException {
		super();
	}

	/**
	 * 受け取ったデータの出力先となるストリームを追加します。ストリームは複数追加可能です。
	 * @param out パイプから受け取ったデータを書き込むストリーム。取り込んだデータのストリームない経路はこのオブジェクトが扱います。
	 */
	public void addOutput(OutputStream out) {
		if (out == null)
			throw new IllegalArgumentException();
		// Duplicates are allowed. A stream added twice receives each byte twice, and removeOutput
		// drops only one of the entries.
		outputs.add(out);
	}

	/**
	 * データの出力先となるストリームを削除します。ストリームは複数追加可能です。
	 * @param out ストリーム。ストリームないの処理はこのオブジェクトが扱います。
	 */
	public void removeOutput(OutputStream out) {
		if (out == null)
			throw new IllegalArgumentException();
		outputs.remove(out);
	}

	/* (非 Javadoc)
	 * @see jp.drarelor.treeeditor.io.PipedStreamProxy#received(byte)
	 */
	@Override
	synchronized protected void received(byte ch) throws IOException {
		// An IOException from any output skips the remaining outputs for this byte. It then
		// propagates to run, which stops reading the pipe.
		for (OutputStream out: outputs) {
			out.write(ch);
		}
	}

	/* (非 Javadoc)
	 * @see jp.drarelor.treeeditor.io.PipedStreamProxy#showErrorDialog(java.lang.Throwable)
	 */
	@Override
	protected void showErrorDialog(Throwable e) {
		// Errors go to printStackTrace, which is the redirected System.err when this proxy serves
		// standard error.
		e.printStackTrace();
	}
}
