/*
 * A Swing list model that turns an update site's package entries into checkable rows, each showing
 * a label, a version and an optional icon. setPackageEntryList wraps each entry in a
 * PackageEntryItem and appends it to the backing list. It then sorts the list and tells listeners
 * that the whole range changed. Every item starts checked. Unchecking or rechecking an item fires
 * a change for that item's row alone. getCheckedEntryList collects the entries whose items are
 * still checked, in display order.
 */
package jp.drarelor.updater.ui.internal;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.swing.AbstractListModel;
import javax.swing.Icon;

import jp.drarelor.updater.PackageProperties;
import jp.drarelor.updater.UpdateServiceConfig;
import jp.drarelor.updater.site.PackageEntry;
import jp.drarelor.updater.site.UpdateSite;
import jp.drarelor.updater.version.Version;

public class PackageEntryListModel extends AbstractListModel {

    /**
     * Rows in display order. PackageEntryItem.setChecked finds its row here with indexOf, and
     * since the item class does not override equals, that lookup matches by identity.
     */
    private List<PackageEntryItem> list = new ArrayList<PackageEntryItem>();
    private UpdateServiceConfig updateServiceConfig = UpdateServiceConfig.getInstance();
    private UpdateSite updateSite;

    /**
     * Puts main packages first, then compares the full labels, version text included. For example,
     * "Foo Version 1.10" sorts before "Foo Version 1.9", because at the third character '1' is
     * less than '9'.
     */
    private Comparator<PackageEntryItem> itemComparator = new Comparator<PackageEntryItem>() {

        public int compare(PackageEntryItem i1, PackageEntryItem i2) {

            PackageEntry e1 = i1.getPackageEntry();
            PackageEntry e2 = i2.getPackageEntry();

            if (updateServiceConfig.isMainPackage(e1)) {
                return -1;
            }

            if (updateServiceConfig.isMainPackage(e2)) {
                return 1;
            }

            return i1.getLabel().compareTo(i2.getLabel());
        }

    };

    public PackageEntryListModel() {

    }

    /**
     * Any IOException raised while building the items passes straight to the caller.
     */
    public PackageEntryListModel(UpdateSite updateSite, List<PackageEntry> pacakgeEntryList)
            throws IOException {
        setPackageEntryList(updateSite, pacakgeEntryList);
    }

    public void setPackageEntryList(UpdateSite updateSite,
            List<PackageEntry> packageEntryList) throws IOException {

        // The site is stored first so that getUpdateSite answers for this list even if building
        // the items fails partway.
        this.updateSite = updateSite;

        for (PackageEntry entry : packageEntryList) {
            // Each item reads its label from the site's package definition. An IOException stops
            // the loop, leaving the items already appended in the list and not yet sorted.
            list.add(new PackageEntryItem(updateSite, entry));
        }
        Collections.sort(list, itemComparator);

        // The range 0 to size-1 covers every row, including rows appended by earlier calls.
        fireContentsChanged(this, 0, list.size() - 1);
    }

    public UpdateSite getUpdateSite() {
        return this.updateSite;
    }

    public List<PackageEntryItem> getItemList() {
        // A read-only view of the live list, so it reflects later appends and resorts.
        return Collections.unmodifiableList(list);
    }

    /**
     * Walks the rows in sorted order, so checked entries come back main package first and then by
     * label.
     */
    public List<PackageEntry> getCheckedEntryList() {
        List<PackageEntry> checkedList = new ArrayList<PackageEntry>();
        for (PackageEntryItem item: list) {
            if (item.isChecked()) {
                checkedList.add(item.getPackageEntry());
            }
        }
        return Collections.unmodifiableList(checkedList);
    }

    public Object getElementAt(int index) {
        return list.get(index);
    }

    public int getSize() {
        return list.size();
    }

    /**
     * One row, combining a package entry with its site label, version and medium icon. Its check
     * state is kept only here, not in the entry.
     */
    public class PackageEntryItem implements CheckableIconItem {

        private PackageEntry packageEntry;
        private String label;
        private Version version;
        private Icon icon = null;
        /**
         * True by default, so every offered entry counts as chosen until the user unchecks it.
         */
        private boolean checked = true;

        /**
         * The label and icon are resolved once here. If the entry has no properties object, the
         * icon stays null.
         */
        public PackageEntryItem(UpdateSite updateSite, PackageEntry packageEntry) throws IOException {

            this.packageEntry = packageEntry;
            this.label = updateSite.getPackageDef(packageEntry.getId()).getLabel();

            PackageProperties properties = packageEntry.getPackageProperties();

            if (properties != null) {
                icon = properties.getIcon("icon.medium");
            }

            version = packageEntry.getVersion();
        }

        public PackageEntry getPackageEntry() {
            return packageEntry;
        }

        public String getLabel() {
            // Built on every call from the fixed label and the entry's version, for example "Foo
            // Version 1.2".
            return label + " Version " + version.getStringRepresentation();
        }

        public Icon getIcon() {
            return icon;
        }

        public boolean isChecked() {
            return checked;
        }

        public void setChecked(boolean checked) {
            this.checked = checked;

            // Fires a change for this item's row only, so the list repaints that one check box.
            int index = list.indexOf(this);
            fireContentsChanged(PackageEntryListModel.this, index, index);
        }

        /**
         * Every package entry row can be toggled.
         */
        public boolean isCheckEnabled() {
            return true;
        }

    }
}
