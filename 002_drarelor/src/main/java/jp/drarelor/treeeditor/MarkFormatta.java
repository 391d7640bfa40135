package jp.drarelor.treeeditor;

/**
 * 行頭の段落文字の書式を定める。
 * 標準では空文字列を返す。
 * 
 */
public class MarkFormatta {
  /**
   * 連続する項目かを表す
   */
  private boolean contMark;

  /**
   * コンストラクタ
   */
  public MarkFormatta() {
    contMark = false;
  } // MarkFormatta()

  /**
   * コンストラクタ
   * @param contMark 同一レベルの項目に付与されるかを表す変数
   */
  public MarkFormatta(final boolean contMark) {
    this.contMark = contMark;
  } // MarkFormatta()

  /**
   * 同一レベルの項目と接続するかを返す。
   * @return 同一レベルの項目と接続する場合は true
   */
  public boolean isContMark() {
    return contMark;
  } // isContMark()

  /**
   * 項目の段落文字の書式を編集して返す。
   * 標準では空文字列を返す。
   * 
   * @param model
   *          変換対象の節点連結の根
   * @param prefix
   *          既に解決された段落文字の書式
   * @param node
   *          書式を決定する節点
   * @return 段落文字の書式
   */
  public String execute(final TreeEditorModel model,
      final String prefix, final TreeNode node) {
    // This implementation ignores all arguments and always returns an empty string.
    return "";
  } // execute()

  /**
   * 節点を含む木全体をモデルとして、既定の書式なしで段落文字の書式を返す。
   *
   * @param node
   *          書式を決定する節点
   * @return 段落文字の書式
   */
  public String execute(final TreeNode node) {
    // Walks up to the root so the model covers the whole tree; node must not be null.
    TreeNode root = node;
    while (root.getParent() != null) {
      root = root.getParent();
    }
    return execute(new TreeEditorModel(root, null), "", node);
  } // execute()

  /**
   * 指定した節点が番号を持っているかを返す。
   * 
   * @param node
   *          節点
   * @return 節点が番号を持っている場合は true
   */
  protected boolean hasNumber(final TreeNode node) {
    if (node == null) {
      throw new IllegalArgumentException();
    }
    // Any negative number means no number; 0 counts as numbered.
    if (node.getNumber() >= 0) {
      return true;
    }
    return false;
  } // hasNumber()

} // MarkFormatta
