/*
 * Puts several thumbnail factories behind one FileThumbnailFactory, keeping them in a single list
 * with the most recently added first. For a file name, the factories whose isTarget accepts it are
 * gathered in list order and tried one by one; each failure is logged through
 * SHExtractImage.printError and the next one is tried. When none accepts the name, or all fail, a
 * placeholder from SHExtractImage.createDummyImage is returned in a BufferedImageTargetImage
 * instead of an exception.
 */
package jp.drarelor.treeeditor.attachment.thumbnail;

import java.awt.Dimension;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import jp.drarelor.treeeditor.attachment.thumbnail.pdf.PDFThumbnailFactory;
import jp.drarelor.treeeditor.attachment.thumbnail.svg.SVGThumbnailFactory;
import jp.drarelor.treeeditor.attachment.win32.SHExtractImage;
import jp.drarelor.treeeditor.attachment.win32.Win32FileThumbnailFactory;
import jp.drarelor.treeeditor.link.TargetImage;

/**
 * ファイルに対するサムネイル生成の抽象層を作成するクラス。
 */
public class FileThumbnailFactoryManager implements FileThumbnailFactory {

	/**
	 * デフォルトのサムネイルファクトリを作成する
	 * @return デフォルトのファクトリ
	 */
	public static FileThumbnailFactoryManager createDefault() {
		// Each addition goes to the front, so the resulting try order is PDF, SVG, ImageIO, and
		// Win32 last.
		FileThumbnailFactoryManager manager = new FileThumbnailFactoryManager();
		manager.addFileThumbnailFactory(new Win32FileThumbnailFactory());
		manager.addFileThumbnailFactory(new ImageThumbnailFactory());
		manager.addFileThumbnailFactory(new SVGThumbnailFactory());
		manager.addFileThumbnailFactory(new PDFThumbnailFactory());
		return manager;
	}

	/**
	 * ファイルサムネイルファクトリのリスト。
	 */
	private ArrayList<FileThumbnailFactory> factories;

	/**
	 * コンストラクタ
	 */
	public FileThumbnailFactoryManager() {
		factories = new ArrayList<FileThumbnailFactory>();
	}

	@Override
	public String getDescription() {
		return "ファイルサムネイルファクトリのマネージャ";
	}

	/**
	 * ファクトリを最優先として先頭に追加する。
	 * @param factory 追加するファクトリ
	 */
	public synchronized void addFileThumbnailFactory(FileThumbnailFactory factory) {
		if (factory == null) {
			throw new IllegalArgumentException();
		}
		// Index 0 makes this factory the first one consulted, ahead of every factory added before
		// it.
		factories.add(0, factory);
	}

	@Override
	public boolean isTarget(String filename) {
		if (filename == null) {
			throw new IllegalArgumentException();
		}

		// True when at least one registered factory accepts the name.
		if (getFileThumbnailFactories(filename) != null) {
			return true;
		} else {
			return false;
		}
	}

	@Override
	public TargetImage createThumbnail(String filename, InputStream in, Dimension prefered)
		throws IOException
	{
		if ((filename == null) || (in == null) || (prefered == null)) {
			throw new IllegalArgumentException();
		}

		// This list is built fresh on each call, so removing entries below uses up candidates
		// without changing the registered factories.
		List<FileThumbnailFactory> factories = getFileThumbnailFactories(filename);
		if (factories == null) {
			return new BufferedImageTargetImage(
				SHExtractImage.createDummyImage(filename, prefered)
			);
		}

		// サムネイルの抽出
		while (factories.size() > 0) {
			try {
				FileThumbnailFactory factory = factories.remove(0);
				// The first factory that returns without throwing wins, and every attempt receives
				// the same stream object.
				return factory.createThumbnail(filename, in, prefered);
			} catch (Throwable t) {
				SHExtractImage.printError(t);	// try next factory
			}
		}

		// サムネイルの作成に失敗した場合は例外せずダミー画像を利用する
		return new BufferedImageTargetImage(
			SHExtractImage.createDummyImage(filename, prefered)
		);
	}

	/**
	 * 指定されたファクトリの前に新しいファクトリを追加する。
	 * @param modelType 追加されるファクトリ
	 * @param refType 基準となるファクトリ
	 */
	public synchronized void insertFileThumbnailFactory(
		FileThumbnailFactory modelType,
		FileThumbnailFactory refType
	) {
		if ((modelType == null) || (refType == null)) {
			throw new IllegalArgumentException();
		}
		// The new factory takes refType's index and pushes refType back one place, so it is tried
		// just before it; if refType is not registered, indexOf gives -1 and ArrayList.add throws
		// IndexOutOfBoundsException.
		factories.add(factories.indexOf(refType), modelType);
	}

	/**
	 * ファクトリを削除する。
	 * @param modelType 対象のファクトリ
	 */
	public synchronized void removeFileThumbnailFactory(FileThumbnailFactory modelType) {
		if (modelType == null) {
			throw new IllegalArgumentException();
		}
		factories.remove(modelType);
	}

	/**
	 * ファクトリのリストを返す。
	 * @return ファクトリ
	 */
	public synchronized FileThumbnailFactory[] listFileThumbnailFactories() {
		// Returns a copy of the list in try order; changing the array leaves the manager
		// unchanged.
		return factories.toArray(new FileThumbnailFactory[0]);
	}

	//////////////////////////////////////////////////////////////////////

	/**
	 * 指定されたファイル名にマッチするファクトリのリストを返す。
	 * @return リスト(マッチしない場合はnull)
	 */
	private List<FileThumbnailFactory> getFileThumbnailFactories(String filename) {
		if (filename == null) {
			throw new IllegalArgumentException();
		}

		ArrayList<FileThumbnailFactory> ret = new ArrayList<FileThumbnailFactory>();
		for (FileThumbnailFactory factory : factories) {
			if (factory.isTarget(filename)) {
				ret.add(factory);
			}
		}
		// An empty match is reported as null, which is the no-match signal both callers test for.
		if (ret.size() == 0) {
			return null;
		} else {
			return ret;
		}
	}
}
