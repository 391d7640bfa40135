/*
 * A color-picking combo box built on SelectedValueButton. The dropdown lays out color cells
 * horizontally, and the button face shows the selected color as a chip, drawn as a strip under an
 * icon when one is set. The popup adds an automatic (no color) entry and a color-picker dialog.
 * Any Color passed to selectItem is first registered in the shared ColorComboBoxModel, so dialog
 * choices become list entries. The size getters widen the superclass size to fit the icon and
 * chip, and list values must be Color instances or IllegalArgumentException is raised.
 */
package jp.drarelor.tarp.desktop.ui;

import com.bric.swing.ColorPicker;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.SystemColor;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JSeparator;
import javax.swing.ListCellRenderer;
import javax.swing.border.CompoundBorder;

/**
 * 色選択コンボボックス．<br>
 */
public class ColorComboBox extends SelectedValueButton {

  private static final long serialVersionUID = 1L;

  /**
   * Pixels taken off the button area on each axis before sizing the chip, and added back around
   * the icon in calcSize.
   */
  private static final int SURFACE_MARGIN_HEIGHT = 5;
  private static final int SURFACE_MARGIN_WIDTH = 6;
  /**
   * Height of the color strip drawn under the icon when an icon is set.
   */
  private static final int CHIP_HEIGHT = 4;
  
  /**
   * Same object as the superclass value model, kept with its color-specific type for
   * addCustomColor and getDefaultColor.
   */
  private ColorComboBoxModel colorModel;
  private ButtonRendererImpl buttonRenderer;

  /**
   * コンストラクタ
   */
  public ColorComboBox(int optionMode, ColorComboBoxModel valueModel) {
    super(optionMode, valueModel);
    this.colorModel = valueModel;

    // ButtonRendererの設定
    buttonRenderer = new ButtonRendererImpl();
    // Cells flow horizontally and wrap, with 24 passed as the visible row count of the list.
    setLayoutOrientation(JList.HORIZONTAL_WRAP);
    setVisibleRowCount(24);
    setButtonRenderer(buttonRenderer);
    setListCellRenderer(new CellRendererImpl());
  }

  /**
   * コンストラクタ
   */
  public ColorComboBox(ColorComboBoxModel valueModel) {
    // Option mode 0 is used when none is given.
    this(0, valueModel);
  }

  public void selectItem(int index, Object value) {

    // 色が指定された場合はモデルに追加する．
    // インデックスが未指定ならば，登録されたインデックスを選択する．
    if (value != null && value instanceof Color) {
      // addCustomColor returns the index the color now has; with a negative index, that index is
      // selected, e.g. selectItem(-1, Color.blue) selects wherever blue was stored.
      int addedIndex = colorModel.addCustomColor((Color)value);
      if (index < 0)
        index = addedIndex;
    }

    // 選択
    super.selectItem(index, value);
  }

  public Dimension getMaximumSize() {
    Dimension d = super.getMaximumSize();
    if (d == null) {
      return null;
    }
    // calcSize returns a new Dimension; e.g. super 20x10 with a 16x16 icon gives max(20, 16+6)=22
    // by max(10, 16+4+5)=25.
    d = buttonRenderer.calcSize(d);
    return d;
  }

  public Dimension getMinimumSize() {
    Dimension d = super.getMinimumSize();
    if (d == null) {
      return null;
    }
    d = buttonRenderer.calcSize(d);
    return d;
  }

  public Dimension getPreferredSize() {
    Dimension d = super.getPreferredSize();
    if (d == null) {
      return null;
    }
    d = buttonRenderer.calcSize(d);
    return d;
  }

  public void setIcon(Icon icon) {
    // The icon goes to the button renderer, not to a label of this component; null removes the
    // icon layout.
    buttonRenderer.setIcon(icon);
  }

  /**
   * 選択中の色を取得します．
   *
   * @return 選択中の色．ない場合はnull．
   */
  public Color getSelectedColor() {
    final Object value = getSelectedItem();
    if (value == null) {
      return null;
    }
    // Throws IllegalArgumentException when the selected item is not a Color.
    return getColorFromObject(value);
  }

  protected void initPopupMenu(JPopupMenu popupMenu) {
    // The automatic entry comes first, then the superclass items, a separator and the picker
    // entry.
    popupMenu.add(new JMenuItem(new UnselectAction()));
    super.initPopupMenu(popupMenu);
    popupMenu.add(new JSeparator());
    popupMenu.add(new JMenuItem(new EditAction(this)));
  }

  protected void updateList() {
    super.updateList();
    // Starts at 1, so list 0 keeps the 24-row setting while each further list gets a single row.
    for (int i = 1; i < colorModel.size(); i ++) {
      getList(i).setVisibleRowCount(1);
    }
  }

  // //

  /**
   * コンポーネントに割り当てた色を取得します．
   * nullには対応していません（例外を出します）．
   */
  private Color getColorFromObject(Object value) {
    if (value == null) {
      throw new IllegalArgumentException();
    }
    if (!(value instanceof Color)) {
      throw new IllegalArgumentException();
    }
    return (Color)value;
  }

  // //

  /**
   * レンダラの無選択化メニュー
   */
  private class UnselectAction extends AbstractAction {

    private static final long serialVersionUID = 1L;

    /**
     * コンストラクタ
     */
    public UnselectAction() {
      super("自動");
    }

    public void actionPerformed(ActionEvent event) {
      // With -1 and null nothing is added to the model; the button then shows the default color,
      // or its text if there is none.
      selectItem(-1, null);
    }
  }

  /**
   * 編集メニュー
   */
  private class EditAction extends AbstractAction {

    private static final long serialVersionUID = 1L;
    private ColorComboBox owner;

    /**
     * コンストラクタ
     */
    public EditAction(ColorComboBox owner) {
      super("その他の色...");
      if (owner == null) {
        throw new IllegalArgumentException();
      }
      this.owner = owner;
    }

    public void actionPerformed(ActionEvent event) {
      final Container window = getOwnerWindow(owner);

      // カラーピッカーを起動
      Color selColor = getSelectedColor();
      if (selColor == null) {
        selColor = Color.red;
      }
      // Starts from the current selection, or red when nothing is selected.
      final Color color = ColorPicker.showDialog(window, selColor);
      if (color == null) { // キャンセルされた
        return;
      }

      // 選択した色をモデルに登録して選択する
      selectItem(-1, color);
    }
  }
  
  /**
   * 色表示のチップを表わすコンポーネント
   */
  private class ColorChip extends JPanel {
    
    private static final long serialVersionUID = 1L;
    
    /**
     * コンストラクタ
     * @param hasBorder 枠線ありのときtrue
     */
    public ColorChip(boolean hasBorder) {
      setOpaque(true);
      if (hasBorder)
        setBorder(BorderFactory.createLineBorder(Color.darkGray));
    }
    
    /**
     * チップサイズを設定します。
     * @param size チップのサイズ
     */
    public void setChipSize(Dimension size) {
      // Fixing all four sizes keeps layouts such as BorderLayout from stretching or shrinking the
      // chip, and setSize covers painting without a layout pass.
      if (size == null)
        throw new IllegalArgumentException();
      
      setSize(size);
      setPreferredSize(size);
      setMaximumSize(size);
      setMinimumSize(size);
    }
    
    /**
     * 色オブジェクトを設定します．<br>
     * nullは受け付けません（例外を出します）．
     */
    public void setValue(Object value) {
      if (value == null)
        throw new IllegalArgumentException();

      // Any value that is not a Color throws here.
      Color col = getColorFromObject(value);
      setBackground(col);
    }
  }
  
  /**
   * ドロップダウンリストのセルの描画を実装します．<br>
   */
  private class CellRendererImpl extends JPanel implements ListCellRenderer {

    private static final long serialVersionUID = 1L;
    private ColorComboBox.ColorChip innerPanel;

    public CellRendererImpl() {
      super(new BorderLayout());
      setOpaque(false);

      // 外枠よりも小さい要素を用意
      innerPanel = new ColorChip(true);
      // A 10x10 chip inside 4px padding gives an 18x18 cell.
      innerPanel.setChipSize(new Dimension(10, 10));
      add(innerPanel, BorderLayout.CENTER);
      setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));
    }

    public Component getListCellRendererComponent(JList list, Object value,
                                                  int index, boolean isSelected,
                                                  boolean cellHasFocus) {

      // 値設定
      innerPanel.setValue(value);

      // Opaque設定
      if (isSelected) {
        setOpaque(true);
        // Selected cells fill with the highlight color; unselected ones stay transparent so the
        // list background shows.
        setBackground(SystemColor.textHighlight);
      } else {
        setOpaque(false);
      }

      // 枠線とパディングを設定する．枠線の有無にかかわらず
      // 全体の大きさが変わらないように余白を調整する．
      if (cellHasFocus) {
        // A 1px line plus 3px padding equals the unfocused 4px empty border, so focus never
        // changes the cell size.
        setBorder(new CompoundBorder(BorderFactory.createLineBorder(Color.orange),
                                     BorderFactory.createEmptyBorder(3, 3, 3, 3)));
      } else {
        setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));
      }

      return this;
    }
  }

  /**
   * ボタン部分の描画を実装するクラス．
   * 色のチップと，設定されていればアイコンを表示する．
   */
  private class ButtonRendererImpl extends JLabel implements SelectedValueButtonRenderer {

    private static final long serialVersionUID = 1L;

    private JPanel chipWithIcon;
    private JLabel iconLabel;
    private ColorChip chip;

    public ButtonRendererImpl() {
      chip = new ColorChip(false);
      iconLabel = null;
      chipWithIcon = null;
      setOpaque(false);
      // This text shows when the label itself is returned for an empty value.
      setText("指定なし");
      setBorder(BorderFactory.createEmptyBorder());
    }

    public void setIcon(Icon icon) {
      // アイコンの設定に応じてつど生成する．
      if (icon == null) { // unset
        // Both parts are discarded, and the next non-null icon rebuilds them.
        chipWithIcon = null;
        iconLabel = null;
        return;
      }

      // 設定
      if (iconLabel == null) {
        iconLabel = new JLabel(icon);
      } else {
        iconLabel.setIcon(icon);
      }

      // コンポーネント生成位置
      if (chipWithIcon == null) {
        chipWithIcon = new JPanel(new BorderLayout());
        chipWithIcon.setOpaque(false);
        chipWithIcon.add(iconLabel, BorderLayout.CENTER);
        // The chip sits below the icon; it is the same chip used when no icon is set.
        chipWithIcon.add(chip, BorderLayout.SOUTH);
      }
    }

    public Dimension calcSize(Dimension d) {
      if (d == null) {
        throw new IllegalArgumentException();
      }

      if (iconLabel == null) {
        // Without an icon the input is returned as a copy.
        return new Dimension(d);
      }

      final Dimension labelSize = iconLabel.getPreferredSize();
      if (labelSize == null) {
        return new Dimension(d);
      }
      return new Dimension(Math.max(d.width, labelSize.width + SURFACE_MARGIN_WIDTH),
                           Math.max(d.height, labelSize.height + CHIP_HEIGHT + SURFACE_MARGIN_HEIGHT));
    }

    public Component getButtonRendererComponent(SelectedValueButton button,
                                                Object value, Rectangle rect, boolean enabled) {
      // Margins are only subtracted when larger than them, e.g. 30x20 becomes 24x15 while a width
      // of 5 stays 5.
      final Dimension size = rect.getSize();
      // 余白の分だけサイズを小さくする
      if (size.width > SURFACE_MARGIN_WIDTH) {
        size.width -= SURFACE_MARGIN_WIDTH;
      }
      if (size.height > SURFACE_MARGIN_HEIGHT) {
        size.height -= SURFACE_MARGIN_HEIGHT;
      }

      // 初期値が用意されていればそれを自動色の代わりに使う
      Color defaultColor = colorModel.getDefaultColor();
      if (value == null && defaultColor != null) {
        // A default color from the model replaces the automatic (null) value.
        value = defaultColor;
      }

      // 未選択ならテキストを表示する
      if (value == null) {
        // The text label is sized to the reduced area.
        setMaximumSize(size);
        setMinimumSize(size);
        setPreferredSize(size);
        return this;
      }

      // 色を設定
      chip.setValue(value);

      // アイコン設定済み
      if (chipWithIcon != null) {
        // アイコン用のサイズ設定もまとめて行うことにする
        final Dimension chipSize = new Dimension(size.width, CHIP_HEIGHT);
        // The strip spans the full reduced width and is CHIP_HEIGHT pixels tall under the icon.
        chip.setChipSize(chipSize);
        chipWithIcon.setMaximumSize(size);
        chipWithIcon.setMinimumSize(size);
        chipWithIcon.setPreferredSize(size);
        return chipWithIcon;
      }

      // サイズ設定
      chip.setChipSize(size);
      // Without an icon the chip fills the reduced area.
      return chip;
    }
  }
}
