package jp.drarelor.treeeditor.link;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import jp.drarelor.treeeditor.FileManager;
import jp.drarelor.treeeditor.TreeNodeDataManager;
import jp.drarelor.treeeditor.io.Link;

/**
 * <p>ユーザの操作によって変更された要素を、ドキュメントに格納する前に一時的に管理する、
 * リンクコンテンツクラスです。</p>
 *
 */
public class TempContent {
	/** リンク. */
	private Link url;
	/** 最終更新日. */
	private long lastModified;
	/**
	 * このリッチコンテンツを所有しているノードの最終更新日.
	 */
	private long nodeLastModified;
	/** サムネイル更新日. */
	private long thumbUpdateTime;
	/** サムネイルの一時ファイル. */
	private File tempThumbnailFile;
	/** サムネイルが有効な場合はtrue. */
	private boolean validThumbnail;

	/**
	 * <p>サムネイルを一時ファイルに書き出して、このクラスのオブジェクトを生成します.</p>
	 *
	 * @param manager マネージャ
	 * @param url リンク
	 * @param lastModified 最終更新日
	 * @param nodeLastModified このリッチコンテンツの所有ノードの最終更新日.
	 * @param thumbLastModified サムネイル最終更新日
	 * @param thumbnailIn 与えられたURLのサムネイル入力ストリーム
	 * @param validThumbnail サムネイルが有効な場合はtrue
	 * @return このクラスのオブジェクト
	 * @throws IOException 一時ファイルの作成または書き込みに失敗した場合
	 */
	public static TempContent create(FileManager manager, Link url,
			long lastModified, long nodeLastModified, long thumbLastModified,
			InputStream thumbnailIn, boolean validThumbnail)
	throws IOException {
		// A thumbnail stream is required; an empty stream still yields an empty temp file.
		if (manager == null || url == null || thumbnailIn == null) {
			throw new IllegalArgumentException();
		}
		// The temp file belongs to the new object and is deleted only by dispose.
		File tempContentFile = manager.createTempFile();
		OutputStream thumbnailOut = null;
		try {
			thumbnailOut = new FileOutputStream(tempContentFile);
			BufferedInputStream bufIn = new BufferedInputStream(thumbnailIn);
			BufferedOutputStream bufOut = new BufferedOutputStream(thumbnailOut);
			int ch = -1;
			// Reads thumbnailIn to its end but does not close it; the caller still owns that
			// stream.
			while ((ch = bufIn.read()) >= 0) {
				bufOut.write(ch);
			}
			// bufOut is never closed, and finally closes only the underlying file stream, so
			// without this flush the buffered tail would be lost.
			bufOut.flush();
			return new TempContent(
					url, lastModified, nodeLastModified,
					thumbLastModified, tempContentFile, validThumbnail);
		} finally {
			TreeNodeDataManager.close(thumbnailOut);
			thumbnailOut = null;
		}
	}

	/**
	 * <p>
	 * コンストラクタ.
	 * </p>
	 *
	 * @param url
	 *            リンク
	 * @param lastModified
	 *            最終更新日
	 * @param nodeLastModified このリッチコンテンツを所有するノードの最終更新日.
	 * @param thumbLastModified
	 *            サムネイル最終更新日
	 * @param tempThumbnailFile
	 *            テンポラリなサムネイルファイル
	 * @param validThumbnail
	 *            サムネイルが有効な場合はtrue
	 */
	public TempContent(Link url, long lastModified, long nodeLastModified,
			long thumbLastModified,
			File tempThumbnailFile, boolean validThumbnail) {
		if (url == null || tempThumbnailFile == null) {
			throw new IllegalArgumentException();
		}
		this.url = url;
		this.lastModified = lastModified;
		this.nodeLastModified = nodeLastModified;
		this.thumbUpdateTime = thumbLastModified;
		this.tempThumbnailFile = tempThumbnailFile;
		this.validThumbnail = validThumbnail;
	}

	/**
	 * <p>このオブジェクトを破棄します．この後はこのテンポラリオブジェクトを利用できません．</p>
	 */
	public void dispose() {
		// Dispose may run more than once; afterwards getUrl and getThumbnailInputStream throw
		// IllegalStateException.
		if (this.tempThumbnailFile != null) {
			this.tempThumbnailFile.delete();
			this.tempThumbnailFile = null;
		}
		this.url = null;
	}

	/**
	 * <p>
	 * 編集操作でセットされたURLを返します.
	 * </p>
	 *
	 * @return URL
	 */
	public Link getUrl() {
		if (this.url == null) {
			throw new IllegalStateException();
		}
		return this.url;
	}

	/**
	 * <p>
	 * 編集操作でセットされた最終更新日を返します.
	 * </p>
	 *
	 * @return 最終更新日
	 */
	public long getLastModified() {
		return this.lastModified;
	}

	/**
	 * <p>
	 * 所有ノードの最終更新日を返します.
	 * </p>
	 *
	 * @return 所有ノードの最終更新日.
	 */
	public long getNodeLastModified() {
		return this.nodeLastModified;
	}

	/**
	 * <p>
	 * 編集操作でセットされたサムネイルの入力ストリームを返します.
	 * </p>
	 *
	 * @return サムネイルの入力ストリーム
	 * @throws IOException
	 *             テンポラルファイルのオープンに失敗した場合
	 */
	public InputStream getThumbnailInputStream()
			throws IOException {
		if (this.tempThumbnailFile == null) {
			throw new IllegalStateException();
		}
		// Each call opens a new stream, which the caller must close.
		return new FileInputStream(tempThumbnailFile);
	}

	/**
	 * <p>
	 * 編集操作でセットされたサムネイル更新時間を返します.
	 * </p>
	 *
	 * @return サムネイル更新時間
	 */
	public long getThumbnailUpdateTime() {
		return this.thumbUpdateTime;
	}

	/**
	 * <p>
	 * 編集操作でセットされたサムネイル
	 * 有効判定フラグを返します.
	 * </p>
	 *
	 * @return サムネイルが有効な場合はtrue
	 */
	public boolean isValidThumbnail() {
		return this.validThumbnail;
	}
}
