/*
 * A label plus a combo box of scales from 100% to 500% in steps of 10, kept in step with the
 * context in both directions. Picking an item stores its scale in the context, saves the config
 * and invalidates the editor nodes. The constructor registers the panel as a context listener, so
 * configUpdated moves the selection to the item matching the context's scale.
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

import jp.drarelor.treeeditor.ITreeEditorPanel;
import jp.drarelor.treeeditor.TreeEditorContext;
import jp.drarelor.treeeditor.TreeEditorContextListener;
import jp.drarelor.treeeditor.TreeEditorFrame;

/**
 * 表示倍率を選択するコンボボックスを持つパネルです。
 */
public class ScaleSelectionBox extends JPanel implements TreeEditorContextListener {

	private static final long serialVersionUID = 1L;
	
	private TreeEditorContext context;
	private TreeEditorFrame frame;

	private JComboBox comboBox;

	/**
	 * Static because it is called as the super constructor argument, before any field is set.
	 */
	private static FlowLayout getDefaultLayout() {
		FlowLayout layout = new FlowLayout(FlowLayout.LEFT);
		layout.setVgap(2);
		layout.setAlignOnBaseline(true);
		return layout;
	}
	
	/**
	 * {@link ScaleSelectionBox}を構築します。
	 * @param context コンテキスト
	 * @param frame 親フレーム
	 */
	@Inject
	public ScaleSelectionBox(final TreeEditorContext context,
			final TreeEditorFrame frame) {
		super(getDefaultLayout());
		
		this.context = context;
		this.frame = frame;
		this.comboBox = null;

		this.context.addTreeEditorContextListener(this);
		init();
	}

	/**
	 * Capping the maximum at the preferred size stops layouts that honour maximum size from
	 * stretching the panel.
	 */
	@Override
	public Dimension getMaximumSize() {
		return super.getPreferredSize();
	}

	private void init() {
		add(new JLabel("表示倍率"));
		add(createComboBox());
	}
	
	private JComboBox createComboBox() {

		final JComboBox comboBox = new JComboBox();
		
		int minScale = 100;
		int maxScale = 500;
		for (int i = minScale; i <= maxScale; i += 10) {
			comboBox.addItem(new ItemObject(i));
		}
		// The field must be set before refreshSelection reads it. The listener is added
		// afterwards, so the initial selection does not write the config.
		this.comboBox = comboBox;
		refreshSelection();
		
		comboBox.addItemListener(new ItemListenerImpl());
		return comboBox;
	}
	
	@Override
	public void configUpdated(final TreeEditorContext context) {
		refreshSelection();
	}

	@Override
	public void dirtyChanged(final TreeEditorContext context) {
	}
	
	private class ItemObject {
		
		private int size;

		public ItemObject(final int size) {
			this.size = size;
		}
		
		public double getScale() {
			// For example, size 150 gives 1.5 and toString shows "150%".
			return size / 100.0;
		}
		
		@Override
		public String toString() {
			return String.valueOf(size) + "%";
		}
		
	}
	
	private void refreshSelection() {
		// An early return when the selection already matches at whole-percent precision (both
		// values ×100 and truncated) avoids a setSelectedItem that would fire the item listener
		// and save again.
		ItemObject selectedItem = (ItemObject) comboBox.getSelectedItem();
		if (selectedItem != null) {
			if ((int)(selectedItem.getScale() * 100) == (int) (context.getScale() * 100)) {
				return;
			}
		}
		
		for (int i = 0; i < comboBox.getItemCount(); i++) {
			ItemObject item = (ItemObject) comboBox.getItemAt(i);
			// The 0.0001 tolerance absorbs floating error from ±0.1 steps. A scale matching no
			// item, such as 1.05, leaves the selection unchanged.
			if (Math.abs(item.getScale() - context.getScale()) < 0.0001) {
				comboBox.setSelectedItem(item);
			}
		}
	}
	
	private class ItemListenerImpl implements ItemListener {

		public ItemListenerImpl() {
		}

		@Override
		public void itemStateChanged(ItemEvent e) {
			ItemObject selectedItem = (ItemObject) comboBox.getSelectedItem();
			if (selectedItem == null) {
				return;
			}
			double scale = selectedItem.getScale();
			
			context.setScale(scale);
			context.saveConfig();

			// 編集画面のノードを無効化
			final ITreeEditorPanel editPanel =
					frame.getITreeEditorPanel();
			editPanel.invalidateAllNodes();
		}
		
	}
}
