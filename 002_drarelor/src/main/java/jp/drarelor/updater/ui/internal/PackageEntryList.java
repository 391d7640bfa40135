/*
 * A CheckableIconList that takes only a PackageEntryListModel as its model and adds no behaviour.
 */
package jp.drarelor.updater.ui.internal;

/**
 * パッケージ一覧を表示するリスト
 *
 */
public class PackageEntryList extends CheckableIconList {
	public PackageEntryList(PackageEntryListModel model) {
		super(model);
	}
}
