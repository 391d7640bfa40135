/*
 * Presets the inherited type setting to 8 when it is constructed.
 */
package jp.drarelor.treeeditor.action;

/**
 * ノードのタイプをマイナスに設定する操作です。
 */
public class MinusTypeActionListener extends TypeSettingActionListener {

	public MinusTypeActionListener() {
		super();

		setType( 8 );
	}

}
