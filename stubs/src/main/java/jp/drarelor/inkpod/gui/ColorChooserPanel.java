// Stand-in for jp.drarelor.inkpod.gui.ColorChooserPanel of the maker's Inkpod GUI library (not published).
package jp.drarelor.inkpod.gui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

/**
 * A colour chooser: palettes in tabs, the recent colours, and a button for a full colour dialog
 * (openColorChooser, supplied by the subclass). Picking a colour records it in the recent colours
 * and notifies the action listeners.
 */
public abstract class ColorChooserPanel extends JPanel {
	private static final long serialVersionUID = 1L;

	private JTabbedPane palettes = new JTabbedPane();
	private JPanel recentPanel = new JPanel(new BorderLayout());
	private RecentColorPickerModel recentModel = null;
	private Color selectedColor = null;

	private ActionListener pickListener = new ActionListener() {
		@Override
		public void actionPerformed(ActionEvent e) {
			pick(((ColorPickerPanel) e.getSource()).getSelectedColor());
		}
	};

	public ColorChooserPanel() {
		setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
		setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));
		recentPanel.setOpaque(false);
		JButton more = new JButton("その他の色...");
		more.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				Color color = openColorChooser();
				if (color != null) {
					pick(color);
				}
			}
		});
		add(palettes);
		add(recentPanel);
		add(more);
	}

	/**
	 * Shows a full colour dialog.
	 * @return the chosen colour, or null when cancelled
	 */
	protected abstract Color openColorChooser();

	public void addColorPickerPanel(String name, ColorPickerPanel panel) {
		panel.addActionListener(pickListener);
		palettes.addTab(name, panel);
	}

	/**
	 * Shows the recent colours of the model, or none when null.
	 */
	public void setRecentColorPickerModel(RecentColorPickerModel model) {
		this.recentModel = model;
		recentPanel.removeAll();
		if (model != null && model.getSize() > 0) {
			Color[] colors = new Color[model.getSize()];
			for (int i = 0; i < colors.length; i++) {
				colors[i] = model.getColor(i);
			}
			ColorPickerPanel recent = new ColorPickerPanel(new DefaultColorPickerModel(colors),
					12, 12, RecentColorPickerModel.MAX_SIZE, 1);
			recent.addActionListener(pickListener);
			recentPanel.add(new JLabel("最近使った色"), BorderLayout.NORTH);
			recentPanel.add(recent, BorderLayout.CENTER);
		}
		revalidate();
	}

	public Color getSelectedColor() {
		return selectedColor;
	}

	public void setSelectedColor(Color color) {
		this.selectedColor = color;
	}

	public void addActionListener(ActionListener l) {
		listenerList.add(ActionListener.class, l);
	}

	public void removeActionListener(ActionListener l) {
		listenerList.remove(ActionListener.class, l);
	}

	private void pick(Color color) {
		selectedColor = color;
		if (recentModel != null) {
			recentModel.addColor(color);
		}
		ActionEvent event = new ActionEvent(this, ActionEvent.ACTION_PERFORMED, "picked");
		for (ActionListener l : listenerList.getListeners(ActionListener.class)) {
			l.actionPerformed(event);
		}
	}
}
