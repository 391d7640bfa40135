// Stand-in for jp.drarelor.inkpod.gui.PushableListComboBox of the maker's Inkpod GUI library (not published).
package jp.drarelor.inkpod.gui;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;

/**
 * A split button: the main button shows the selected item and performs the action with it
 * ("push"); the arrow button opens the list, and choosing from the list selects the item and pushes.
 * Selecting fires the property change "selectedItem".
 *
 * @param <L> the list type made by createList()
 * @param <T> the item type
 */
public abstract class PushableListComboBox<L extends JList, T> extends JPanel {
	private static final long serialVersionUID = 1L;

	private L list;
	private JButton button = new JButton();
	private JButton arrowButton = new ArrowButton();
	private Object selectedItem = null;

	public PushableListComboBox(Action action) {
		super(new BorderLayout());
		list = createList();
		button.setAction(action);
		button.setFocusable(false);
		button.addPropertyChangeListener("action", new PropertyChangeListener() {
			@Override
			public void propertyChange(PropertyChangeEvent e) {
				updateButtonText();
			}
		});
		arrowButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				showList();
			}
		});
		add(button, BorderLayout.CENTER);
		add(arrowButton, BorderLayout.EAST);
	}

	/**
	 * @return a new list; its model holds the items
	 */
	protected abstract L createList();

	public L getList() {
		return list;
	}

	public JButton getButton() {
		return button;
	}

	public JButton getArrowButton() {
		return arrowButton;
	}

	public Object getSelectedItem() {
		return selectedItem;
	}

	public void setSelectedItem(T item) {
		Object old = selectedItem;
		selectedItem = item;
		updateButtonText();
		firePropertyChange("selectedItem", old, item);
	}

	/**
	 * Whether the buttons take the keyboard focus.
	 */
	public void setItemFocusable(boolean focusable) {
		button.setFocusable(focusable);
		list.setFocusable(focusable);
	}

	private void updateButtonText() {
		Component c = list.getCellRenderer().getListCellRendererComponent(list, selectedItem, -1, false, false);
		button.setText(c instanceof JLabel ? ((JLabel) c).getText() : String.valueOf(selectedItem));
	}

	private void showList() {
		final JPopupMenu popup = new JPopupMenu();
		list.setSelectedValue(selectedItem, true);
		for (MouseAdapter old : list.getListeners(ChoiceListener.class)) {
			list.removeMouseListener(old);
		}
		list.addMouseListener(new ChoiceListener(popup));
		JScrollPane scroll = new JScrollPane(list);
		scroll.setPreferredSize(new Dimension(Math.max(getWidth(), 160), 240));
		popup.add(scroll);
		popup.show(this, 0, getHeight());
	}

	private class ChoiceListener extends MouseAdapter {
		private JPopupMenu popup;

		ChoiceListener(JPopupMenu popup) {
			this.popup = popup;
		}

		@SuppressWarnings("unchecked")
		@Override
		public void mouseReleased(MouseEvent e) {
			int i = list.locationToIndex(e.getPoint());
			if (i < 0) {
				return;
			}
			popup.setVisible(false);
			setSelectedItem((T) list.getModel().getElementAt(i));
			button.doClick();
		}
	}
}
