/*
 * A list model of the packages that UpdateService reports, with main packages first and the rest
 * ordered by name. Each row's check box mirrors the package's enabled state: checked means not
 * disabled. Toggling a check asks the service to disable or enable the package. It then rereads
 * the state from the PackageStatus, so the row shows what the service actually applied. Only
 * removable packages get an enabled check box. The rows are built once, in the constructor.
 */
package jp.drarelor.updater.ui.internal;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.swing.AbstractListModel;
import javax.swing.Icon;

import jp.drarelor.updater.PackageStatus;
import jp.drarelor.updater.UpdateService;
import jp.drarelor.updater.UpdateServiceConfig;

public class PackageStatusListModel extends AbstractListModel {

    private UpdateService updateService;
    private List<PackageStatusItem> list = new ArrayList<PackageStatusItem>();

    /**
     * Static and shared by every model. It fetches the config once and, unlike the row labels,
     * compares plain names without the version.
     */
    private static Comparator<PackageStatusItem> itemComparator = new Comparator<PackageStatusItem>() {

        private final UpdateServiceConfig serviceConfig
                = UpdateServiceConfig.getInstance();

        public int compare(PackageStatusItem o1, PackageStatusItem o2) {

            if (serviceConfig.isMainPackage(o1.getPackageStatus().getId())) {
                return -1;
            }

            if (serviceConfig.isMainPackage(o2.getPackageStatus().getId())) {
                return 1;
            }

            return o1.getPackageStatus().getName().compareTo(
                    o2.getPackageStatus().getName());
        }
    };

    /**
     * The service's package list is read and sorted only here.
     */
    public PackageStatusListModel(UpdateService updateService) {

        this.updateService = updateService;

        for (PackageStatus ps: updateService.getPackages()) {
            list.add(new PackageStatusItem(ps));
        }

        Collections.sort(list, itemComparator);
    }

    public Object getElementAt(int index) {
        return list.get(index);
    }

    public int getSize() {
        return list.size();
    }

    public class PackageStatusItem implements CheckableIconItem, DisableableItem{

        private PackageStatus packageStatus;
        private Icon icon;
        private String label;
        private boolean checked;
        private boolean checkEnabled;
        private boolean disabled;

        public PackageStatusItem(PackageStatus packageStatus) {

            this.packageStatus = packageStatus;

            // A package whose properties fail to load with an IOException simply gets no icon.
            try {
                icon = packageStatus.getProperties().getIcon(
                    "icon.medium");
            } catch (IOException ex) {
                icon = null;
            }

            label = packageStatus.getName() + " Version " +
                    packageStatus.getVersion().getStringRepresentation();

            // Checked and disabled always start as opposites, both taken from the package's
            // disabled flag.
            checked = !packageStatus.isDisabled();
            // Non-removable packages show a check box the user cannot toggle.
            checkEnabled = packageStatus.isRemovable();
            disabled = packageStatus.isDisabled();
        }

        public PackageStatus getPackageStatus() {
            return packageStatus;
        }

        public Icon getIcon() {
            return icon;
        }

        public String getLabel() {
            return label;
        }

        public boolean isChecked() {
            return checked;
        }

        public boolean isCheckEnabled() {
            return checkEnabled;
        }

        public void setChecked(boolean checked) {

            String id = packageStatus.getId();

            // If the service throws IOException, checked and disabled keep their old values and no
            // change event fires, so the row keeps its previous state.
            try {

                // Unchecking disables the package, so the flag passed is the inverse of checked.
                updateService.setPackageDisabled(id, !checked);
                // Rereads the state rather than trusting the argument, in case the service did not
                // apply the request.
                this.checked = !packageStatus.isDisabled();
                this.disabled = packageStatus.isDisabled();

                int index = list.indexOf(this);
                fireContentsChanged(PackageStatusListModel.this, index, index);

            } catch (IOException ex) {
                // ignore
            }
        }

        public boolean isDisabled() {
            return disabled;
        }

    }

}
