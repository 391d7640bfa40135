/*
 * Shows the selected value on a button; pressing it pops up one JList per model list so a value
 * can be picked. A pick goes through selectItem, which updates the SVButtonModel, mirrors it into
 * a wrapped ComboBoxModel if there is one, repaints and fires an ActionEvent. The component also
 * listens to the model and the ComboBoxModel, resizing or repainting when lists or the selection
 * change. FaceButton sizes itself to the widest and tallest option and paints the selection
 * through the button renderer.
 */
package jp.drarelor.tarp.desktop.ui;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.CellRendererPane;
import javax.swing.ComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPopupMenu;
import javax.swing.ListCellRenderer;
import javax.swing.ListModel;
import javax.swing.SwingConstants;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;
import javax.swing.plaf.basic.BasicArrowButton;

import org.apache.commons.lang3.SystemUtils;

/**
 * 選択中の値を表示するボタン。押すと選択肢のリスト(複数可)をポップアップし、
 * 選ばれた値を保持して ActionEvent を通知する。
 * モード0はボタンのみ、モード1はコンボボックスのように右に矢印ボタンを付ける。
 */
public class SelectedValueButton extends JComponent implements SVButtonModelListener {
	private static final long serialVersionUID = 1L;

	private SVButtonModel model;
	/**
	 * Non-null only when built from a ComboBoxModel; selectItem then writes each pick back into
	 * it.
	 */
	private ComboBoxModel comboBoxModel = null;
	private SelectedValueButtonRenderer buttonRenderer = new DefaultSelectedValueButtonRenderer();
	private ListCellRenderer listCellRenderer = null;
	private int layoutOrientation = JList.VERTICAL;
	private int visibleRowCount = 8;
	private JPopupMenu popupMenu = null;
	private JButton face;

	public SelectedValueButton(ComboBoxModel model) {
		this(0, model);
	}

	/**
	 * ComboBoxModel をひとつのリストとして使う。選択は ComboBoxModel にも反映する。
	 */
	public SelectedValueButton(int mode, ComboBoxModel model) {
		// createModel is static because an argument of this(...) cannot use the instance being
		// built.
		this(mode, createModel(model));
		this.comboBoxModel = model;
		model.addListDataListener(new ListDataListener() {
			public void intervalAdded(ListDataEvent e) {
				updateList();
			}
			public void intervalRemoved(ListDataEvent e) {
				updateList();
			}
			public void contentsChanged(ListDataEvent e) {
				Object value = comboBoxModel.getSelectedItem();
				// On any contents change, the combo box's current selection is copied into list 0,
				// or cleared with index -1 when it is null.
				SelectedValueButton.this.model.setSelectedItem(value == null ? -1 : 0, value);
				updateList();
			}
		});
	}

	public SelectedValueButton(SVButtonModel model) {
		this(0, model);
	}

	public SelectedValueButton(int mode, SVButtonModel model) {
		if (model == null) {
			throw new IllegalArgumentException();
		}
		this.model = model;
		model.addSVButtonModelListener(this);
		setLayout(new BorderLayout());
		ActionListener opener = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				showPopupMenu();
			}
		};
		face = new FaceButton();
		face.addActionListener(opener);
		add(face, BorderLayout.CENTER);
		// Only mode 1 adds the arrow; any other mode gives the bare face button.
		if (mode == 1) {
			JButton arrow = new BasicArrowButton(SwingConstants.SOUTH);
			arrow.setFocusable(false);
			arrow.addActionListener(opener);
			add(arrow, BorderLayout.EAST);
		}
	}

	private static SVButtonModel createModel(ComboBoxModel comboBoxModel) {
		DefaultSVButtonModel model = new DefaultSVButtonModel();
		model.add(comboBoxModel);
		Object value = comboBoxModel.getSelectedItem();
		if (value != null) {
			model.setSelectedItem(0, value);
		}
		return model;
	}

	/**
	 * プラットフォームのボタンの余白を見込んだ大きさを返す。
	 */
	public static Dimension toPlatformDependedSize(Dimension d) {
		if (SystemUtils.IS_OS_MAC_OSX) {
			// On macOS 12 pixels of width and 6 of height are added, so 100x20 becomes 112x26;
			// elsewhere a copy of d is returned.
			return new Dimension(d.width + 12, d.height + 6);
		}
		return new Dimension(d);
	}

	public SVButtonModel getModel() {
		return model;
	}

	public void addActionListener(ActionListener l) {
		// Listeners are kept in JComponent's listenerList and are notified by selectItem, not by
		// FaceButton clicks, which only open the popup.
		listenerList.add(ActionListener.class, l);
	}

	public void removeActionListener(ActionListener l) {
		listenerList.remove(ActionListener.class, l);
	}

	public Object getSelectedItem() {
		return model.getSelectedItem();
	}

	/**
	 * 値を選び、ActionEvent を通知する。
	 * @param index 値を含むリストのインデックス。-1は未選択。
	 * @param o 値。未選択はnull。
	 */
	public void selectItem(int index, Object o) {
		// The popup is closed first, so a pick dismisses it before the model changes and the
		// listeners run.
		hidePopupMenu();
		model.setSelectedItem(index, o);
		if (comboBoxModel != null) {
			comboBoxModel.setSelectedItem(o);
		}
		repaint();
		ActionEvent event = new ActionEvent(this, ActionEvent.ACTION_PERFORMED, "selected");
		for (ActionListener l : listenerList.getListeners(ActionListener.class)) {
			l.actionPerformed(event);
		}
	}

	public void setButtonRenderer(SelectedValueButtonRenderer renderer) {
		this.buttonRenderer = renderer;
		repaint();
	}

	public void setListCellRenderer(ListCellRenderer renderer) {
		this.listCellRenderer = renderer;
	}

	public void setLayoutOrientation(int layoutOrientation) {
		this.layoutOrientation = layoutOrientation;
	}

	public void setVisibleRowCount(int visibleRowCount) {
		this.visibleRowCount = visibleRowCount;
	}

	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		// Passing the state to the face and the arrow keeps a disabled component from opening its
		// popup on a click.
		for (Component c : getComponents()) {
			c.setEnabled(enabled);
		}
	}

	/**
	 * 選択肢をポップアップする。
	 */
	public void showPopupMenu() {
		// A new popup is built each time, so it shows the model's current lists; it opens just
		// below the component's left edge.
		hidePopupMenu();
		popupMenu = new JPopupMenu();
		initPopupMenu(popupMenu);
		popupMenu.show(this, 0, getHeight());
	}

	public void hidePopupMenu() {
		if (popupMenu != null) {
			popupMenu.setVisible(false);
			popupMenu = null;
		}
	}

	/**
	 * ポップアップに各リスト(見出し付き)を並べる。
	 */
	protected void initPopupMenu(JPopupMenu popupMenu) {
		for (int i = 0; i < model.size(); i++) {
			// A separator goes between lists, and a list whose name is null gets no caption.
			if (i > 0) {
				popupMenu.addSeparator();
			}
			String name = model.getName(i);
			if (name != null) {
				JLabel caption = new JLabel(name);
				caption.setBorder(BorderFactory.createEmptyBorder(2, 6, 2, 6));
				popupMenu.add(caption);
			}
			popupMenu.add(getList(i));
		}
	}

	/**
	 * index 番目のリストの選択肢を表示する JList を作る。クリックで選択する。
	 */
	protected JList getList(final int index) {
		final JList list = new JList(model.get(index));
		if (listCellRenderer != null) {
			list.setCellRenderer(listCellRenderer);
		}
		list.setLayoutOrientation(layoutOrientation);
		list.setVisibleRowCount(visibleRowCount);
		// Only the list that holds the selection marks it, so an equal value in another list stays
		// unmarked.
		if (model.getSelectedListIndex() == index) {
			list.setSelectedValue(model.getSelectedItem(), false);
		}
		list.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseReleased(MouseEvent e) {
				int i = list.locationToIndex(e.getPoint());
				// locationToIndex returns the nearest cell even for a point below the last one, so
				// the bounds check stops a release in empty space from selecting.
				if (i >= 0 && list.getCellBounds(i, i).contains(e.getPoint())) {
					selectItem(index, list.getModel().getElementAt(i));
				}
			}
		});
		return list;
	}

	/**
	 * 選択肢が変わったので大きさを計算し直して再描画する。
	 */
	protected void updateList() {
		revalidate();
		repaint();
	}

	@Override
	public void listAdded(SVButtonModel source, ListModel newModel) {
		updateList();
	}

	@Override
	public void selectionChanged(SVButtonModel source) {
		repaint();
	}

	/**
	 * 選択値をレンダラで描くボタン。大きさは選択肢をリストのセルレンダラで描いた最大の大きさから決める。
	 */
	private class FaceButton extends JButton {
		private static final long serialVersionUID = 1L;
		private CellRendererPane rendererPane = new CellRendererPane();

		public FaceButton() {
			add(rendererPane);
			setMargin(new Insets(2, 2, 2, 2));
		}

		@Override
		public Dimension getPreferredSize() {
			JList list = new JList();
			ListCellRenderer renderer = listCellRenderer != null ? listCellRenderer : list.getCellRenderer();
			// The size starts at width 24 and the height of a one-space label, so an empty model
			// still gives a usable button.
			Dimension size = new Dimension(24, new JLabel(" ").getPreferredSize().height);
			SVButtonModel svModel = SelectedValueButton.this.model;
			for (int i = 0; i < svModel.size(); i++) {
				ListModel items = svModel.get(i);
				for (int j = 0; j < items.getSize(); j++) {
					Dimension d = renderer.getListCellRendererComponent(list, items.getElementAt(j), j, false, false)
							.getPreferredSize();
					size.width = Math.max(size.width, d.width);
					size.height = Math.max(size.height, d.height);
				}
			}
			Insets insets = getInsets();
			// With the widest option 80x16 and insets of 2 on every side, the result is 96 by 24.
			return new Dimension(size.width + 12 + insets.left + insets.right,
					size.height + 4 + insets.top + insets.bottom);
		}

		@Override
		public Dimension getMinimumSize() {
			// Returning the preferred size stops layouts from squeezing the face below its widest
			// option.
			return getPreferredSize();
		}

		@Override
		protected void paintComponent(Graphics g) {
			super.paintComponent(g);
			if (buttonRenderer == null) {
				return;
			}
			// レンダラには枠を含むボタン全体の大きさを渡す(余白はレンダラが差し引く)
			Rectangle rect = new Rectangle(0, 0, getWidth(), getHeight());
			Component c = buttonRenderer.getButtonRendererComponent(
					SelectedValueButton.this, getSelectedItem(), new Rectangle(rect), isEnabled());
			Dimension size = c.getPreferredSize();
			// The renderer's component is clipped to the button and centred; a 60x20 component in
			// a 100x30 button is drawn at 20, 5.
			int w = Math.min(size.width, rect.width);
			int h = Math.min(size.height, rect.height);
			Container parent = c.getParent();
			rendererPane.paintComponent(g, c, this, rect.x + (rect.width - w) / 2,
					rect.y + (rect.height - h) / 2, w, h, true);
			// 描画のために借りた部品は元のコンテナ(リストのセルレンダラなど)に戻す
			if (parent != null && parent != rendererPane) {
				parent.add(c);
			}
		}
	}
}
