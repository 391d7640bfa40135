package jp.drarelor.treeeditor;

/**
 * Swingツリーパネルリスナ。
 */
public interface TreeNodePanelListener {

	/**
	 * 選択が変化した。
	 * @param panel ツリーパネル
	 */
	void selectionChanged(final TreeNodePanel panel);

	/**
	 * フォーカス位置が変化した。
	 * @param panel ツリーパネル
	 * @param line 行位置
	 */
	void focusChanged(final TreeNodePanel panel, final int line);
}
