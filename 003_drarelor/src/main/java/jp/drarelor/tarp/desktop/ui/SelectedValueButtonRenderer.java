package jp.drarelor.tarp.desktop.ui;

import java.awt.Component;
import java.awt.Rectangle;

/**
 * {@link SelectedValueButton}用のボタンレンダラインターフェース
 */
public interface SelectedValueButtonRenderer {

  /**
   * 親コンポーネントと選択中の値，サイズ，位置に応じたコンポーネントを返します．
   * なにかの情報に応じて返すコンポーネントを変更するように実装したいときに使用します．
   */
  public Component getButtonRendererComponent(
      SelectedValueButton owner, Object value, Rectangle rect, boolean enabled);
}
