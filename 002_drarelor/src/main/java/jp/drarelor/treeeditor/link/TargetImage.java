package jp.drarelor.treeeditor.link;

import java.io.IOException;
import java.io.InputStream;

/**
 * ターゲットリンクの実体となる画像のインターフェースです。
 *
 */
public interface TargetImage {
	/**
	 * 処理可能なサムネイルイメージの場合はtrueを返します。
	 * 何らかの理由で正しくないサムネイルの場合はfalseを返します。
	 *
	 * @return 処理可能なサムネイルイメージの場合はtrue, それ以外はfalse
	 */
	public boolean isValid();
	/**
	 * サムネイル本体の入力ストリームを返します。
	 * URLがサポートされていないなどの理由で取得できない場合はnullを返します。
	 *
	 * @return サムネイル本体のストリーム
	 * @throws IOException なんらかの理由でサムネイルが開けない場合
	 */
	public InputStream open() throws IOException;
}
