/*
 * Preconfigures TypeSettingActionListener with type value 4 in its constructor; everything else is
 * inherited.
 */
package jp.drarelor.treeeditor.action;

/**
 * 中小節タイプを設定するアクションリスナー。
 */
public class SubSubSectionTypeActionListener extends TypeSettingActionListener {

	/**
	 * {@link SubSubSectionTypeActionListener}を構築します。
	 */
	public SubSubSectionTypeActionListener() {
		super();
		setType(4);
	}
	
}
