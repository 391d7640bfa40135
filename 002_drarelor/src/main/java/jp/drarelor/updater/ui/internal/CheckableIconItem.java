/*
 * Checkable item that also supplies an icon; a null icon makes CheckableIconList use its empty
 * icon.
 */
package jp.drarelor.updater.ui.internal;

import javax.swing.Icon;

/**
 * チェックボックスとの連動のあるアイテム
 *
 */
public interface CheckableIconItem extends CheckableItem {
	Icon getIcon();
}
