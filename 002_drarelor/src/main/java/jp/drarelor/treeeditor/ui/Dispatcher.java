package jp.drarelor.treeeditor.ui;

/**
 * 処理を UI スレッドへ渡す.
 */
public interface Dispatcher
{

	/**
	 * 処理を実行する.
	 * @param worker 処理
	 * @param async true なら終わりを待たない
	 */
	void invoke(Runnable worker, boolean async);

	/**
	 * 処理を後で実行する.
	 * @param worker 処理
	 */
	void invokeLater(Runnable worker);

}
