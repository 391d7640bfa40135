/*
 * Colour-picking variant of SelectedValueButton. ButtonRendererImpl draws the selected colour as a
 * chip, optionally under an icon, and enlarges the component's size hints to fit. initPopupMenu
 * builds a fresh ColorChooserPanel with primary and web-safe palettes and a colour-dialog path,
 * preselected with the last, default or black colour, plus an entry that clears the selection. A
 * pick in the panel calls back actionPerformed, which stores the colour at index 0 and detaches
 * the panel. Selected items are expected to be Color objects; anything else fails in
 * getColorFromObject.
 */
package jp.drarelor.tarp.desktop.ui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.SystemColor;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JColorChooser;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.ListCellRenderer;
import javax.swing.border.CompoundBorder;

import jp.drarelor.inkpod.gui.ColorChooserPanel;
import jp.drarelor.inkpod.gui.ColorPalettes;
import jp.drarelor.inkpod.gui.ColorPickerPanel;
import jp.drarelor.inkpod.gui.DefaultColorPickerModel;
import jp.drarelor.inkpod.gui.RecentColorPickerModel;
import jp.drarelor.tarp.desktop.ui.test.ColorComboBoxTest;

/**
 * 色選択コンボボックスクラス
 */
public class ColorComboBox extends SelectedValueButton implements ActionListener {
	private static final long serialVersionUID = 1L;

	/**
	 * 色チップの画面余白(縦方向) 
	 */
	private static final int SURFACE_MARGIN_HEIGHT = 5;
	
	/**
	 * 色チップの画面余白(横方向)
	 */
	private static final int SURFACE_MARGIN_WIDTH = 6;
	
	/**
	 * 色チップの高さ(アイコン表示時)
	 */
	private static final int CHIP_HEIGHT = 4;
	
	/**
	 * オーナー参照
	 */
	private Window dialogOwner;

	/**
	 * リセント領域カラーモデル 
	 */
	private RecentColorPickerModel recentColorModel;

	/**
	 * ボタン描画用セルレンダラ
	 */
	private ButtonRendererImpl buttonRenderer;

	/**
	 * 前回選択された色
	 */
	private Color lastSelected;
	
	/**
	 * 既定色
	 */
	private Color defaultColor;
	
	/**
	 * アクティブカラーチューザパネル
	 */
	private ColorChooserPanel activeChooserPanel;
	
	/**
	 * コンストラクタ
	 * @param dialogOwner ダイアログオーナー。非null。
	 * @param mode モード。
	 * @param recentColorModel リセントカラーモデル。非null。
	 */
	public ColorComboBox(Window dialogOwner, int mode, RecentColorPickerModel recentColorModel) {
		// Passes an empty DefaultComboBoxModel; getList below also returns only empty lists.
		super(mode, new DefaultComboBoxModel());
		
		if (dialogOwner == null || recentColorModel == null) {
			throw new IllegalArgumentException();
		}
		
		this.dialogOwner = dialogOwner;
		this.recentColorModel = recentColorModel;
		this.lastSelected = null;
		this.defaultColor = null;
		this.activeChooserPanel = null;
		this.buttonRenderer = new ButtonRendererImpl();
		
		setLayoutOrientation(JList.HORIZONTAL_WRAP);
		setVisibleRowCount(24);
		setButtonRenderer(buttonRenderer);
		setListCellRenderer(new CellRendererImpl());
	}
	
	/**
	 * コンストラクタ
	 * @param dialogOwner ダイアログオーナー。非null。
	 * @param valueModel リセントカラーモデル。非null。
	 */
	public ColorComboBox(Window dialogOwner, RecentColorPickerModel valueModel) {
		this(dialogOwner, 0, valueModel);
	}

	/**
	 * 既定値を取得する。
	 * @return 既定色。null可。
	 */
	public Color getDefaultColor() {
		return defaultColor;
	}

	/**
	 * 既定値を設定する。
	 * @param defaultColor 既定色。null可。
	 */
	public void setDefaultColor(Color defaultColor) {
		this.defaultColor = defaultColor;
	}

	/**
	 * ListModelの選択状態を更新する。
	 * 選択状態を更新後、イベントを通知する。
	 * @param index 選択されているインデックス。-1は非選択状態。
	 * @param o 選択されているアイテム。非選択状態の場合はnull。
	 */
	public void selectItem(int index, Object o) {
		// Remembers the last non-null Color so the next popup opens on it. A non-Color value
		// leaves lastSelected unchanged, and null clears it.
		if (o == null) {
			lastSelected = null;
		} else if (o instanceof Color) {
			lastSelected = (Color)o;
		}
		
		super.selectItem(index, o);
	}
	
	/**
	 * 最大サイズを計算する
	 * @return 最大サイズ。上書き処理後非null。
	 */
	public Dimension getMaximumSize() {
		// The three size overrides share one rule: take the base size and let the renderer enlarge
		// it to fit the icon plus chip (see calcSize).
		Dimension d = super.getMaximumSize();
		if (d == null) {
			return null;
		}
		d = buttonRenderer.calcSize(d);		
		return d;
	}

	/**
	 * 最小サイズを計算する
	 * @return 最小サイズ。上書き処理後非null。
	 */
	public Dimension getMinimumSize() {
		Dimension d = super.getMinimumSize();
		if (d == null) {
			return null;
		}
		d = buttonRenderer.calcSize(d);		
		return d;
	}

	/**
	 * 優先サイズを計算する
	 * @return 優先サイズ。上書き処理後非null。
	 */
	public Dimension getPreferredSize() {
		Dimension d = super.getPreferredSize();
		if (d == null) {
			return null;
		}
		d = buttonRenderer.calcSize(d);		
		return d;
	}
	
	/**
	 * アイコンを設定する。
	 * 下部に色ボックスを描画する。
	 * @param icon アイコン。null の場合はアイコンを解除する。
	 */
	public void setIcon(Icon icon) {
		buttonRenderer.setIcon(icon);
	}
	
	/**
	 * 選択色を取得する。
	 * @return 選択された色。未選択の場合はnull。
	 */
	public Color getSelectedColor() {
		Object value = getSelectedItem();
		if (value == null) {
			return null;
		}
		
		// Throws IllegalArgumentException if the stored item is not a Color.
		return getColorFromObject(value);
	}
	
	/**
	 * Relies on initPopupMenu having set activeChooserPanel for the open popup. The colour is
	 * stored with index 0, and clearing the recent model and the reference detaches the panel, so
	 * a later popup uses its own.
	 */
	@Override
	public void actionPerformed(ActionEvent e) {
		// 選択色をモデルに反映し、アクティブパネルを解除する
		selectItem(0, activeChooserPanel.getSelectedColor());
		activeChooserPanel.setRecentColorPickerModel(null);
		activeChooserPanel = null;
	}
	
	/**
	 * ポップアップ用リストを取得する。
	 * 常に空のリストを返す。
	 * @param index リストのインデックス。
	 * @return リスト。非null。
	 */
	protected synchronized JList getList(int index) {
		return new JList();
	}
	
	/**
	 * ポップアップメニューを初期設定する。
	 * @param popupMenu
	 */
	protected void initPopupMenu(JPopupMenu popupMenu) {
		// Builds a new chooser panel on every call and makes it the active panel, with this combo
		// box registered as its action listener so a pick reaches actionPerformed.
		ColorChooserPanel panel = createDefaultPanel();
		panel.setOpaque(false);
		panel.setRecentColorPickerModel(recentColorModel);
		
		// The starting colour falls back from the last selection to the default colour to black.
		// For example, after an unselect with a red default, the panel opens on red.
		Color color = lastSelected;
		if (color == null) {
			color = defaultColor;
		}
		if (color == null) {
			color = Color.black;
		}
		panel.setSelectedColor(color);

		activeChooserPanel = panel;
		panel.addActionListener(this);
		popupMenu.add(panel);
		
		// The unselect entry sits below the chooser panel and sets index -1 with a null item.
		JMenuItem menuItem = new JMenuItem(new UnselectAction());
		popupMenu.add(menuItem);
	}

	/**
	 * リストを更新する。
	 */
	protected void updateList() {
		super.updateList();
	}

	/**
	 * Objectから Color を返す。
	 * @param value　値。非null。
	 * @return 変換された色。
	 */
	private Color getColorFromObject(Object value) {
		// Both checks throw IllegalArgumentException, so the chip renderers fail at once on null
		// or non-Color values.
		if (value == null) {
			throw new IllegalArgumentException();
		}
		
		if (!(value instanceof Color)) {
			throw new IllegalArgumentException();
		}
		
		return (Color)value;
	}
	
	/**
	 * デフォルトパネルを作成する。
	 * @return パネル。non-null。
	 */
	private ColorChooserPanel createDefaultPanel() {
		ColorChooserPanel panel = new ColorChooserPanel() {
			private static final long serialVersionUID = 1L;
			
			// Hides the popup before the modal colour dialog opens and seeds that dialog with the
			// panel's current colour. A cancelled dialog returns null.
			@Override
			protected Color openColorChooser() {
				ColorComboBox.this.hidePopupMenu();
				return JColorChooser.showDialog(ColorComboBox.this.dialogOwner,  "色の選択", getSelectedColor());
			}
		};
		panel.addColorPickerPanel("原色", new ColorPickerPanel(
				new DefaultColorPickerModel(ColorPalettes.PRIMARY_COLORS),
				12, 12, 28, 5));
		panel.addColorPickerPanel("WEB216", new ColorPickerPanel(
				new DefaultColorPickerModel(ColorPalettes.WEB216_COLORS),
				10, 10, 36, 6));
		
		return panel;
	}
	
	/**
	 * 選択されていない状態にするアクション
	 */
	private class UnselectAction extends AbstractAction {
		private static final long serialVersionUID = 1L;

		public UnselectAction() {
			super("指定なし");
			
			Toolkit tk = Toolkit.getDefaultToolkit();
			Icon icon = new ImageIcon(tk.getImage(
					ColorComboBoxTest.class.getClassLoader().getResource(
							"com/yusukekamiyamane/p/eraser-small.png")));
			putValue(SMALL_ICON, icon);
		}
		
		@Override
		public void actionPerformed(ActionEvent event) {
			// Index -1 with null is the no-selection state; selectItem also clears lastSelected.
			selectItem(-1, null);
		}
	}
	
	/**
	 * 単色チップ
	 */
	private class ColorChip extends JPanel {
		private static final long serialVersionUID = 1L;
		
		/**
		 * Opaque so that its background, set from the value, paints as the colour. Only the list
		 * cells use the bordered form.
		 */
		public ColorChip(boolean hasBorder) {
			setOpaque(true);
			
			if (hasBorder) {
				setBorder(BorderFactory.createLineBorder(Color.darkGray));
			}
		}
		
		/**
		 * チップの大きさを設定する。
		 * @param size サイズ。非null。
		 */
		public void setChipSize(Dimension size) {
			if (size == null) {
				throw new IllegalArgumentException();
			}
			
			// Setting all four sizes keeps layouts that honour size hints at exactly this size.
			setSize(size);			
			setPreferredSize(size);
			setMaximumSize(size);
			setMinimumSize(size);
		}

		/**
		 * 値から背景色を設定する。
		 * @param value 値。非null。
		 */
		public void setValue(Object value) {
			if (value == null) {
				throw new IllegalArgumentException();
			}
			
			Color col = getColorFromObject(value);
			setBackground(col);
		}
	}
	
	/**
	 * リスト中の項目レンダリングを行うクラス
	 */
	private class CellRendererImpl extends JPanel implements ListCellRenderer {
		private static final long serialVersionUID = 1L;
		
		/**
		 * 子コンポーネント
		 */
		private ColorChip innerPanel;
		
		/**
		 * コンストラクタ
		 */
		public CellRendererImpl() {
			// The preferred cell size is the 10x10 chip plus 4 pixels on each side, 18x18.
			super(new BorderLayout());
			setOpaque(false);
			
			innerPanel = new ColorChip(true);
			innerPanel.setChipSize(new Dimension(10, 10));
			add(innerPanel, BorderLayout.CENTER);
			
			setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));
		}

		/**
		 * リストに対応する要素のコンポーネントを取得する
		 */
		public Component getListCellRendererComponent(JList list,
				Object value, int index, boolean isSelected,
				boolean cellHasFocus) {
			// 色および値を設定
			innerPanel.setValue(value);
			// Opacity toggles so the highlight paints only for selected cells; other cells let the
			// list background show through.
			if (isSelected) {
				setOpaque(true);
				setBackground(SystemColor.textHighlight);
			} else {
				setOpaque(false);
			}
			
			// A 1-pixel orange line plus a 3-pixel gap keeps the same 4-pixel inset as the
			// unfocused border, so the cell does not change size on focus.
			if (cellHasFocus) {
				setBorder(new CompoundBorder(BorderFactory.createLineBorder(Color.orange),
						BorderFactory.createEmptyBorder(3, 3, 3, 3)));
			} else {
				setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));
			}
			
			// One panel instance is reused for every cell.
			return this;
		}
	}
	
	/**
	 * ボタン部分の描画を行うクラス
	 */
	private class ButtonRendererImpl extends JLabel implements SelectedValueButtonRenderer {
		private static final long serialVersionUID = 1L;

		/**
		 * アイコンと色ボックスを表示するためのパネル
		 */
		private JPanel chipWithIcon;
		
		/**
		 * ラベル(アイコン表示時)
		 */
		private JLabel iconLabel;

		/**
		 * 色の四角
		 */
		private ColorChip chip;
		
		/**
		 * コンストラクタ
		 */
		public ButtonRendererImpl() {
			super();
			
			// One chip serves both layouts: alone, or under the icon inside chipWithIcon.
			chip = new ColorChip(false);
			iconLabel = null;
			chipWithIcon = null;

			setOpaque(false);
			// The label text shows only when there is neither a value nor a default colour, which
			// is when getButtonRendererComponent returns this label.
			setText("指定なし");
			setBorder(BorderFactory.createEmptyBorder());
		}
		
		/**
		 * アイコンを設定する。
		 * 下部に色ボックスを描画する。
		 * @param icon アイコン。null の場合はアイコンを解除する。
		 */
		public void setIcon(Icon icon) {
			// Clearing drops both components, so calcSize stops adding icon room and the renderer
			// falls back to the bare chip.
			if (icon == null) {
				chipWithIcon = null;
				iconLabel = null;
				return;
			}
			
			if (iconLabel == null) {
				iconLabel = new JLabel(icon);
			} else {
				iconLabel.setIcon(icon);
			}
			
			// The wrapper is built once; later icon changes only update iconLabel, which the
			// wrapper already holds.
			if (chipWithIcon == null) {
				chipWithIcon = new JPanel(new BorderLayout());
				chipWithIcon.setOpaque(false);
				chipWithIcon.add(iconLabel, BorderLayout.CENTER);
				chipWithIcon.add(chip, BorderLayout.SOUTH);				
			}
		}

		/**
		 * 指定サイズ基準にしたButtonRenderer上のサイズを計算する。
		 * アイコン表示の場合は画像サイズ＋チップサイズを返す。
		 * アイコン無しの場合は引数dの複製を返す。
		 * @param d サイズ。非null。
		 * @return サイズ。非null。
		 */
		public Dimension calcSize(Dimension d) {
			if (d == null) {
				throw new IllegalArgumentException();
			}

			if (iconLabel == null) {
				return new Dimension(d);
			} else {
				// Example: a 10x10 base and an icon label preferring 16x16 give max(10, 16+6)=22
				// wide and max(10, 16+4+5)=25 high.
				Dimension labelSize = iconLabel.getPreferredSize();
				if (labelSize == null) {
					return new Dimension(d);
				}
				
				return new Dimension(
						Math.max(d.width, labelSize.width + SURFACE_MARGIN_WIDTH),
						Math.max(d.height, labelSize.height + CHIP_HEIGHT + SURFACE_MARGIN_HEIGHT));
			}
		}
		
		/**
		 * ボタン描画用コンポーネントを取得する
		 * @param button ボタン。非null。
		 * @param value 値。null可。
		 * @return 取得されたコンポーネント
		 */
		public Component getButtonRendererComponent(SelectedValueButton button, Object value, Rectangle rect, boolean enabled) {
			// Rectangle.getSize returns a copy, so trimming here leaves rect intact. Each margin
			// is removed only when that side is larger than it: 40x20 becomes 34x15, but a 5-pixel
			// width stays 5.
			Dimension size = rect.getSize();
			if (size.width > SURFACE_MARGIN_WIDTH) {
				size.width -= SURFACE_MARGIN_WIDTH;
			}
			if (size.height > SURFACE_MARGIN_HEIGHT) {
				size.height -= SURFACE_MARGIN_HEIGHT;
			}
			
			// A default colour, if set, stands in for a missing value, so the chip shows it while
			// nothing is selected.
			if (value == null && defaultColor != null) {
				// 未選択時は既定色を使用
				value = defaultColor;
			}
			
			if (value == null) {				
				// 未設定にリセット
				setMaximumSize(size);
				setMinimumSize(size);
				setPreferredSize(size);
				
				return this;
			} else {
				chip.setValue(value);
				
				if (chipWithIcon != null) {
					// アイコンと四角チップの両方を表示
					Dimension chipSize = new Dimension(size.width, CHIP_HEIGHT);
					chip.setChipSize(chipSize);
					
					chipWithIcon.setMaximumSize(size);
					chipWithIcon.setMinimumSize(size);
					chipWithIcon.setPreferredSize(size);
					return chipWithIcon;
				} else {
					// 四角のみを表示
					chip.setChipSize(size);
					return chip;
				}
			}
		}
	}
}
