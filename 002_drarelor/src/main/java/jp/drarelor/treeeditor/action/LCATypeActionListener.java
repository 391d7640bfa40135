/*
 * Presets the inherited type setting to 6 as soon as it is constructed.
 */
package jp.drarelor.treeeditor.action;

/**
 * ノードのタイプをLCAに設定する操作です。
 */
public class LCATypeActionListener extends TypeSettingActionListener {

	public LCATypeActionListener() {
		super();

		setType( 6 );
	}
}
