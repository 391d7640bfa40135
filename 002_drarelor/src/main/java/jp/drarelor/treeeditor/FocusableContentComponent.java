package jp.drarelor.treeeditor;

import javax.swing.border.Border;

/**
 * <p>
 * フォーカス可能なコンテンツを表示するコンポーネントである場合に実装するべきインタフェース。
 * このインタフェースを実装した内容コンポーネントは、キャレットの位置調整、保持書式と現在選択中の
 * 書式設定、入力元種別の選択支援の機能を実現する。
 * </p>
 */
public interface FocusableContentComponent {

    /** setCaretX の origin 指定用 - 上側が開始位置 */
    public static final int CARET_X_FROM_TOP = 0;

    /** setCaretX の origin 指定用 - 下側が開始位置 */
    public static final int CARET_X_FROM_BOTTOM = 1;

    /** setCaretY の origin 指定用 - 左側が開始位置 */
    public static final int CARET_Y_FROM_LEFT = 0;

    /** setCaretY の origin 指定用 - 右側が開始位置 */
    public static final int CARET_Y_FROM_RIGHT = 1;

    /**
     * 書式情報を保持するノードを取得します。
     * @return 書式情報を保持するノード。
     */
    public TreeNode getNode();

    /**
     * 保持される書式選択情報をセットします。
     * @param newSelection 新しい書式選択情報。
     */
    public void setSelection(SelectionElement newSelection);

    /**
     * 指定されたテキスト方向から、キャレットのX座標を設定します。
     * @param origin 基準とする方向。CARET_X_FROM_TOPまたはCARET_X_FROM_BOTTOM
     * @param position  基準座標からの移動距離(ピクセル)。
     */
    public void setCaretX(int origin, int position);

    /**
     * 指定されたテキスト方向から、キャレットのY座標を設定します。
     * @param origin 基準とする方向。CARET_Y_FROM_LEFTまたはCARET_Y_FROM_RIGHT
     * @param position  基準座標からの移動距離(ピクセル)。
     */
    public void setCaretY(int origin, int position);

    /**
     * 現在のインデント幅を取得します。
     * @return 取得したインデント幅(ピクセル)。
     */
    public int getIndentWidth();

    /**
     * このインスタンスの動作に応じた、入力元種別の選択機構を作成します。
     * @return 作成した機構。
     */
    public TransferableTypeSelector createTypeSelector();

	/**
	 * このコンテンツが取り扱うデータを編集可能な状態であるかを取得します。
	 * @return 編集可能である場合にtrue
	 */
	public boolean isEditable();

	/**
	 * コンテンツの外枠となるボーダーを指定します。
	 * @param b 使用するボーダー。
	 */
	public void setOutsideBorder(Border b);
}
