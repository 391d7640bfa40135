/*
 * Turns a file into a PNG thumbnail stream by asking the native shwin32 library for a shell image,
 * and draws a placeholder when that fails. The public createThumbnail methods call the private
 * createThumbnailImage overloads. Those construct an SHExtractImage, which loads the library, and
 * call extract. extract hands an ImageReceiver to the native getImage and returns the image that
 * was set through setData. If anything on that path throws, a 100 by 100 white image with a page
 * icon and a text label is drawn instead, and the page icon is read once from the class path and
 * cached in a static field.
 */
package jp.drarelor.treeeditor.attachment.win32;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.imageio.ImageIO;

import jp.drarelor.treeeditor.TreeNodeDataManager;
import jp.drarelor.treeeditor.attachment.AttachedContent;

public class SHExtractImage {

	/**
	 * Page icon used by both placeholder drawings; it is loaded on first use by getPageWhiteImage
	 * and kept for the life of the class.
	 */
	private static BufferedImage pageWhiteImage = null;

	/**
	 * 埋め込み用のファイルよりサムネイルイメージを生成します。
	 */
	public static InputStream createThumbnail(File file, Dimension size) throws IOException {
		if (file == null || size == null) throw new IllegalArgumentException();
		// The image is encoded as PNG into memory, and the caller gets a stream over those bytes,
		// so no file or native handle stays open after return.
		BufferedImage image = createThumbnailImage(file, size);
		ByteArrayOutputStream bout = new ByteArrayOutputStream();
		ImageIO.write(image, "png", bout);
		return new ByteArrayInputStream(bout.toByteArray());
	}

	/**
	 * 埋め込み用のファイルよりサムネイルイメージを生成します。
	 */
	public static InputStream createThumbnail(String filename, InputStream in, Dimension size) throws IOException {
		if (filename == null || in == null || size == null) throw new IllegalArgumentException();
		// Same PNG-in-memory encoding as the File overload; the input stream is consumed here by
		// createThumbnailImage.
		BufferedImage image = createThumbnailImage(filename, in, size);
		ByteArrayOutputStream bout = new ByteArrayOutputStream();
		ImageIO.write(image, "png", bout);
		return new ByteArrayInputStream(bout.toByteArray());
	}

	/**
	 * ダミーのイメージを生成します。
	 * @param filename ファイル名。
	 * @param size サイズ。
	 * @return 生成されたイメージ を返します。
	 * @throws IOException 入出力に失敗した場合。
	 */
	public static BufferedImage createDummyImage(String filename, Dimension size) throws IOException {
		if (filename == null || size == null) throw new IllegalArgumentException();
		// Lays out a file-name label at the bottom and a square page icon above it. Example for
		// 100 by 100 with a font height of 24: the text box top is 100-16-24=60 and the icon side
		// is 100-32-24=44, placed at x=50-22=28, y=16.
		BufferedImage image = new BufferedImage(size.width, size.height, BufferedImage.TYPE_3BYTE_BGR);
		// Graphics.
		Graphics2D g = image.createGraphics();
		g.setColor(Color.white);
		g.fillRect(0, 0, size.width, size.height);
		// Filename.
		g.setFont(new Font(null, Font.BOLD, 20));
		g.setColor(Color.black);
		FontMetrics fm = g.getFontMetrics();
		int tw = fm.stringWidth(filename);
		int th = fm.getHeight();
		final int MARGIN = 16;
		Rectangle trc = new Rectangle(size.width / 2 - tw / 2, size.height - MARGIN - th, tw, th);
		// drawString takes a baseline, so passing the bottom of the text box (60+24=84 in the
		// example) keeps the label inside the box's bottom edge.
		g.drawString(filename, trc.x, trc.y + trc.height);
		// Icon.
		int iconSz = size.height - (MARGIN * 2) - th;
		trc = new Rectangle(size.width / 2 - iconSz / 2, MARGIN, iconSz, iconSz);
		BufferedImage pageImage = getPageWhiteImage();
		// Scales the whole icon, whatever its pixel size, into the iconSz square computed above.
		g.drawImage(pageImage, trc.x, trc.y, trc.x + trc.width, trc.y + trc.height,
				0, 0, pageImage.getWidth(), pageImage.getHeight(), null);
		g.dispose();
		g = null;
		return image;
	}

	/**
	 * エラーをプリントします。
	 * @param t 例外。
	 */
	public static void printError(Throwable t) {
		if (t == null) throw new IllegalArgumentException();
		// UnsatisfiedLinkError comes from System.loadLibrary in the constructor, so a missing
		// native library gets a one-line message instead of a stack trace.
		if (t instanceof UnsatisfiedLinkError) {
			System.err.println("Failed to load ShellWin32 library: " + t.getMessage());
		} else {
			t.printStackTrace();
		}
	}

	/**
	 * 埋め込み用のファイルよりサムネイルイメージを生成します。
	 */
	private static BufferedImage createThumbnailImage(File file, Dimension size) throws IOException {
		if (file == null || size == null) throw new IllegalArgumentException();
		File tempFile = null;
		try {
			// SHExtractImageのコンストラクタでDLLはロードされる。
			// よってUnsatisfiedLinkErrorはここで飛ぶ。
			SHExtractImage image = new SHExtractImage();
			return image.extract(file.getCanonicalPath(), size);
		} catch (Throwable t) {
			t.printStackTrace();
			// The fallback ignores the requested size and is always 100 by 100, labelled with the
			// file's name.
			return createDummyImage(file.getName(), new Dimension(100, 100));
		} finally {
			// 埋め込みファイル用のテンポラリファイル削除。
			if (tempFile != null) {
				tempFile.delete();
				tempFile = null;
			}
		}
	}

	/**
	 * 埋め込み用のファイルよりサムネイルイメージを生成します。
	 */
	private static BufferedImage createThumbnailImage(String filename, InputStream in, Dimension size) throws IOException {
		if (filename == null || in == null || size == null) throw new IllegalArgumentException();
		// 埋め込みファイルのファイル名の取得。
		int pos = filename.lastIndexOf('.');
		String ext = null;
		if (pos >= 0) ext = filename.substring(pos + 1);
		File tempFile = null;
		// サムネイルイメージを取得する。
		try {
			// The temp copy keeps the original extension as its suffix, and deleteOnExit removes
			// it at JVM exit if the delete in the finally block does not.
			tempFile = File.createTempFile("shextract", "." + ext);
			tempFile.deleteOnExit();
			OutputStream out = null;
			try {
				out = new FileOutputStream(tempFile);
				// The stream is copied and the output closed before extract runs, so the native
				// side reads a complete file.
				TreeNodeDataManager.copy(in, out);
				out.flush();
			} finally {
				TreeNodeDataManager.close(out);
				out = null;
			}
			// SHExtractImageのコンストラクタでDLLはロードされる。
			// よってUnsatisfiedLinkErrorはここで飛ぶ。
			SHExtractImage image = new SHExtractImage();
			return image.extract(tempFile.getCanonicalPath(), size);
		} catch (Throwable t) {
			// From here on, the placeholder matches createDummyImage's layout at a fixed 100 by
			// 100, but the label is the extension rather than the name.
			printError(t);
			// ダミーイメージ生成。
			Dimension size0 = new Dimension(100, 100);
			BufferedImage image = new BufferedImage(size0.width, size0.height, BufferedImage.TYPE_3BYTE_BGR);
			Graphics2D g = image.createGraphics();
			g.setColor(Color.white);
			g.fillRect(0, 0, size0.width, size0.height);
			// 拡張子テキスト。
			g.setFont(new Font(null, Font.BOLD, 20));
			g.setColor(Color.black);
			FontMetrics fm = g.getFontMetrics();
			// With no extension, a fixed placeholder label is drawn instead of the missing
			// extension.
			if (ext == null) ext = "(拡張子不明)";
			int tw = fm.stringWidth(ext);
			int th = fm.getHeight();
			final int MARGIN = 16;
			Rectangle trc = new Rectangle(size0.width / 2 - tw / 2, size0.height - MARGIN - th, tw, th);
			g.drawString(ext, trc.x, trc.y + trc.height);
			// アイコン。
			int iconSz = size0.height - (MARGIN * 2) - th;
			trc = new Rectangle(size0.width / 2 - iconSz / 2, MARGIN, iconSz, iconSz);
			BufferedImage pageImage = getPageWhiteImage();
			g.drawImage(pageImage, trc.x, trc.y, trc.x + trc.width, trc.y + trc.height,
					0, 0, pageImage.getWidth(), pageImage.getHeight(), null);
			g.dispose();
			g = null;
			return image;
		} finally {
			// 埋め込みファイル用のテンポラリファイル削除。
			if (tempFile != null) {
				// Deleting here runs on success and on failure, after extract has finished with
				// the path.
				tempFile.delete();
				tempFile = null;
			}
		}
	}

	/**
	 * ページアイコンを取得します。
	 *
	 * @return ページアイコン を返します。
	 * @throws IOException 入出力に失敗した場合。
	 */
	private static BufferedImage getPageWhiteImage() throws IOException {
		// 読み込んだアイコンはキャッシュしておく。
		if (pageWhiteImage != null) {
			return pageWhiteImage;
		}
		InputStream in = null;
		try {
			in = AttachedContent.class.getClassLoader().
				getResourceAsStream("jp/drarelor/tarp/desktop/icons/page_white.png");
			// ImageIO.read returns null when no registered reader accepts the data, which is
			// turned into an IOException so callers never get a null icon.
			pageWhiteImage = ImageIO.read(new BufferedInputStream(in));
			if (pageWhiteImage == null) {
				throw new IOException();
			}
			return pageWhiteImage;
		} finally {
			TreeNodeDataManager.close(in);
			in = null;
		}
	}

	/**
	 * SHExtractImage の新しいインスタンスを構築します。
	 */
	public SHExtractImage() {
		// System.loadLibrary ignores repeat calls for a library already loaded, so building one
		// instance per thumbnail reloads nothing.
		System.loadLibrary("shwin32");
	}

	/**
	 * イメージを取得します。
	 * @param path ファイル名。
	 * @param size イメージのサイズ。
	 * @return イメージを返します。
	 * @throws IOException 入出力に失敗した場合。
	 */
	public BufferedImage extract(String path, Dimension size) throws IOException {
		if (path == null || size == null) throw new IllegalArgumentException();
		ImageReceiver recv = new ImageReceiver();
		// The native call reports failure by returning a message; a null return means success, and
		// the image arrives through recv.
		String errMsg = getImage(path, size.width, size.height, recv);
		if (errMsg != null) {
			throw new IOException(errMsg);
		}
		// If the native side never called setData, getImage throws IllegalStateException rather
		// than returning null.
		return recv.getImage();
	}

	/**
	 * Returns null on success or an error message, and is given the receiver that the image is
	 * delivered through.
	 */
	private native String getImage(String path, int width, int height, ImageReceiver receiver);

	/**
	 * Inner (non-static) class, so each receiver belongs to an SHExtractImage instance; it holds
	 * at most one image, replaced on each setData.
	 */
	public class ImageReceiver {

		private BufferedImage image;

		public ImageReceiver() {
			super();
			image = null;
		}

		public void setData(int width, int height, int[] data) {
			if (data == null || width <= 0 || height <= 0) throw new IllegalArgumentException();
			image = new BufferedImage(width, height, BufferedImage.TYPE_3BYTE_BGR);
			// data is read row by row with a scan width of width, so it must hold at least
			// width*height packed RGB ints; TYPE_3BYTE_BGR discards any alpha.
			image.setRGB(0, 0, width, height, data, 0, width);
		}

		public BufferedImage getImage() {
			if (image == null) throw new IllegalStateException();
			return image;
		}

	}

}
