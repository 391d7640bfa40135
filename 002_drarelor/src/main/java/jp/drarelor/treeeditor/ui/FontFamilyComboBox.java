/*
 * Builds a drop-down of the local system's font families, with each name drawn in its own face, so
 * a font name can be picked and handed to an action. The constructor fetches family names from
 * GraphicsEnvironment and drops any font that cannot draw its own name or whose name is narrower
 * than the font is tall. It fills a new model that starts with a null entry and installs a
 * listener that restyles the box in the chosen font whenever selectedItem changes.
 * getSelectedFontName returns the selection only when it is a String.
 * FontSizeComboBox.setButtonSize caps the arrow button width.
 */
package jp.drarelor.treeeditor.ui;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.GraphicsEnvironment;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListModel;
import javax.swing.JList;
import javax.swing.ListCellRenderer;

import jp.drarelor.inkpod.gui.PushableListComboBox;

/**
 * フォント名コンボボックス.
 */
public class FontFamilyComboBox
		extends PushableListComboBox<JList, String> {

	private static final long serialVersionUID = 1L;

	/**
	 * Label that FontNameListCellRenderer shows for the null entry at the top of the list.
	 */
	private static final String DEFAULT_FONT = "無指定";

	/**
	 * 新しいコンポーネントを生成する.
	 * @param action 選択したフォント名を通知するアクション.
	 */
	public FontFamilyComboBox(final Action action) {
		super(action);

		// ローカルのフォント名リストを取得
		final String[] fonts
				= GraphicsEnvironment.getLocalGraphicsEnvironment()
									 .getAvailableFontFamilyNames();

		// フォント名を出力するリストのモデル作成
		final JList list = getList();
		// The list's current renderer is kept so it can size each cell in the loop and be put back
		// on the list after the model is replaced.
		final ListCellRenderer renderer = list.getCellRenderer();
		final DefaultListModel<String> model = new DefaultListModel<String>();
		// The null entry means no font is chosen; the renderer draws it as DEFAULT_FONT in
		// SansSerif.
		model.addElement(null);
		for (String name : fonts) {
			// This 12pt instance is only used to test glyph coverage and to measure the name;
			// canDisplayUpTo returns -1 when every character can be drawn, so any index of 0 or
			// more rejects the font.
			final Font font = new Font(name, Font.PLAIN, 12);
			// 自身の名前を表示できないフォントは除外
			if (font.canDisplayUpTo(name) >= 0) continue;
			// 名前の表示幅が高さより小さいフォントも除外
			final FontMetrics fm = list.getFontMetrics(font);
			// For example, a name 10px wide in a font 14px high is skipped, while one 80px wide is
			// kept.
			final int width = fm.stringWidth(name);
			if (width < fm.getHeight()) continue;
			model.addElement(name);
			// レンダラーの推奨サイズを計算する
			Component c = renderer.getListCellRendererComponent(list, name, 0, false, false);
			c.getPreferredSize();
		}

		// The list sees the filtered names only once the whole model is built.
		list.setModel(model);

		// The selectedItem listener is added below this call, so this initial selection does not
		// restyle the component.
		setSelectedItem("SansSerif");
		setBorder(BorderFactory.createEtchedBorder());
		getList().setCellRenderer(renderer);

		// 選択したフォントを表示する
		addPropertyChangeListener("selectedItem", new PropertyChangeListener() {

			@Override
			public void propertyChange(PropertyChangeEvent evt) {
				// The current selection is read instead of the event's new value, and the null
				// entry leaves the font unchanged.
				final Object value = getSelectedItem();
				if (value == null) return;
				if (!(value instanceof String)) return;
				final Font font = new Font(value.toString(), Font.PLAIN, 12);
				// A negative result means the font can draw its whole name, so the box uses it;
				// otherwise the box falls back to 12pt SansSerif.
				if (font.canDisplayUpTo(value.toString()) < 0) {
					setFont(font);
					getButton().setFont(font);
				}
				else {
					setFont(new Font("SansSerif", Font.PLAIN, 12));
					getButton().setFont(font);
				}
			}
		});

		// Pressing the button runs the action passed to the constructor.
		getButton().setAction(action);
		FontSizeComboBox.setButtonSize(this);
		
		setItemFocusable(true);
	}

	/**
	 * フォント名を表示するリストを生成する.
	 * @return 生成したリスト.
	 */
	protected JList createList() {
		// The list uses FontNameListCellRenderer so each entry is drawn in its own font.
		final JList list = new JList();
		list.setCellRenderer(new FontNameListCellRenderer());
		return list;
	}

	/**
	 * 選択されたフォントを取得する.
	 * <p>フォント名として無効な入力がある場合は, nullを返す.</p>
	 * @return 選択されたフォント名. 
	 */
	public String getSelectedFontName() {
		// Null is returned for the null entry and for any value that is not a String.
		final Object value = getSelectedItem();
		if (value == null) return null;
		if (!(value instanceof String)) return null;
		return (String)value;
	}

	/** {@inheritDoc} */
	@Override
	public Dimension getPreferredSize() {
		final Dimension size = super.getPreferredSize();
		// Only the width is capped, at 150px. For example, a preferred size of 230x24 becomes
		// 150x24, and 120x24 is unchanged.
		return new Dimension(Math.min(size.width, 150),
							 size.height);
	}

	/**
	 * フォントを適用するリストセルレンダラー.
	 */
	private static class FontNameListCellRenderer
			extends DefaultListCellRenderer {

		private static final long serialVersionUID = 1L;

		/** {@inheritDoc} */
		@Override
		public Component getListCellRendererComponent(JList list, Object value,
										 int index, boolean isSelected,
										 boolean cellHasFocus) {
			final Component c = super.getListCellRendererComponent(list, value, index,
												 isSelected, cellHasFocus);
			// The null entry is shown as DEFAULT_FONT in SansSerif instead of the text the
			// superclass set.
			if (value == null) {
				setText(FontFamilyComboBox.DEFAULT_FONT);
				c.setFont(new Font("SansSerif", Font.PLAIN, 12));
			}
			else if (value instanceof String) {
				final Font font = new Font(value.toString(), Font.PLAIN, 12);
				// As in the selection listener, a font that cannot draw its own name is shown in
				// SansSerif.
				if (font.canDisplayUpTo(value.toString()) < 0) {
					c.setFont(font);
				}
				else {
					c.setFont(new Font("SansSerif", Font.PLAIN, 12));
				}
			}
			// Only the selected cell paints its background; the others stay transparent.
			setOpaque(isSelected);
			return c;
		}

	}
}
