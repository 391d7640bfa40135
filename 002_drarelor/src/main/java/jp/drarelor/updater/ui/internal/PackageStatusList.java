/*
 * A checkable icon list for package rows that allows at most one selected row at a time.
 */
package jp.drarelor.updater.ui.internal;

import javax.swing.ListModel;
import javax.swing.ListSelectionModel;

public class PackageStatusList extends CheckableIconList {

    public PackageStatusList(ListModel model) {
        super(model);

        getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    }

}
