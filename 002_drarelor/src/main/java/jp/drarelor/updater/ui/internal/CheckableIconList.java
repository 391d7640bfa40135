/*
 * A JList that draws CheckableItem elements as a checkbox, an optional icon and a label, and lets
 * the user toggle them. One renderer panel is reused for every cell and reconfigured on each call.
 * A left click counts only when it lands on the rendered checkbox, as found by
 * locationToCheckBoxIndex, while releasing Space with no modifiers toggles the selected item; both
 * skip items whose isCheckEnabled is false. Elements that are not CheckableItem are drawn by a
 * plain DefaultListCellRenderer and are never toggled.
 */
package jp.drarelor.updater.ui.internal;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.DefaultListCellRenderer;
import javax.swing.Icon;
import javax.swing.JCheckBox;
import javax.swing.JList;
import javax.swing.ListCellRenderer;
import javax.swing.ListModel;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

/**
 * チェックボックス付きリストコンポーネント
 *
 * <p>
 * {@link CheckableItem}の実装をセルモデルとすることで自動的にチェックボックス付きリストとなる
 * </p>
 *
 */
public class CheckableIconList extends JList {
	/**
	 * Fallback icon for items without their own; null until setEmptyIcon is called.
	 */
	private Icon emptyIcon = null;

	public CheckableIconList(ListModel model) {
		super(model);
		
		setCellRenderer(new CheckableIconItemRenderer());
		
		addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent ev) {
				if (SwingUtilities.isLeftMouseButton(ev)) {
					// A click on the label or icon part of a row yields -1 here, so it only
					// selects the row.
					int index = CheckableIconList.this.locationToCheckBoxIndex(ev.getPoint());
					if (index < 0) {
						return;
					}
					Object item = CheckableIconList.this.getModel().getElementAt(index);
					if (item instanceof CheckableItem) {
						CheckableItem checkableItem = (CheckableItem)item;
						if (checkableItem.isCheckEnabled()) {
							checkableItem.setChecked(! checkableItem.isChecked());
						}
					}
				}
			}
		});

		addKeyListener(new KeyListener() {
			@Override
			public void keyTyped(KeyEvent ev) {}

			@Override
			public void keyReleased(KeyEvent ev) {
				if (ev.getKeyCode() == KeyEvent.VK_SPACE && ev.getModifiersEx() == 0) {
					// getSelectedIndex gives the lowest selected index, so with several rows
					// selected only that row is toggled.
					int index = CheckableIconList.this.getSelectedIndex();
					if (index < 0) {
						return;
					}
					Object item = CheckableIconList.this.getModel().getElementAt(index);
					if (item instanceof CheckableItem) {
						CheckableItem checkableItem = (CheckableItem)item;
						if (checkableItem.isCheckEnabled()) {
							checkableItem.setChecked(! checkableItem.isChecked());
						}
					}
				}
			}

			public void keyPressed(KeyEvent ev) {}
		});
	}

	public int locationToCheckBoxIndex(Point p) {
		// locationToIndex gives the nearest row, so a point below the last row still maps to it;
		// the hit test below decides.
		int index = CheckableIconList.this.locationToIndex(p);
		// 空のリストでは該当するセルがない
		if (index < 0) {
			return -1;
		}
		// Renders the row unselected and unfocused only to get a component whose child layout can
		// be hit-tested.
		Component rendererComponent = CheckableIconList.this.getCellRenderer().getListCellRendererComponent(
				CheckableIconList.this,
				CheckableIconList.this.getModel().getElementAt(index),
				index,
				false,
				false);

		Rectangle cellBounds = CheckableIconList.this.getCellBounds(index, index);

		Point cellLocation = cellBounds.getLocation();
		SwingUtilities.convertPointToScreen(cellLocation, CheckableIconList.this);
		cellBounds.setLocation(cellLocation);
		rendererComponent.setBounds(cellBounds);
		p = SwingUtilities.convertPoint(CheckableIconList.this, p, rendererComponent);

		// Only a JCheckBox child at the converted point counts as a hit; any other child or empty
		// space gives -1.
		Component c = rendererComponent.getComponentAt(p);
		if (c == null || ! (c instanceof JCheckBox)) {
			return -1;
		}

		return index;
	}

	/**
	 * 項目のアイコンを表示するための空アイコンを設定する
	 * 
	 * <p>
	 * 本メソッドで空アイコンを設定しておくと、{@link CheckableIconItem}の実装でアイコンを設定したもの
	 * 以外も等幅でアイコンを表示するレンダラになる
	 * </p>
	 * @param emptyIcon 空アイコン
	 */
	public void setEmptyIcon(Icon emptyIcon) {
		this.emptyIcon = emptyIcon;
	}


	/**
	 * Returns the same panel for every row, so each call must overwrite font, text, check state,
	 * colours, enabled flags and icon.
	 */
	protected class CheckableIconItemRenderer implements ListCellRenderer {
		private DefaultListCellRenderer defaultRenderer;
		private CheckBoxPanel checkBoxRenderer;
		private Color selectionForeground, selectionBackgorund;;
		private Color textForeground, textBackgorund;
	
		public CheckableIconItemRenderer() {
			super();
	
			defaultRenderer = new DefaultListCellRenderer();
	
			checkBoxRenderer = new CheckBoxPanel();
		    Font font = UIManager.getFont("List.font");
		    if (font != null) {
		    	checkBoxRenderer.setFont(font);
		    }
			// OSやテーマに合わせてハイライト色を取得
			selectionForeground = UIManager.getColor("List.selectionForeground");
			selectionBackgorund = UIManager.getColor("List.selectionBackground");
			textForeground = UIManager.getColor("List.textForeground");
			textBackgorund = UIManager.getColor("List.textBackground");

			checkBoxRenderer.setBorder(BorderFactory.createEmptyBorder(3, 5, 3, 2));
		}
	
		@Override
		public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
			if (! (value instanceof CheckableItem)) {
				return defaultRenderer.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
			}
	
			CheckableItem item = (CheckableItem)value;
			checkBoxRenderer.setFont(list.getFont());
			checkBoxRenderer.setText(item.getLabel());
			checkBoxRenderer.setSelected(item.isChecked());
			// The whole panel follows the list's enabled state, while the checkbox itself follows
			// the item's own isCheckEnabled.
			checkBoxRenderer.setEnabled(CheckableIconList.this.isEnabled());
			if (isSelected) {
				checkBoxRenderer.setForeground(selectionForeground);
				checkBoxRenderer.setBackground(selectionBackgorund);
			} else {
				checkBoxRenderer.setForeground(textForeground);
				checkBoxRenderer.setBackground(textBackgorund);
			}
			checkBoxRenderer.getCheckBox().setEnabled(item.isCheckEnabled());
			// Only a DisableableItem can grey the label; for any other item the label is always
			// enabled.
			if (value instanceof DisableableItem) {
				checkBoxRenderer.getLabel().setEnabled(! ((DisableableItem)value).isDisabled());
			} else {
				checkBoxRenderer.getLabel().setEnabled(true);
			}
	
			Icon icon;
			// Uses the item's icon, or emptyIcon when it returns null or the item has no icon, so
			// rows line up once an empty icon is set.
			if (value instanceof CheckableIconItem) {
				CheckableIconItem iconItem = (CheckableIconItem)value;
				icon = iconItem.getIcon();
				if (icon == null) {
					icon = emptyIcon;
				}
			} else {
				icon = emptyIcon;
			}
			checkBoxRenderer.setIcon(icon);
			// With a greyed label and the empty icon, the empty icon itself is the disabled icon,
			// so it is drawn unchanged. Otherwise the disabled icon is cleared and Swing derives
			// it from the current icon.
			if (icon == emptyIcon && ! checkBoxRenderer.getLabel().isEnabled()) {
				checkBoxRenderer.getLabel().setDisabledIcon(icon);
			} else {
				checkBoxRenderer.getLabel().setDisabledIcon(null);
			}
			
			return checkBoxRenderer;
		}
	
		public JCheckBox getCheckBox() {
			return checkBoxRenderer.getCheckBox();
		}

		public CheckBoxPanel getCheckBoxRenderer() {
			return checkBoxRenderer;
		}
	}
}
