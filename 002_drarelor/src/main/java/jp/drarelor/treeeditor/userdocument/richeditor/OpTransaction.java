package jp.drarelor.treeeditor.userdocument.richeditor;

/**
 * エディタ上の一連の操作のトランザクションです。{@link RichEditor#beginTransaction()} で開始します。
 */
public interface OpTransaction {

	/**
	 * トランザクションを終了します。
	 */
	void end();
}
