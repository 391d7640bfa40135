/*
 * Keeps binary content in temporary files obtained from a FileManager, indexed by key in a map.
 * save copies a stream into a new temp file under a key that does not clash with stored keys. load
 * opens a stream on a key's file, remove drops one key and releases its file, and dispose releases
 * all files. Every public method is synchronized on the store, so calls on one store run one at a
 * time.
 */
package jp.drarelor.treeeditor;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Iterator;

/**
 * ノードの内容データの他、リッチコンテントデータなどのバイナリデータを保存する機能を調整するインタフェースクラスのデフォルト実装クラスです。<br>
 * 内部で参照するファイルマネージャが管理する、テンポラリファイルに保存します。
 */
public class DefaultDataStore implements DataStore {
	private FileManager fileManager;
	/**
	 * Maps each key to its temp file. Each file here came from fileManager.createTempFile and is
	 * released through fileManager on remove or dispose.
	 */
	private HashMap<String, File> files;

	public DefaultDataStore(FileManager fileManager) {
		this.fileManager = fileManager;

		files = new HashMap<String, File>();
	}

	/* (非 Javadoc)
	 * @see jp.drarelor.treeeditor.DataStore#dispose()
	 */
	public synchronized void dispose() {
		Iterator<String> filenames = files.keySet().iterator();
		while (filenames.hasNext()) {
			String filename = filenames.next();

			File file = files.get(filename);

			fileManager.releaseTempFile(file);
		}

		files.clear();
	}

	/* (非 Javadoc)
	 * @see jp.drarelor.treeeditor.DataStore#load(java.lang.String)
	 */
	public synchronized InputStream load(String filename) throws IOException {
		if (!files.containsKey(filename)) {
			throw new IOException("ファイルが見つかりません: " + filename);
		}

		File file = files.get(filename);

		// The caller must close the returned stream, which is not buffered.
		return new FileInputStream(file);
	}

	public synchronized boolean exists(String filename) {
		if (files.containsKey(filename))	{
			return true;
		}

		return false;
	}

	/* (非 Javadoc)
	 * @see jp.drarelor.treeeditor.DataStore#remove(java.lang.String)
	 */
	public synchronized void remove(String filename) {
		// Unknown keys are ignored.
		if (!files.containsKey(filename)) {
			return;
		}

		File file = files.get(filename);

		files.remove(filename);

		fileManager.releaseTempFile(file);
	}

	/* (非 Javadoc)
	 * @see jp.drarelor.treeeditor.DataStore#save(java.lang.String, java.io.InputStream)
	 */
	public synchronized String save(String defaultName, InputStream in) throws IOException {
		String name = resolveFilename(defaultName);

		if (name == null) {
			throw new IOException("ファイルが作成できません: " + defaultName);
		}

		File file = fileManager.createTempFile();

		OutputStream out = null;
		try {
			out = new FileOutputStream(file);

			BufferedOutputStream bufOut = new BufferedOutputStream(out);
			BufferedInputStream bufIn = new BufferedInputStream(in);

			int ch = -1;

			// Copies byte by byte through buffers until end of stream. The input stream is not
			// closed here, as DataStore leaves that to the caller.
			while ((ch = bufIn.read()) >= 0) {
				bufOut.write(ch);
			}

			bufOut.flush();

			// The key is registered only after the copy completes and is flushed.
			files.put(name, file);

			return name;
		} finally {
			// Closes the file stream that bufOut wraps. bufOut was flushed above.
			TreeNodeDataManager.close(out);
			out = null;
		}
	}

	/**
	 * このデータが格納される未使用のキーを作成します。<br>
	 * 既に使用されている場合、拡張子の前に連番を付加します。
	 *
	 * @param defaultName キーのベースとなるID文字列
	 *
	 * @return 未使用のキー文字列。作成できない場合、null
	 */
	private String resolveFilename(String defaultName) {
		if (!files.containsKey(defaultName)) {
			return defaultName;
		}

		String prefix = defaultName;
		String suffix = "";
		int pos = defaultName.lastIndexOf('.');
		// pos > 0 keeps a leading dot in the prefix: ".txt" becomes ".txt_0", while "a.png"
		// becomes "a_0.png", then "a_1.png" and so on.
		if (pos > 0) {
			prefix = defaultName.substring(0, pos);
			suffix = defaultName.substring(pos);
		}

		// Suffixes 0 through 9999 are tried. If every one is taken, the null result makes save
		// throw IOException.
		for (int i = 0; i < 10000; i++) {
			String name = prefix + "_" + i + suffix;

			if (!files.containsKey(name)) {
				return name;
			}
		}

		return null;
	}
}
