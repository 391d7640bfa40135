/*
 * Preconfigures TypeSettingActionListener with type value 3 in its constructor; everything else is
 * inherited.
 */
package jp.drarelor.treeeditor.action;

/**
 * 小節タイプを設定するアクションリスナー。
 */
public class SubSectionTypeActionListener extends TypeSettingActionListener {

	/**
	 * {@link SubSectionTypeActionListener}を構築します。
	 */
	public SubSectionTypeActionListener() {
		super();
		setType(3);
	}
	
}
