/*
 * Preconfigures TypeSettingActionListener with type value 2 in its constructor; everything else is
 * inherited.
 */
package jp.drarelor.treeeditor.action;

/**
 * 節タイプを設定するアクションリスナー。
 */
public class SectionTypeActionListener extends TypeSettingActionListener {

	/**
	 * {@link SectionTypeActionListener}を構築します。
	 */
	public SectionTypeActionListener() {
		super();
		setType(2);
	}
	
}
