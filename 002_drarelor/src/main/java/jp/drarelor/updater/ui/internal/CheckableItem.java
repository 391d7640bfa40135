/*
 * Contract read by CheckableIconList: label text, check state, and whether a click or Space may
 * toggle it.
 */
package jp.drarelor.updater.ui.internal;

/**
 * チェックボックスとの連動のあるアイテム
 *
 */
public interface CheckableItem {
	String getLabel();

	void setChecked(boolean checked);
	boolean isChecked();
	boolean isCheckEnabled();
}
