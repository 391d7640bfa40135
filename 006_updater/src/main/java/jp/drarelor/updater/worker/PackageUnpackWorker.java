/*
 * Extracts a ZIP archive into a destination directory on a background worker, optionally
 * relocating entries under a slash-separated path prefix. The constructor splits the prefix at
 * every element boundary, and complementPrefix uses those splits to choose each entry's target
 * name. unZip makes one pass to count entries and sum their sizes, then a second pass that
 * extracts, publishes UnpackProgress and pauses half a second per entry. Directory timestamps are
 * applied only after every entry is written.
 */
package jp.drarelor.updater.worker;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.swing.SwingWorker;

public class PackageUnpackWorker extends SwingWorker<Boolean, UnpackProgress> {

	private File archiveFile;

	private File destDir;

	private PathPrefix[] prefixes;

	private String pathPrefix;

	/**
	 * Directory times are held back here because files written into a directory later would change
	 * its modification time.
	 */
	private List<LastModified> lastModifiedList;

	private static class LastModified {

		public File file;

		public long time;

		public LastModified(File file, long time) {
			this.file = file;
			this.time = time;
		}
	}

	private static class PathPrefix {

		public String leftPrefix;

		public String rightPrefix;
	}

	/**
	 * With a null prefix, prefixes stays empty and entry names pass through unchanged. Otherwise
	 * one leading and one trailing slash are stripped. For "a/b/c" this builds the left/right
	 * pairs ("", "a/b/c/"), ("a/", "b/c/"), ("a/b/", "c/") and ("a/b/c/", "").
	 */
	public PackageUnpackWorker(File archiveFile, File destDir, String pathPrefix) {
		prefixes = new PathPrefix[0];this.pathPrefix = null;
		lastModifiedList = new ArrayList<>();
		this.archiveFile = archiveFile;
		this.destDir = destDir;

		if (pathPrefix == null) {
			return;
		}

		if (pathPrefix.startsWith("/")) {
			pathPrefix = pathPrefix.substring(1);
		}

		if (pathPrefix.endsWith("/")) {
			pathPrefix = pathPrefix.substring(0, pathPrefix.length() - 1);
		}
		this.pathPrefix = pathPrefix;

		String[] pathElements = pathPrefix.split("/");
		PathPrefix[] prefixes = new PathPrefix[pathElements.length + 1];

		for (int index = 0; index < pathElements.length + 1; index++) {
			StringBuilder left = new StringBuilder();
			StringBuilder right = new StringBuilder();

			for (int i = 0; i < index; i++) {
				left.append("/").append(pathElements[i]);
			}
			left.append("/");

			for (int i = index; i < pathElements.length; i++) {
				right.append("/").append(pathElements[i]);
			}
			right.append("/");

			PathPrefix prefix = new PathPrefix();
			prefix.leftPrefix = left.toString();
			prefix.rightPrefix = right.toString();

			if (prefix.leftPrefix.length() > 0) {
				prefix.leftPrefix = prefix.leftPrefix.substring(1);
			}
			if (prefix.rightPrefix.length() > 0) {
				prefix.rightPrefix = prefix.rightPrefix.substring(1);
			}
			prefixes[index] = prefix;
		}
		this.prefixes = prefixes;
	}

	@Override
	protected Boolean doInBackground() throws Exception {
		unZip(archiveFile);
		return true;
	}

	private void unZip(File archiveFile) throws IOException {
		ZipFile zipFile = null;

		try {
			zipFile = new ZipFile(archiveFile);
			Enumeration entries = zipFile.entries();

			// アーカイブに収録されているエントリ数
			int entryCount = zipFile.size();

			// 解凍対象バイト数を求める
			long totalSize = 0;

			while (entries.hasMoreElements()) {
				ZipEntry entry = (ZipEntry) entries.nextElement();
				totalSize += entry.getSize();
			}

			// 解凍開始
			publish(new UnpackProgress(null, 0, entryCount, 0, totalSize));

			long unzippedSize = 0;
			entries = zipFile.entries();
			int count = 0;

			// Cancellation is checked only between entries, so the current entry finishes first.
			// Directories already created still get their timestamps.
			while (entries.hasMoreElements() && !isCancelled()) {
				ZipEntry entry = (ZipEntry) entries.nextElement();
				InputStream in = null;

				try {
					in = zipFile.getInputStream(entry);
					unZipEntry(in, entry, count, entryCount, unzippedSize,
							totalSize);
					unzippedSize += entry.getSize();
					count++;
					publish(new UnpackProgress(entry.getName(), count,
							entryCount, unzippedSize, totalSize));
					// The percentage is finished-entry bytes over the first-pass total; for
					// example, 50 of 200 bytes gives 25.
					setProgress((int) (unzippedSize * 100.0 / totalSize));
					// 0.5秒sleep
					try {
						Thread.sleep(500);
					} catch (InterruptedException e) {
						// ignore
					}
				} finally {
					if (in != null) {
						in.close();
					}
				}
			}

			for (LastModified lastModified : lastModifiedList) {
				lastModified.file.setLastModified(lastModified.time);
			}
		} finally {
			if (zipFile != null) {
				zipFile.close();
			}
		}
	}

	/**
	 * unzippedSize is a local copy, so the per-chunk progress here leaves the caller's total
	 * alone. The caller adds the entry size only after this returns.
	 */
	private void unZipEntry(InputStream is, ZipEntry entry, int count,
			int entryCount, long unzippedSize, long totalSize)
					throws IOException {
		String name = complementPrefix(entry);
		final File destFile = new File(destDir, name);

		// 展開先ディレクトリの外への書き込みを防ぐ
		String destPath = destFile.getCanonicalPath();
		String basePath = destDir.getCanonicalPath();
		// The separator suffix stops a sibling such as "/out2" from passing for the destination
		// "/out". An entry such as "../x" fails here, and the IOException aborts the whole
		// extraction.
		if (!destPath.equals(basePath)
				&& !destPath.startsWith(basePath + File.separator)) {
			throw new IOException("Invalid entry: " + entry.getName());
		}

		if (entry.isDirectory()) {
			if (!destFile.exists()) {
				destFile.mkdirs();
			}

			long time = entry.getTime();
			if (time >= 0) {
				lastModifiedList.add(new LastModified(destFile, time));
			}
			return;
		}

		File dir = destFile.getParentFile();

		if (!dir.exists()) {
			dir.mkdirs();
		}

		int readSize = 0;
		final byte[] buf = new byte[8192];
		FileOutputStream fos = null;
		BufferedOutputStream bos = null;
		BufferedInputStream bis = null;

		try {
			bis = new BufferedInputStream(is);
			fos = new FileOutputStream(destFile);
			bos = new BufferedOutputStream(fos);

			while ((readSize = bis.read(buf)) > 0) {
				bos.write(buf, 0, readSize);
				unzippedSize += readSize;
				publish(new UnpackProgress(entry.getName(), count, entryCount,
						unzippedSize, totalSize));
			}
			bos.flush();
		} finally {
			if (bos != null) {
				try {
					bos.flush();
					bos.close();
				} catch (IOException e) {
					// ignore
				}
			} else if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					// ignore
				}
			}

			destFile.setLastModified(entry.getTime());
		}
	}

	/**
	 * With prefix "a/b/c", a directory takes the first left prefix that makes it start with the
	 * prefix or equal a left prefix: "a/" stays, "c/" becomes "a/b/c/" and "d/" becomes
	 * "a/b/c/d/". A file takes the first right prefix it starts with: "c/x" becomes "a/b/c/x", "x"
	 * matches the empty right part and becomes "a/b/c/x", and "a/b/c/x" stays.
	 */
	private String complementPrefix(ZipEntry entry) {
		String name = entry.getName();

		if (entry.isDirectory()) {
			for (PathPrefix prefix : prefixes) {
				String dirname = prefix.leftPrefix + name;

				if (dirname.startsWith("/")) {
					dirname = dirname.substring(1);
				}

				if (!dirname.endsWith("/")) {
					dirname += "/";
				}

				if (dirname.startsWith(pathPrefix)
						|| isDirNameStartsWithPrefix(dirname)) {
					name = dirname;
					break;
				}
			}
		} else {
			for (PathPrefix prefix : prefixes) {
				if (name.startsWith(prefix.rightPrefix)) {
					if (prefix.leftPrefix.length() > 0) {
						name = prefix.leftPrefix + name;
					}
					break;
				}
			}
		}

		return name;
	}

	/**
	 * Matches names equal to one of the prefix's own leading directories, such as "a/" or "a/b/".
	 */
	private boolean isDirNameStartsWithPrefix(String name) {
		for (PathPrefix prefix : prefixes) {
			if (name.equals(prefix.leftPrefix)) {
				return true;
			}
		}
		return false;
	}
}
