/*
 * Node content for an attached file: the file's bytes and a PNG thumbnail are each saved in a
 * DataStore, and the object keeps the returned keys with the original filename and an update time.
 * The thumbnail comes from SHExtractImage run on a temporary copy of the file; if that fails, a
 * 100x100 image with the extension text under a page icon is drawn instead. copyContent and
 * importContent rebuild the content in another store from the stored bytes, and dispose removes
 * both keys from a store.
 */
package jp.drarelor.treeeditor.attachment;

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

import jp.drarelor.treeeditor.AbstractRichContent;
import jp.drarelor.treeeditor.DataStore;
import jp.drarelor.treeeditor.RichContent;
import jp.drarelor.treeeditor.RichContentFactory;
import jp.drarelor.treeeditor.TreeNode;
import jp.drarelor.treeeditor.TreeNodeDataManager;
import jp.drarelor.treeeditor.attachment.win32.SHExtractImage;

public class AttachedContent extends AbstractRichContent {

	/** serialVersionUID */
	private static final long serialVersionUID = 1L;

	/** 標準のサムネールサイズ */
	private static final Dimension	DEFAULT_THUMBNAIL_SIZE = new Dimension(200, 200);

	
	/** ページホワイト画像 */
	private static BufferedImage pageWhiteImage = null;
	
	
	/**
	 * ページホワイトイメージを取得する。
	 * @return ページホワイト画像
	 * @throws IOException
	 */
	public static BufferedImage getPageWhiteImage() throws IOException {
		// The icon is read once and cached in a static field; later calls return the same image
		// without touching the resource.
		if (pageWhiteImage != null) {
			return pageWhiteImage;
		}
		
		InputStream in = null;
		try {
			in = AttachedContent.class.getClassLoader().getResourceAsStream("jp/drarelor/tarp/desktop/icons/page_white.png");
			pageWhiteImage = ImageIO.read(new BufferedInputStream(in));
			// ImageIO.read returns null when no reader recognises the data, and that case is
			// turned into an IOException.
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
	 * サムネイルの画像として保存する。
	 * pngフォーマット
	 * @param filename ファイル名
	 * @param in サムネイル元データ
	 * @return サムネイルのデータ
	 * @throws IOException 画像の読み込みに失敗した場合
	 */
	public static InputStream createThumbnail(String filename, InputStream in) throws IOException {
		if ((filename == null) || (in == null)) {
			throw new IllegalArgumentException();
		}
		
		BufferedImage image = createThumbnailImage(filename, in);
		ByteArrayOutputStream bout = new ByteArrayOutputStream();
		// Encodes as PNG in memory and returns a stream over those bytes, so nothing on disk has
		// to be cleaned up by the caller.
		ImageIO.write(image, "png", bout);
		
		return new ByteArrayInputStream(bout.toByteArray());
	}


	/**
	 * SHExtractImageを使ってサムネイルを生成する。
	 * @param filename ファイル名(拡張子を含む)
	 * @param in サムネイル元データ
	 * @return 生成された画像
	 * @throws IOException
	 */
	private static BufferedImage createThumbnailImage(String filename, InputStream in) 
			throws IOException {
		
		if ((filename == null) || (in == null)) {
			throw new IllegalArgumentException();
		}
		
		// The extension is the text after the last dot, e.g. "report.pdf" gives "pdf"; a name with
		// no dot leaves ext null, and the fallback image then shows the unknown-extension text.
		int pos = filename.lastIndexOf('.');
		String ext = null;
		if (pos >= 0) {
			ext = filename.substring(pos + 1);
		}
		
		File tempFile = null;
		try {
			Dimension size = DEFAULT_THUMBNAIL_SIZE;
			
			// The temporary copy carries the original extension in its name; deleteOnExit covers
			// the case where the delete in the outer finally does not succeed.
			tempFile = File.createTempFile("shextract", "." + ext);
			tempFile.deleteOnExit();
			
			OutputStream out = null;
			try {
				out = new FileOutputStream(tempFile);
				TreeNodeDataManager.copy(in, out);
				out.flush();
			} finally {
				TreeNodeDataManager.close(out);
				out = null;
			}
			
			SHExtractImage image = new SHExtractImage();
			return image.extract(tempFile.getCanonicalPath(), size);
		} catch (Throwable t) {
			t.printStackTrace();
			
			// テキストの画像を作る
			Dimension size = new Dimension(100, 100);
			BufferedImage image = new BufferedImage(size.width, size.height, 
					BufferedImage.TYPE_3BYTE_BGR);
			Graphics2D g = image.createGraphics();
			try {
				g.setColor(Color.white);
				g.fillRect(0, 0, size.width, size.height);
			
				g.setFont(new Font(null, Font.BOLD, 20));
				g.setColor(Color.black);
				FontMetrics fm = g.getFontMetrics();
				
				if (ext == null) {
					ext = "(拡張子不明)";
				}
				
				// The text is centred horizontally and its baseline lands at 100 - 16 = 84 pixels
				// from the top, because the box starts at 84 - th and drawString adds th back.
				int tw = fm.stringWidth(ext);
				int th = fm.getHeight();
				final int MARGIN = 16;
				Rectangle trc = new Rectangle(
						size.width / 2 - tw / 2, size.height - MARGIN - th, tw, th);
				g.drawString(ext, trc.x, trc.y + trc.height);
				
				// page_white アイコンを縮小してテキストの上に描く
				int iconSz = size.height - MARGIN * 2 - th;
				Rectangle trc2 = new Rectangle(
						size.width / 2 - iconSz / 2, MARGIN, iconSz, iconSz);
				BufferedImage pageImage = getPageWhiteImage();
				// The whole icon is scaled into the square, whatever its own size.
				g.drawImage(pageImage, trc2.x, trc2.y, 
						trc2.x + trc2.width, trc2.y + trc2.height,
						0, 0, pageImage.getWidth(), pageImage.getHeight(), null);
				return image;
			} finally {
				g.dispose();
				g = null;
			}
		} finally {
			// The temporary copy is deleted on both paths, after extract has returned or the
			// placeholder has been drawn.
			if (tempFile != null) {
				tempFile.delete();
				tempFile = null;
			}
		}
	}

	
	/** 内容データ */
	private String dataContent;
	
	/** ファイル名 */
	private String filename;
	
	/** サムネイルデータ */
	private String dataThumbnail = null;
	
	/** 更新日 */
	private long updateTime;


	/**
	 * Starts with no stored data, a null filename and the current time as update time.
	 */
	public AttachedContent() {
		super();
		this.dataContent = null;
		this.filename = null;
		this.updateTime = System.currentTimeMillis();
	}


	/**
	 * The content is saved under the filename and the thumbnail under "." + filename +
	 * ".thumbnail.png"; the fields keep the keys save returns. thumbIn needs its own stream,
	 * because contentIn has already been read by the first save.
	 */
	public AttachedContent(DataStore dataStore, String filename, long updateTime, 
			InputStream contentIn, InputStream thumbIn) throws IOException {
		this();
		this.updateTime = updateTime;
		this.dataContent = dataStore.save(filename, contentIn);
		
		this.dataThumbnail = dataStore.save("." + filename + ".thumbnail.png", 
				createThumbnail(filename, thumbIn));
		this.filename = filename;
	}
	
	
	// ========================================================================
	// AbstractRichContentの実装
	
	public RichContent copyContent(DataStore sourceStore, DataStore destStore) throws IOException {
		if ((sourceStore == null) || (destStore == null)) {
			throw new IllegalArgumentException();
		}
		
		InputStream contentIn = null;
		InputStream thumbIn = null;
		try {
			AttachedContent content = null;
			// Content with no filename or no data key is copied as an empty instance.
			if ((filename != null) && (dataContent != null)) {
				contentIn = sourceStore.load(dataContent);
				// The thumbnail is generated again from a second load of the content data, not
				// copied from the stored thumbnail.
				thumbIn = sourceStore.load(dataContent);
				content = new AttachedContent(destStore, filename, updateTime, contentIn, thumbIn);
			} else {
				content = new AttachedContent();
			}
			return content;
		} catch (IOException e) {
			// IOExceptions from loading or saving reach callers wrapped in RuntimeException.
			throw new RuntimeException(e);
		} finally {
			TreeNodeDataManager.close(contentIn);
			contentIn = null;
			TreeNodeDataManager.close(thumbIn);
			thumbIn = null;
		}
	}


	public void dispose(DataStore dataStore) {
		// Nothing is removed unless both keys are set.
		if ((dataContent == null) || (dataThumbnail == null)) {
			return;
		}
		
		dataStore.remove(dataContent);
		dataContent = null;
		
		dataStore.remove(dataThumbnail);
		dataThumbnail = null;
	}
	
	
	public RichContent importContent(TreeNode context, 
										DataStore sourceStore, DataStore destStore) throws IOException {
		// Unlike copyContent, creation goes through the factory the node registers for this class.
		// It is given the data key, the content stream and a second content stream for the
		// thumbnail, and filename and update time are copied afterwards.
		RichContentFactory factory = context.getRichContentFactory(AttachedContent.class);
		InputStream contentIn = null;
		InputStream thumbIn = null;
		try {
			contentIn = sourceStore.load(dataContent);
			thumbIn = sourceStore.load(dataContent);
			RichContent content = factory.create(destStore, new Object[] {
				dataContent, contentIn, thumbIn
			});
			// The factory result has to be an AttachedContent, or the import fails with
			// IllegalStateException.
			if (!(content instanceof AttachedContent)) {
				throw new IllegalStateException();
			}
			AttachedContent imageContent = (AttachedContent) content;
			
			imageContent.setFilename(this.filename);
			imageContent.setUpdateTime(this.updateTime);

			return imageContent;
		} finally {
			TreeNodeDataManager.close(contentIn);
			contentIn = null;
			TreeNodeDataManager.close(thumbIn);
			thumbIn = null;
		}
	}
	
	
	/**
	 * コンテントの入力ストリームを取得する。
	 * @param dataStore データストア
	 * @throws IOException
	 */
	public InputStream getContentInputStream(DataStore dataStore) throws IOException {
		if (dataContent == null) {
			return null;
		}
		return dataStore.load(dataContent);
	}
	
	
	/**
	 * コンテントのサムネール入力ストリームを取得する。
	 * @param dataStore データストア
	 * @throws IOException
	 */
	public InputStream getThumbnailInputStream(DataStore dataStore) throws IOException {
		if (dataThumbnail == null) {
			return null;
		}
		return dataStore.load(dataThumbnail);
	}

	
	/**
	 * ファイル名を取得する。
	 * @return ファイル名
	 */
	public String getFilename() {
		return filename;
	}


	/**
	 * ファイル名を設定する。
	 * @param filename ファイル名
	 */
	public void setFilename(String filename) {
		// Only a real change updates the field and calls notifyChanged; the data key and update
		// time setters below never notify.
		if (isNoChange(this.filename, filename)) {
			return;
		}
		this.filename = filename;
		notifyChanged();
	}


	/**
	 * データファイル名を取得する。
	 */
	public String getDataContent() {
		return dataContent;
	}


	/**
	 * データファイル名を設定する。
	 */
	public void setDataContent(String dataContent) {
		this.dataContent = dataContent;
	}


	/**
	 * サムネイルのデータファイル名を取得する。
	 */
	public String getDataThumbnail() {
		return dataThumbnail;
	}


	/**
	 * サムネイルのデータファイル名を設定する。
	 */
	public void setDataThumbnail(String dataThumbnail) {
		this.dataThumbnail = dataThumbnail;
	}


	/**
	 * 更新日を取得する。
	 * @return 更新日
	 */
	public long getUpdateTime() {
		return updateTime;
	}


	/**
	 * 更新日を設定する。
	 * @param updateTime 更新日
	 */
	public void setUpdateTime(long updateTime) {
		this.updateTime = updateTime;
	}
	
	
	/**
	 * True when both are null or equal by equals; e.g. (null, "a") and ("a", "b") give false.
	 */
	private boolean isNoChange(Object o1, Object o2) {
		if ((o1 == null) && (o2 == null)) {
			return true;
		} else if ((o1 != null) && (o2 != null)) {
			if (o1.equals(o2)) {
				return true;
			}
			return false;
		}
		return false;
	}
}
