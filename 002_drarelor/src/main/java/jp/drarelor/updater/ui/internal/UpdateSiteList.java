/*
 * A checkable icon list for update sites that allows at most one selected row at a time.
 */
package jp.drarelor.updater.ui.internal;

import javax.swing.ListModel;
import javax.swing.ListSelectionModel;

public class UpdateSiteList extends CheckableIconList {

    public UpdateSiteList(ListModel model) {
        super(model);

        getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    }

}
