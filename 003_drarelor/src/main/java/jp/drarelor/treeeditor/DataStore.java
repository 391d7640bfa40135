package jp.drarelor.treeeditor;

import java.io.IOException;
import java.io.InputStream;

/**
 * ノードの内容データの他、リッチコンテンツ含むバイナリデータを保存する機能を調整するインタフェースクラスです。
 */
public interface DataStore {

	/**
	 * 内部のデータを含むリソースを破棄します。
	 */
	public void dispose();

	/**
	 * 保存済みのデータをInputStreamとして返します。
	 * @param key キーのベースとなるID
	 * @return (呼び出し元でクローズすること)
	 * @exception IOException ユーザーI/Oエラー時。<br>
	 *                        キーに対応するデータが存在しない場合もこの例外が発生します
	 */
	public InputStream load(String key) throws IOException;

	/**
	 * キーのベースとなる文字列とデータを指定し、保存します。
	 * @param key キーのベースとなるID
	 * @param in データを含むInputStream<br>
	 *           (このメソッド呼び出し後に呼び出し元でクローズすること)
	 *
	 * @return 永続化時にIDと内部的に結び付けられるキー文字列
	 *
	 * @exception IOException ユーザーI/Oエラー時
	 */
	public String save(String key, InputStream in) throws IOException;

	/**
	 * 指定したキーに結び付けられたコンテンツデータを削除します。<br>
	 * 呼び出し後はloadメソッドによるそのキーのコンテンツの取得はできなくなります。
	 * @param key キーのベースとなるID
	 */
	public void remove(String key);
}
