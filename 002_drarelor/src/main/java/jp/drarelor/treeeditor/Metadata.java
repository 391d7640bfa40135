package jp.drarelor.treeeditor;

import java.io.Serializable;

/**
 * 節点のメータデータを保持するクラス。
 *
 */
public class Metadata implements Serializable {
  /**
   * 直列化 ID
   */
  private static final long serialVersionUID = 1L;

  /**
   * 文字列
   */
  private String text;

  /**
   * テキストを編集可能にするかを示す。
   */
  private boolean textEditable;

  /**
   * 前景色
   */
  private int foreground;

  /**
   * 背景色
   */
  private int background;

  /**
   * リッチコンテンツ (null の可能性あり)
   */
  private RichContent content;

  /**
   * 初期状態のメータデータを生成する。
   */
  public Metadata() {
    text = "";
    textEditable = true;
    foreground = -1;
    background = -1;
    content = null;
  } // Metadata()

  /**
   * 初期状態のメータデータを生成する。
   *
   * @param text
   *          メータデータの初期値
   */
  public Metadata(final String text) {
    // this() already sets these defaults, and the repeated assignments give the same values.
    // Unlike setText, this constructor rejects null text.
    this();
    if (text == null) {
      throw new IllegalArgumentException();
    }
    this.text = text;
    textEditable = true;
    foreground = -1;
    background = -1;
    content = null;
  } // Metadata()

  /**
   * コピーを生成する。
   * RichContent は共有される。
   * @return コピー
   */
  public Metadata copy() {
    // The copy goes through the setters, so the colours are checked again by isValidColor. The
    // content reference is shared, not duplicated.
    final Metadata mt = new Metadata();
    mt.setText(text);
    mt.setTextEditable(textEditable);
    mt.setForeground(foreground);
    mt.setBackground(background);
    mt.setContent(content);
    return mt;
  } // copy()

  /**
   * 文字列を取得する。
   *
   * @return 文字列
   */
  public String getText() {
    return text;
  } // getText()

  /**
   * 文字列を設定する。
   *
   * @param text
   *          文字列
   */
  public void setText(final String text) {
    // Accepts null, unlike the String constructor.
    this.text = text;
  } // setText()

  /**
   * テキストを編集可能にするかを返す。
   *
   * @return 編集可能にする場合は true
   */
  public boolean isTextEditable() {
    return textEditable;
  } // isTextEditable()

  /**
   * テキストを編集可能にするかを設定する。
   *
   * @param textEditable
   *          編集可能にする場合は true
   */
  public void setTextEditable(final boolean textEditable) {
    this.textEditable = textEditable;
  } // setTextEditable()

  /**
   * 前景色を取得する。
   *
   * @return 前景色
   */
  public int getForeground() {
    return foreground;
  } // getForeground()

  /**
   * 前景色を設定する。
   *
   * @param foreground
   *          前景色
   */
  public void setForeground(final int foreground) {
    // An invalid colour throws and leaves the previous value unchanged.
    if (!TreeNode.isValidColor(foreground)) {
      throw new IllegalArgumentException();
    }
    this.foreground = foreground;
  } // setForeground()

  /**
   * 背景色を取得する。
   *
   * @return 背景色
   */
  public int getBackground() {
    return background;
  } // getBackground()

  /**
   * 背景色を設定する。
   *
   * @param background
   *          背景色
   */
  public void setBackground(final int background) {
    if (!TreeNode.isValidColor(background)) {
      throw new IllegalArgumentException();
    }
    this.background = background;
  } // setBackground()

  /**
   * コンテンツを取得する。
   *
   * @return コンテンツ
   */
  public RichContent getContent() {
    return content;
  } // getContent()

  /**
   * コンテンツを設定する。
   *
   * @param content
   *          コンテンツ
   */
  public void setContent(final RichContent content) {
    this.content = content;
  } // setContent()

} // Metadata
