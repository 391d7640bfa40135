package jp.drarelor.treeeditor.link;

/**
 * ターゲットリンクの実体となる文字列のインターフェースです。
 *
 */
public interface TargetText {
	/**
	 * 処理可能な文字列の場合はtrueを返します。
	 * 何らかの理由で正しくない文字列の場合はfalseを返します。
	 *
	 * @return 処理可能な文字列の場合はtrue, それ以外はfalse
	 */
	public boolean isValid();
	/**
	 * 要約文字列の文字列本体を返します。
	 * URLがサポートされていないなどの理由で取得できない場合はnullを返します。
	 *
	 * @return 要約文字列
	 */
	public String getText();
}
