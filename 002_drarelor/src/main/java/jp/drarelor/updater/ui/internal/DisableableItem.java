/*
 * When true, CheckableIconList greys the item's label, separately from whether its checkbox can be
 * toggled.
 */
package jp.drarelor.updater.ui.internal;

/**
 * 無効化可能なアイテム
 *
 */
public interface DisableableItem {
	public boolean isDisabled();
}
