/*
 * Byte pipe between a writing thread and a reading thread, built on one bounded queue shared by
 * its two stream views. Writes put each byte on the queue and block while it is full; reads take
 * one byte and block while it is empty. Closing the input side marks it at end and interrupts a
 * reader blocked in take, which then returns -1.
 */
package jp.drarelor.treeeditor.io;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;

/**
 * シンプルな単方向パイプです。
 * 書き込み側と読み込み側でスレッドが異なる場合、排他制御を行い、読み込み側のブロッキングを実現します。
 */
public class SimplePipe {

	/**
	 * Holds at most 1000000 bytes; past that, write waits for the reader.
	 */
	private BlockingQueue<Byte> queue = new ArrayBlockingQueue<Byte>(1000000);
	private InputStreamImpl in = new InputStreamImpl();
	private OutputStreamImpl out = new OutputStreamImpl();
	
	/**
	 * 読み込み側のストリームを返します。
	 * @return ストリーム
	 */
	public InputStream getIn() {
		return in;
	}
	
	/**
	 * 書き込み側のストリームを返します。
	 * @return ストリーム
	 */
	public OutputStream getOut() {
		return out;
	}

	/**
	 * 読み込み側となるクラスです。
	 */
	private class InputStreamImpl extends InputStream {
		private boolean eof = false;
		private Thread callerThread = null;
		
		/* (非 Javadoc)
		 * @see java.io.InputStream#close()
		 */
		@Override
		public void close() throws IOException {
			super.close();
			// 読み込み停止フラグの設定
			eof = true;
			// 他スレッドでのブロッキングを中断させる
			synchronized (this) {
				if (callerThread != null)
					callerThread.interrupt();
			}
		}
		
		/* (非 Javadoc)
		 * @see java.io.InputStream#read()
		 */
		@Override
		public int read() throws IOException {
			if (eof)
				return -1;
			// 呼び出したスレッドを退避(close処理用)
			synchronized (this) {
				callerThread = Thread.currentThread();
			}
			// Masking maps a stored byte such as -1 to 255, keeping -1 free to mean end of stream.
			try {
				// 0～255の範囲で返す
				return queue.take() & 0xFF;
			} catch (InterruptedException e) {
				// read中断はイベントに関係なくEOFとして扱う
				eof = true;
				// Once eof is set, later reads return -1 even if bytes are still queued.
				return -1;
			} finally {
				// スレッド退避解除
				synchronized (this) {
					callerThread = null;
				}
			}
		}
	}

	/**
	 * 書き込み側となるクラスです。
	 */
	private class OutputStreamImpl extends OutputStream {
		/* (非 Javadoc)
		 * @see java.io.OutputStream#write(int)
		 */
		@Override
		public void write(int b) throws IOException {
			try {
				queue.put((byte) b);
			} catch (InterruptedException e) {
				throw new IOException(e);
			}
		}
	}
}
