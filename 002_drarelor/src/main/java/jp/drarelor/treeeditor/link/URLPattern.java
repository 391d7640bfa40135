package jp.drarelor.treeeditor.link;

/**
 * <p>与えられたURLにマッチするかどうか判定する論理のインターフェースです．</p>
 *
 */
public interface URLPattern {

	/**
	 * 特定書式のマッチング論理を計算し、マッチする場合はtrueを返します。
	 *
	 * @param url URL
	 * @return マッチする場合はtrue
	 */
	public boolean match(String url);

}
