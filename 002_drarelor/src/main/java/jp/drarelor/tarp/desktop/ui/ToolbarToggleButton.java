/*
 * Toggle counterpart of ToolbarButton whose pressed state mirrors the action's SELECTED value: it
 * is read at construction, and the listener applies later SELECTED and VISIBILITY changes.
 */
package jp.drarelor.tarp.desktop.ui;

import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.Action;
import javax.swing.JToggleButton;

import jp.drarelor.tarp.desktop.ActionDef;

/**
 * ツールバー用のトグルボタン。押された状態はアクションの選択状態(ToolbarButton.setSelected)に従う。
 */
public class ToolbarToggleButton extends JToggleButton {
	private static final long serialVersionUID = 1L;

	public ToolbarToggleButton(Action action) {
		super(action);
		setFocusable(false);
		if (action.getValue(Action.SMALL_ICON) != null) {
			setHideActionText(true);
		}
		setSelected(ToolbarButton.isSelected(action));
		setVisible(ToolbarButton.isVisible(action));
		action.addPropertyChangeListener(new PropertyChangeListener() {
			@Override
			public void propertyChange(PropertyChangeEvent e) {
				if (ActionDef.SELECTED.equals(e.getPropertyName())) {
					setSelected(Boolean.TRUE.equals(e.getNewValue()));
				} else if (ActionDef.VISIBILITY.equals(e.getPropertyName())) {
					setVisible(!Boolean.FALSE.equals(e.getNewValue()));
				}
			}
		});
	}

	/**
	 * 押しても自分では切り替わらず、アクションの選択状態を表示し続ける。
	 */
	@Override
	protected void fireActionPerformed(ActionEvent event) {
		// Swing's toggle model has already flipped the selection when this runs, so restoring the
		// action's stored value first keeps a click from changing the shown state; it changes only
		// when SELECTED is set on the action.
		setSelected(ToolbarButton.isSelected(getAction()));
		super.fireActionPerformed(event);
	}
}
