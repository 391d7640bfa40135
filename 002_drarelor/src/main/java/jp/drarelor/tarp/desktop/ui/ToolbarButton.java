/*
 * Toolbar button driven by its Action. It never takes focus, and it hides its text when the action
 * has a small icon. It shows or hides itself from the action's VISIBILITY value, which it reads at
 * construction and then follows through a property listener. The static helpers store SELECTED and
 * VISIBILITY on the action as Boolean values, which ToolbarToggleButton also reads.
 */
package jp.drarelor.tarp.desktop.ui;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.Action;
import javax.swing.JButton;

import jp.drarelor.tarp.desktop.ActionDef;

/**
 * ツールバー用のボタン。アクションの表示状態(ActionDef.VISIBILITY)に従って表示・非表示を切り替える。
 * アクションの選択・表示状態はアクションのプロパティに保持する。
 */
public class ToolbarButton extends JButton {
	private static final long serialVersionUID = 1L;

	public ToolbarButton(Action action) {
		super(action);
		setFocusable(false);
		if (action.getValue(Action.SMALL_ICON) != null) {
			setHideActionText(true);
		}
		setVisible(isVisible(action));
		action.addPropertyChangeListener(new PropertyChangeListener() {
			@Override
			public void propertyChange(PropertyChangeEvent e) {
				if (ActionDef.VISIBILITY.equals(e.getPropertyName())) {
					// Only Boolean.FALSE hides the button; null or any other value shows it,
					// matching isVisible.
					setVisible(!Boolean.FALSE.equals(e.getNewValue()));
				}
			}
		});
	}

	/**
	 * アクションの選択状態を設定する。
	 */
	public static void setSelected(Action action, boolean selected) {
		action.putValue(ActionDef.SELECTED, Boolean.valueOf(selected));
	}

	/**
	 * @return アクションが選択状態ならtrue。未設定はfalse。
	 */
	public static boolean isSelected(Action action) {
		return Boolean.TRUE.equals(action.getValue(ActionDef.SELECTED));
	}

	/**
	 * アクションの表示状態を設定する。
	 */
	public static void setVisibility(Action action, boolean visible) {
		action.putValue(ActionDef.VISIBILITY, Boolean.valueOf(visible));
	}

	/**
	 * @return アクションを表示するならtrue。未設定はtrue。
	 */
	static boolean isVisible(Action action) {
		return !Boolean.FALSE.equals(action.getValue(ActionDef.VISIBILITY));
	}
}
