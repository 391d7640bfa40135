/*
 * Toolbar panel with a label and a combo box of display scales from 100% to 500% in 10% steps.
 * Choosing an item writes the scale to the context, saves the configuration and repaints the
 * editor panel. configUpdated resyncs the selection from the context's scale. The constructor
 * registers the listener before init builds the combo box.
 */
package jp.drarelor.treeeditor.action;

import com.google.inject.Inject;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

import jp.drarelor.treeeditor.TreeEditorContext;
import jp.drarelor.treeeditor.TreeEditorContextListener;
import jp.drarelor.treeeditor.TreeEditorFrame;
import jp.drarelor.treeeditor.TreeEditorPanel;

/**
 * ツールバー上の表示倍率決定コンポーネント。
 */
public class ScaleSelectionBox
extends JPanel
implements TreeEditorContextListener
{
	private static final long serialVersionUID = 1L;
	private TreeEditorContext context;
	private TreeEditorFrame frame;
	private JComboBox comboBox;

	/**
	 * Left-aligned flow with a vertical gap of 2, aligning the label and combo box on their
	 * baselines.
	 */
	private static FlowLayout getDefaultLayout()
	{
		FlowLayout layout = new FlowLayout(FlowLayout.LEFT);
		layout.setVgap(2);
		layout.setAlignOnBaseline(true);
		return layout;
	}

	/**
	 * コンストラクタ。
	 * @param context
	 * @param frame
	 */
	@Inject
	public ScaleSelectionBox(TreeEditorContext context, TreeEditorFrame frame)
	{
		super(getDefaultLayout());

		this.context = context;
		this.frame = frame;
		// The field stays null until createComboBox assigns it, which must happen before
		// refreshSelection runs.
		comboBox = null;

		// リスナーを追加。
		this.context.addTreeEditorContextListener(this);

		// 初期化。
		init();
		return;
	}

	/**
	 * 最大サイズを制約する。
	 */
	@Override
	public Dimension getMaximumSize()
	{
		Dimension d = super.getMaximumSize();
		// The width is capped at 130 pixels, while the height follows the superclass.
		return new Dimension(130, d.height);
	}

	/**
	 * 初期化処理を実行する。
	 */
	private void init()
	{
		add(new JLabel("表示倍率"));
		add(createComboBox());
		return;
	}

	/**
	 * コンボボックスを作成する。
	 * @return
	 */
	private JComboBox createComboBox()
	{
		JComboBox comboBox = new JComboBox();

		// Values are percentages; the loop yields (500 - 100) / 10 + 1 = 41 items.
		int minScale = 100; //[%]
		int maxScale = 500; //[%]

		// コンボボックスにアイテムを設定
		for (int i = minScale; i <= maxScale; i += 10)
			comboBox.addItem(new ItemObject(i));

		this.comboBox = comboBox;
		// The initial selection is set before the item listener is attached, so building the box
		// does not write the scale back or save the configuration.
		refreshSelection();

		// イベントを管理するリスナーを設定
		comboBox.addItemListener(new ItemListenerImpl());
		return comboBox;
	}

	/**
	 * 設定が更新されたことを認識する。
	 */
	@Override
	public void configUpdated(TreeEditorContext context)
	{
		refreshSelection();
		return;
	}

	@Override
	public void dirtyChanged(TreeEditorContext context)
	{
		return;
	}

	/**
	 * 設定された値を選択状態にする。
	 */
	private void refreshSelection()
	{
		// If the current item already matches at whole-percent precision, the search is skipped;
		// for example, scale 1.5 gives 150 on both sides.
		ItemObject selectedItem = (ItemObject)comboBox.getSelectedItem();
		if ((selectedItem != null) && 
				((int)(selectedItem.getScale() * 100) == (int)(context.getScale() * 100)))
			return;

		// Items are matched within 0.0001; a context scale off the 10% grid, such as 1.05, matches
		// no item and the selection stays as it was.
		for (int i = 0; i < comboBox.getItemCount(); i++)
		{
			ItemObject item = (ItemObject)comboBox.getItemAt(i);
			if (Math.abs(item.getScale() - context.getScale()) < 0.0001)
				comboBox.setSelectedItem(item);
		}
	}

	/**
	 * アイテムを格納するオブジェクト。
	 */
	private class ItemObject
	{
		/**
		 * Scale in percent, for example 150.
		 */
		private int size;

		/**
		 * コンストラクタ。
		 * @param size
		 */
		public ItemObject(int size)
		{
			this.size = size;
			return;
		}

		/**
		 * 表示倍率を取得する。
		 * @return
		 */
		public double getScale()
		{
			// Example: 150 becomes 1.5.
			return this.size / 100.0;
		}

		@Override
		public String toString()
		{
			// Shown in the list as, for example, "150%".
			return String.valueOf(size) + "%";
		}
	}

	/**
	 * アイテムイベント実装。
	 */
	private class ItemListenerImpl
	implements ItemListener
	{
		public ItemListenerImpl() {}

		@Override
		public void itemStateChanged(ItemEvent event)
		{
			// 変更されたアイテムを取得。
			ItemObject selectedItem = (ItemObject)comboBox.getSelectedItem();
			// No selection means nothing to apply.
			if (selectedItem == null)
				return;

			// 設定を変更。
			double scale = selectedItem.getScale();
			// The handler reads the box's current selection rather than the event's item, so each
			// event applies whatever is selected at that moment.
			context.setScale(scale);
			context.saveConfig();

			// アプリ画面を更新。
			TreeEditorPanel editPanel = frame.getTreeEditorPanel();
			editPanel.repaintAll();
			return;
		}
	}
}
