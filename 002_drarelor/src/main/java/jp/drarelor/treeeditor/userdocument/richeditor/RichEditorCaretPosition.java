package jp.drarelor.treeeditor.userdocument.richeditor;

/**
 * リッチエディタ上のカーソル位置です。段落 (行) の番号と、段落の先頭からの文字数で表します。
 */
public class RichEditorCaretPosition {

	private final int cols;
	private final int rows;

	/**
	 * @param cols 段落の先頭からの文字数
	 * @param rows 段落の番号 (0 から)
	 */
	public RichEditorCaretPosition(int cols, int rows) {
		this.cols = cols;
		this.rows = rows;
	}

	public int getCols() {
		return cols;
	}

	public int getRows() {
		return rows;
	}

	@Override
	public int hashCode() {
		// For example cols 2, rows 1 gives 63.
		return 31 * cols + rows;
	}

	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof RichEditorCaretPosition)) {
			return false;
		}
		RichEditorCaretPosition other = (RichEditorCaretPosition) obj;
		return cols == other.cols && rows == other.rows;
	}

	@Override
	public String toString() {
		return "RichEditorCaretPosition [cols=" + cols + ", rows=" + rows + "]";
	}
}
