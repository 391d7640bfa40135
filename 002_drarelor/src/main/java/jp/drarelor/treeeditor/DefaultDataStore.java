/*
 * Holds stored files as temporary files obtained from FileManager, keyed by name in an in-memory
 * map. save copies a stream into a new temporary file under a name that does not clash with
 * existing keys, and load opens a stream on the file mapped to a name. remove and dispose give the
 * temporary files back through FileManager's releaseTempFile. Each method that reads or changes
 * the map is synchronized on the instance; thumbnail creation is passed to FileManager after null
 * checks.
 */
package jp.drarelor.treeeditor;

import java.awt.Dimension;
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

public class DefaultDataStore implements DataStore {
	private FileManager fileManager;
	/**
	 * Maps each stored name to its temporary file; only names in this map can be loaded, and the
	 * map is emptied on dispose.
	 */
	private HashMap<String, File> files;

	public DefaultDataStore(final FileManager fileManager) {
		this.fileManager = fileManager;
		files = new HashMap<String, File>();
	}

	@Override
	public InputStream createThumbnail(
		final String filename,
		final InputStream in,
		final Dimension size)
			throws IOException {
		
		if (
			filename == null || in == null || size == null) {
			throw new IllegalArgumentException();
		}
		
		return fileManager.createThumbnail(filename, in, size);
	}

	/**
	 * After dispose every temporary file has been released and the map is empty, so any later load
	 * throws IOException.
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

	public synchronized InputStream load(final String filename)
		throws IOException {

		// An unknown name is reported as IOException rather than null; the caller must close the
		// returned stream.
		if (!files.containsKey(filename)) {
			throw new IOException("ファイルが見つかりません: " + filename);
		}

		File file = files.get(filename);

		return new FileInputStream(file);
	}
	
	public synchronized boolean exists(final String filename) {
		if (files.containsKey(filename)) {
			return true;
		}
		
		return false;
	}

	/**
	 * Removing an unknown name does nothing.
	 */
	public synchronized void remove(final String filename) {
		if (!files.containsKey(filename)) {
			return;
		}

		File file = files.get(filename);
		files.remove(filename);

		fileManager.releaseTempFile(file);
	}

	public synchronized String save(
		final String from,
		final InputStream in)
			throws IOException {

		// Passing null as from gives a null name, so save throws IOException before creating a
		// temporary file.
		String name = resolveFilename(from);

		if (name == null) {
			throw new IOException("ファイルが作成できません: " + from);
		}

		File file = fileManager.createTempFile();

		OutputStream out = null;

		try {
			out = new FileOutputStream(file);
			BufferedOutputStream bufOut = new BufferedOutputStream(out);
			BufferedInputStream bufIn = new BufferedInputStream(in);

			int ch = -1;
			while ((ch = bufIn.read()) >= 0) {
				bufOut.write(ch);
			}

			bufOut.flush();

			// The name is mapped only after the whole copy and flush succeed, so a copy that
			// throws leaves no entry for the name.
			files.put(name, file);
		} finally {
			// Only the output stream is closed here; the input stream stays the caller's to close.
			TreeNodeDataManager.close(out);
			out = null;
		}

		return name;
	}

	/**
	 * Example: if "photo.png" is taken, this tries "photo_0.png", "photo_1.png" and so on. A name
	 * with no dot, or a dot only at position 0 such as ".cfg", gets the suffix at the end, giving
	 * ".cfg_0". Once "_0" to "_9999" are all taken, it returns null and save fails.
	 */
	private String resolveFilename(final String defaultName) {
		if (!files.containsKey(defaultName)) {
			return defaultName;
		}

		int pos = defaultName.lastIndexOf(".");

		String prefix = defaultName;
		String suffix = "";
		if (pos > 0) {
			prefix = defaultName.substring(0, pos);
			suffix = defaultName.substring(pos);
		}

		for (int i = 0; i < 10000; i++) {
			String name = prefix + "_" + i + suffix;

			if (!files.containsKey(name)) {
				return name;
			}
		}

		return null;
	}
}
