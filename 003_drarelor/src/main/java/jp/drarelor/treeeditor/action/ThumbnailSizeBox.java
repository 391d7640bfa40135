/*
 * A toolbar panel with a label and a combo box of fixed pixel sizes; choosing a size stores it in
 * the shared editor context, saves the configuration and repaints the frame. The combo box is
 * built once in the constructor. The entry equal to the context's current thumbnail size is
 * selected before the listener is attached, so that initial selection does not trigger a save.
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
import jp.drarelor.treeeditor.TreeEditorFrame;

public class ThumbnailSizeBox extends JPanel {
	
	private static final long serialVersionUID = 1L;

	
	/** サイズリスト */
	private static final int[] SIZE_LIST = { 50, 100, 150, 200, 250, 300, 350, 400, 450, 500, 600, 
		768, 864, 1024, 1050, 1200, 1500, 2000, 2400 };
	
	
	private static FlowLayout getDefaultLayout() {
		FlowLayout layout = new FlowLayout(FlowLayout.LEFT);
		layout.setVgap(2);
		layout.setAlignOnBaseline(true);
		return layout;
	}

	
	private TreeEditorContext context;
	
	private TreeEditorFrame frame;
	
	private JComboBox comboBox;


	@Inject
	public ThumbnailSizeBox(TreeEditorContext context, TreeEditorFrame frame) {
		super(getDefaultLayout());
		this.context = context;
		this.frame = frame;
		this.comboBox = null;
		init();
	}
	
	
	@Override
	public Dimension getMaximumSize() {
		Dimension d = super.getMaximumSize();
		// Caps the width at 150 pixels while keeping the layout's height, so containers that
		// honour maximum size do not stretch this panel sideways.
		return new Dimension(150, d.height);
	}
	
	
	private void init() {
		add(new JLabel("画像サイズ"));
		add(createComboBox());
	}
	
	
	private JComboBox createComboBox() {
		JComboBox comboBox = new JComboBox();
		for (int i = 0; i < SIZE_LIST.length; i ++) {
			int size = SIZE_LIST[i];
			comboBox.addItem(new ItemObject(size));
		}
		for (int i = 0; i < comboBox.getItemCount(); i ++) {
			ItemObject item = (ItemObject) comboBox.getItemAt(i);
			if (item.getSize() == context.getThumbnailSize()) {
				comboBox.setSelectedItem(item);
			}
		}
		this.comboBox = comboBox;
		comboBox.addItemListener(new ItemListenerImpl());
		return comboBox;
	}
	
	
	private class ItemObject {

		private int size;
		
		public ItemObject(int size) {
			this.size = size;
		}
		

		public int getSize() {
			return size;
		}
		
		
		public String toString() {
			return String.valueOf(size) + "px";
		}
	}

	
	private class ItemListenerImpl implements ItemListener {
		public ItemListenerImpl() {
		}

		public void itemStateChanged(ItemEvent event) {
			// Reads the selection from the combo box rather than from the event, so both the
			// deselect and select events of one change apply the same size; null occurs when
			// nothing is selected.
			ItemObject selectedItem = (ItemObject) comboBox.getSelectedItem();
			if (selectedItem == null) {
				return;
			}
			context.setThumbnailSize(selectedItem.getSize());
			context.saveConfig();
			frame.repaint();
		}
	}
}
