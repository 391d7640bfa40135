package jp.drarelor.treeeditor;

/**
 * フォーカスオブジェクトインターフェイス
 * 
 */
public interface FocusableContentComponent {
	/**
	 * The X and Y constants share the values 0 and 1, so a direction value alone does not tell
	 * which axis it belongs to.
	 */
	public static final int CARET_X_FROM_TOP = 0;
	public static final int CARET_X_FROM_BOTTOM = 1;

	public static final int CARET_Y_FROM_LEFT = 0;
	public static final int CARET_Y_FROM_RIGHT = 1;

	
	
	/**
	 * TreeNodeを返します。
	 * 
	 * @return
	 */
	public TreeNode getNode();

	/**
	 * 選択状態（色）を設定します。
	 * 
	 * @param selection
	 */
	public void setSelection(SelectionElement selection);
	
	/**
	 * キャレット位置のX座標を設定します。
	 * 
	 * @param cursorX
	 * @param direction	CARET_X_FROM_*
	 */
	public void setCaretX(int cursorX, int direction);

	/**
	 * キャレット位置のY座標を設定します。
	 * 
	 * @param cursorY
	 * @param direction	CARET_Y_FROM_*
	 */
	public void setCaretY(int cursorY, int direction);
	
	/**
	 * Width of the indent in front of the node's content.
	 */
	public int getIndentWidth();
	
	public TransferableTypeSelector createTypeSelector();
	
	public boolean isEditable();

}
