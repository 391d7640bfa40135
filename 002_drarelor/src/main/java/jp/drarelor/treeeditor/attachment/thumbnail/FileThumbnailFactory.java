package jp.drarelor.treeeditor.attachment.thumbnail;

import java.awt.Dimension;
import java.io.IOException;
import java.io.InputStream;

import jp.drarelor.treeeditor.link.TargetImage;

/**
 * ファイルサムネイルイメージを作成するためのファクトリ
 */
public interface FileThumbnailFactory {

	/**
	 * タイプの説明を返す
	 */
	String getDescription();

	/**
	 * ファイルにサムネイルが作成可能か返す
	 * @param filename ファイル名
	 * @return 作成可能な場合 true
	 */
	boolean isTarget(String filename);

	/**
	 * サムネイルイメージを作成
	 * @param filename ファイル名
	 * @param in ファイルストリーム
	 * @param preferedSize サムネイルの優先サイズ
	 * @return サムネイルイメージ(参照が切れると無効)
	 * @exception IOException 入出力例外
	 */
	TargetImage createThumbnail(String filename, InputStream in, Dimension preferedSize)
		throws IOException;

}
