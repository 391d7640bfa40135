/*
 * Default button face for SelectedValueButton: one label reused on each call, sized exactly to the
 * given rectangle and showing the value's toString text.
 */
package jp.drarelor.tarp.desktop.ui;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Rectangle;

import javax.swing.BorderFactory;
import javax.swing.JLabel;

/**
 * {@link SelectedValueButton}用のデフォルトのボタンレンダラ実装です．
 */
public class DefaultSelectedValueButtonRenderer extends JLabel implements SelectedValueButtonRenderer {

  private static final long serialVersionUID = 1L;

  @Override
  public Component getButtonRendererComponent(SelectedValueButton button, Object value, Rectangle rect, boolean enabled) {
    final Dimension d = rect.getSize();
    setPreferredSize(d);
    setMinimumSize(d);
    setMaximumSize(d);
    setBorder(BorderFactory.createEmptyBorder(2, 6, 2, 6));
    // A null value shows empty text.
    String svalue = "";
    if (value != null) {
      svalue = value.toString();
    }
    setText(svalue);
    return this;
  }
}
