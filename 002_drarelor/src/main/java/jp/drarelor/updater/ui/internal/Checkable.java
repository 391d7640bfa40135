package jp.drarelor.updater.ui.internal;

import java.io.IOException;

/**
 * チェック可能なインターフェース
 *
 */
public interface Checkable {
	/**
	 * チェックされているかどうかを判定する
	 * @return チェックされていれば<code>true</code>
	 */
	boolean isChecked();

	/**
	 * チェックの設定を行う
	 * @param checked チェックする場合は<code>true</code>、外す場合は<code>false</code>
	 * @throws IOException チェックの状態を変更できない場合に発生する
	 */
	void setChecked(boolean checked) throws IOException;

	/**
	 * チェックの変更が可能かどうかを判定する
	 * @return チェックの変更が可能であれば<code>true</code>
	 */
	boolean canCheck();
}
