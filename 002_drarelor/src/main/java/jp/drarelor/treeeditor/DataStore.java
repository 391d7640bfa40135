package jp.drarelor.treeeditor;

import java.awt.Dimension;
import java.io.IOException;
import java.io.InputStream;

/**
 * データーの保存を行うためのインターフェースです。
 * 
 * ファイルの作成・削除に加え、
 * サムネイルを作成するためのAPIも提供します。
 */
public interface DataStore {
	/**
	 * ファイルを削除します。
	 * 
	 * @param filename
	 */
	void remove(String filename);

	/**
	 * ファイルを保存します。
	 * 
	 * @param from 保存するファイルの名前
	 * @param in 保存するデーター
	 * @return 保存したファイルの名前
	 */
	String save(String from, InputStream in) throws IOException;

	/**
	 * ストアに保存されたファイルを取得します。
	 * 
	 * @param uri
	 */
	InputStream load(String uri) throws IOException;

	/**
	 * データーストアの情報を破棄します。
	 */
	void dispose();

	/**
	 * サムネイル画像を作成します。
	 * 
	 * @param filename
	 * @param in
	 * @param size
	 * @return サムネイルデーターを含んだInputStream
	 */
	InputStream createThumbnail(String filename, InputStream in, Dimension size) throws IOException;
}
