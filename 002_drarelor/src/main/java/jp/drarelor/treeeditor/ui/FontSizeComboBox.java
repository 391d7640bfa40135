/*
 * Editable combo box that offers preset font sizes plus an "unspecified" entry, and passes
 * selection changes on to a given Action. An inner ActionListener forwards each action event to
 * changedAction unless the disabled flag is set. setFocusedItem raises that flag around a
 * selection made from code, so those changes are not reported. getSelectedFontSize turns the
 * current item (a preset Integer, the unspecified label or typed text) into a Number. The static
 * setButtonSize caps arrow-button widths, and FontFamilyComboBox uses it as well.
 */
package jp.drarelor.treeeditor.ui;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.SwingConstants;
import javax.swing.plaf.metal.MetalComboBoxUI;

import jp.drarelor.inkpod.gui.PushableListComboBox;
import jp.drarelor.tarp.desktop.WidgetMaker;

/**
 * フォントサイズコンボボックス.
 */
public class FontSizeComboBox
		extends JComboBox {

	private static final long serialVersionUID = 1L;

	/** 無指定のフォントサイズ. */
	public static final int DEFAULT_SIZE = -1;

	/** 無指定のフォントサイズの名前. */
	public static final String DEFAULT_SIZE_NAME = "無指定";

	/** リストセルのX方向余白(px). */
	public static final int X_MARGIN = 16;

	/** フォントサイズ候補リスト. */
	private static final Object[] SIZE_LIST = {
		DEFAULT_SIZE_NAME, 8, 9, 10, 11, 12, 14, 16, 18, 20, 22, 24, 26, 28, 30, 32,
	};

	/** コンボボックスのボタン部分の幅. */
	private static final int BUTTON_WIDTH = 20;

	/**
	 * コンボボックスのボタン部分の幅を一律化する.
	 * @param comboBox 設定するコンボボックス.
	 */
	public static void setButtonSize(final PushableListComboBox<?, ?> comboBox) {
		if (comboBox == null) throw new IllegalArgumentException();
		// コンボボックスのボタンを所得して幅を固定
		final JButton button = comboBox.getArrowButton();
		// Each width is lowered to at most 20 and the height is kept. For example, a preferred
		// size of 24x18 becomes 20x18, while a width of 16 stays 16.
		Dimension size = button.getPreferredSize();
		if (size != null) {
			button.setPreferredSize(new Dimension(Math.min(size.width, BUTTON_WIDTH),
												  size.height));
		}
		size = button.getMaximumSize();
		if (size != null) {
			button.setMaximumSize(new Dimension(Math.min(size.width, BUTTON_WIDTH),
												size.height));
		}
		size = button.getMinimumSize();
		if (size != null) {
			button.setMinimumSize(new Dimension(Math.min(size.width, BUTTON_WIDTH),
												size.height));
		}
	}

	/** 選択が変更されたときに通知するアクション. */
	private Action changedAction;

	/** アクションを実行しないならtrue. */
	private boolean disabled;

	/**
	 * 新しいフォントサイズコンボボックスを生成する.
	 * @param action フォントサイズが変更されたときに通知するアクション.
	 */
	public FontSizeComboBox(final Action action) {
		super();
		// The action is required, because the inner listener calls it without a null check.
		if (action == null) throw new IllegalArgumentException();

		// Windows以外ではMetalのComboBoxUIを使う
		if (!WidgetMaker.isWindows()) setUI(new MetalComboBoxUI());

		this.disabled = false;
		this.changedAction = action;
		// This listener is the only path from selection events to changedAction.
		this.addActionListener(new ActionListenerImpl());

		// フォントサイズを選択肢として追加
		final DefaultComboBoxModel<Object> model = new DefaultComboBoxModel<Object>();
		// The items are added in SIZE_LIST order, so the unspecified label comes first.
		for (Object size : SIZE_LIST) model.addElement(size);
		setModel(model);

		// デフォルトで12ptを選択状態に
		setSelectedItem(12);
		setBorder(BorderFactory.createEtchedBorder());

		// 最大の幅を図って幅が途中で代わらないように
		final Dimension prefSize = getPreferredSize();
		// The width is measured before the custom renderer and editing are installed. For example,
		// a preferred width of 60 gives 60 + 16 + 2 = 78 as the maximum width, and the height
		// stays unbounded.
		prefSize.width += X_MARGIN;
		setMaximumSize(new Dimension(prefSize.width + 2, Integer.MAX_VALUE));
		setRenderer(new FontSizeListCellRendrer());
		// Editing lets the user type sizes outside the presets, which getSelectedFontSize then
		// parses.
		setEditable(true);
	}

	/**
	 * 現在指定されているフォントサイズを取得する.
	 * <p>フォントサイズとして無効な入力がある場合は, nullを返す.</p>
	 * @return 現在指定されているフォントサイズ. 
	 */
	public Number getSelectedFontSize() {
		// The label gives -1, typed text such as "13.5" gives a Double of 13.5, unparsable text
		// such as "abc" gives null, and a preset Integer is returned unchanged.
		final Object value = getSelectedItem();
		if (value == null) return null;
		if (value instanceof String) {
			if (FontSizeComboBox.DEFAULT_SIZE_NAME.equals(value)) {
				return FontSizeComboBox.DEFAULT_SIZE;
			}
			final String v = value.toString();
			try {
				// Typed text always becomes a Double, so "12" yields 12.0, while the preset 12
				// yields an Integer.
				return Double.parseDouble(v);
			}
			catch (NumberFormatException e) {
				return null;
			}
		}
		if (!(value instanceof Number)) return null;
		return (Number)value;
	}

	/**
	 * フォントサイズを選択状態にする.
	 * <p>このメソッドで設定をしたイベントは無視される.</p>
	 * <p>このメソッドでは{@link #getSelectedFontSize()}の戻り値を
	 * <b>Integer</b>型に統一する.</p>
	 * @param anObject フォントサイズ. 負の数は「無指定」.
	 */
	public void setFocusedItem(final int anObject) {
		// The flag is cleared in finally, so events stay blocked only during this call even if
		// setSelectedItem throws. For example, -5 selects the label and 14 selects the boxed
		// Integer 14.
		this.disabled = true;
		try {
			if (anObject < 0) setSelectedItem(DEFAULT_SIZE_NAME);
			else setSelectedItem(anObject);
		}
		finally {
			this.disabled = false;
		}
	}

	/**
	 * アクション呼び出し用.
	 */
	private class ActionListenerImpl
			implements ActionListener {

		/** {@inheritDoc} */
		@Override
		public void actionPerformed(final ActionEvent e) {
			if (e == null) throw new IllegalArgumentException();
			// Events raised while setFocusedItem runs are dropped here.
			if (disabled) return;
			changedAction.actionPerformed(e);
		}
	}

	/**
	 * フォントサイズ候補を画面に表示するリストセルレンダラー.
	 */
	private static class FontSizeListCellRendrer
			extends DefaultListCellRenderer {

		private static final long serialVersionUID = 1L;

		/**
		 * 新しいリストセルレンダラを生成する.
		 */
		public FontSizeListCellRendrer() {
			// Sizes are right-aligned in black.
			setForeground(Color.BLACK);
			setHorizontalTextPosition(SwingConstants.RIGHT);
			setHorizontalAlignment(SwingConstants.RIGHT);
		}

		/** {@inheritDoc} */
		@Override
		public Component getListCellRendererComponent(final JList list,
					final Object value, final int index,
					final boolean isSelected, final boolean cellHasFocus) {
			// String.valueOf turns null into "null", and a negative Integer is replaced by
			// DEFAULT_SIZE_NAME.
			String label = String.valueOf(value);
			if (value != null && value instanceof Integer) {
				final Integer intValue = (Integer)value;
				if (intValue.intValue() < 0) label = DEFAULT_SIZE_NAME;
			}
			final Component c = super.getListCellRendererComponent(list, label, index,
												 isSelected, cellHasFocus);
			// Only the selected row paints its background.
			setOpaque(isSelected);
			return c;
		}

	}
}
