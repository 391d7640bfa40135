/*
 * Builds a three-level tree from an update site. The hidden root holds one branch per package
 * definition that has at least one entry accepted by the current filter. Each branch holds one
 * leaf per accepted version. A leaf stores its checked state as a Boolean user object. Checking
 * one leaf unchecks its siblings, so at most one version per definition is checked. Changing the
 * filter or calling updateTree rebuilds every node from the site, and all leaves come back
 * unchecked.
 */
package jp.drarelor.updater.ui.internal;

import java.util.ArrayList;
import java.util.List;
import java.util.SortedSet;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;

import jp.drarelor.updater.site.PackageDefEntry;
import jp.drarelor.updater.site.PackageEntry;
import jp.drarelor.updater.site.UpdateSite;
import jp.drarelor.updater.ui.AllPackageFilter;
import jp.drarelor.updater.ui.PackageFilter;
import jp.drarelor.updater.version.Version;

public class PackageTreeModel extends DefaultTreeModel {

    private UpdateSite updateSite;
    /**
     * Starts as an AllPackageFilter until setPackageFilter replaces it.
     */
    private PackageFilter packageFilter = new AllPackageFilter();

    public PackageTreeModel(UpdateSite updateSite) {
        // The root is built only after updateSite is assigned. UpdateSiteNode's constructor calls
        // filterPackage, which reads this model's updateSite and packageFilter.
        super(null);
        this.updateSite = updateSite;
        setRoot(new UpdateSiteNode(updateSite));
    }

    public void setPackageFilter(PackageFilter packageFilter) {
        this.packageFilter = packageFilter;
        // The new filter takes effect only through a full rebuild, which drops any existing
        // checks.
        updateTree();
    }

    public PackageFilter getPackageFilter() {
        return this.packageFilter;
    }

    public void updateTree() {
        // setRoot on DefaultTreeModel fires a structure change, so the view reloads the new
        // unchecked nodes.
        setRoot(new UpdateSiteNode(updateSite));
    }

    public List<PackageEntry> getCheckedPackageEntryList() {
        // Lists entries in definition order, with at most one entry per definition.
        return ((UpdateSiteNode) getRoot()).getSelectedPackageEntryList();
    }

    /**
     * Entries whose id or version is absent from the filtered tree are skipped silently. If two
     * entries share an id, the later one stays checked because of the one-per-definition rule.
     */
    public void checkPackage(List<PackageEntry> packageEntryList) {

        UpdateSiteNode updateSiteNode = (UpdateSiteNode) getRoot();

        for (PackageEntry entry : packageEntryList) {

            PackageDefNode packageDefNode = updateSiteNode.getPackageDefNode(entry.getId());

            if (packageDefNode != null) {
                PackageNode node = packageDefNode.getPacakgeEntryNode(entry.getVersion());
                if (node != null) {
                    node.setSelected(true);
                }
            }
        }
    }

    /**
     * Uses the same id-then-version lookup as checkPackage, and returns null when either level has
     * no match.
     */
    public PackageNode getPackageNode(PackageEntry packageEntry) {

        UpdateSiteNode updateSiteNode = (UpdateSiteNode) getRoot();

        PackageDefNode packageDefNode = updateSiteNode.getPackageDefNode(packageEntry.getId());

        if (packageDefNode != null) {
            PackageNode node = packageDefNode.getPacakgeEntryNode(packageEntry.getVersion());
            if (node != null) {
                return node;
            }
        }

        return null;
    }

    /**
     * Keeps the order of the site's sorted set, so a definition's leaves appear in that order.
     */
    protected List<PackageEntry> filterPackage(PackageDefEntry pacakgeDef) {

        SortedSet<PackageEntry> entryList = updateSite.getPackageSet(pacakgeDef.getId());
        List<PackageEntry> filteredEntryList = new ArrayList<PackageEntry>();

        for (PackageEntry entry: entryList) {
            if (packageFilter.accept(updateSite, entry)) {
                filteredEntryList.add(entry);
            }
        }

        return filteredEntryList;
    }

    protected class UpdateSiteNode extends DefaultMutableTreeNode {

        private UpdateSite updateSite;

        public UpdateSiteNode(UpdateSite updateSite) {
            super();
            
            this.updateSite = updateSite;

            for (PackageDefEntry packageDef: updateSite.getPacakgeDefList()) {

                List<PackageEntry> entryList = filterPackage(packageDef);

                // Definitions with no accepted entries get no branch, so a filter can hide whole
                // definitions.
                if (entryList.size() > 0) {
                    add(new PackageDefNode(packageDef, entryList));
                }
            }
        }

        public UpdateSite getUpdateSite() {
            return updateSite;
        }

        public List<PackageEntry> getSelectedPackageEntryList() {
            
            List<PackageEntry> entryList = new ArrayList<PackageEntry>();
            // The cast holds because the constructor adds only PackageDefNode children.
            int count = getChildCount();

            for (int index = 0; index < count; index++) {
                PackageDefNode node = (PackageDefNode) getChildAt(index);
                entryList.addAll(node.getSelectedPackageEntry());
            }

            return entryList;
        }

        /**
         * A linear scan that returns the first branch whose definition id matches.
         */
        public PackageDefNode getPackageDefNode(String id) {

            int count = getChildCount();

            for (int index = 0; index < count; index++) {
                PackageDefNode node = (PackageDefNode) getChildAt(index);
                if (id.equals(node.getPackageDefEntry().getId())) {
                    return node;
                }
            }
            return null;
        }
    }

    public class PackageDefNode extends DefaultMutableTreeNode {

        private PackageDefEntry packageDefEntry;

        public PackageDefNode(PackageDefEntry packageDefEntry, List<PackageEntry> packageEntryList) {
            super();

            this.packageDefEntry = packageDefEntry;
            for (PackageEntry packageEntry: packageEntryList) {
                add(new PackageNode(packageEntry));
            }
        }

        public PackageDefEntry getPackageDefEntry() {
            return packageDefEntry;
        }

        public List<PackageEntry> getSelectedPackageEntry() {
            
            List<PackageEntry> entryList = new ArrayList<PackageEntry>();
            int count = getChildCount();

            for (int index = 0; index < count; index++) {
                PackageNode node = (PackageNode) getChildAt(index);
                if (node.isSelected()) {
                    entryList.add(node.getPackageEntry());
                }
            }

            return entryList;
        }

        /**
         * Each sibling that is switched off fires its own change event. Setting false never clears
         * others, so this does not recurse.
         */
        protected void clearSelection(PackageNode selectedNode) {

            int count = getChildCount();

            for (int index = 0; index < count; index++) {
                PackageNode node = (PackageNode) getChildAt(index);
                if (node != selectedNode && node.isSelected()) {
                    node.setSelected(false);
                }
            }
        }

        /**
         * Matches by Version.equals among the accepted leaves only, and returns null for a version
         * the filter removed.
         */
        public PackageNode getPacakgeEntryNode(Version version) {

            int count = getChildCount();

            for (int index = 0; index < count; index++) {
                PackageNode node = (PackageNode) getChildAt(index);
                if (node.getPackageEntry().getVersion().equals(version)) {
                    return node;
                }
            }

            return null;
        }

        @Override
        public String toString() {
            // The default renderer shows this label for branch rows.
            return packageDefEntry.getLabel();
        }

    }

    public class PackageNode extends DefaultMutableTreeNode {

        private PackageEntry packageEntry;

        public PackageNode(PackageEntry packageEntry) {
            // Starts unchecked, and gives isSelected a Boolean to cast.
            super(Boolean.FALSE);
            this.packageEntry = packageEntry;
        }

        public PackageEntry getPackageEntry() {
            return packageEntry;
        }

        public boolean isSelected() {
            return ((Boolean) getUserObject()).booleanValue();
        }

        public void setSelected(boolean selected) {
            setUserObject(selected);
        }

        @Override
        public void setUserObject(Object userObject) {

            // Non-Boolean values are ignored, so the user object stays Boolean and isSelected's
            // cast cannot fail.
            if (!(userObject instanceof Boolean)) {
                return;
            }

            boolean selected = ((Boolean) userObject).booleanValue();
            Boolean oldValue = (Boolean) getUserObject();

            // The value is stored before the event fires, so listeners read the new state.
            super.setUserObject(selected);

            // Acts only on a real change. For example, checking an already checked leaf fires
            // nothing and does not clear its siblings.
            if (oldValue.booleanValue() != selected) {

                fireTreeNodesChanged(this, PackageTreeModel.this.getPathToRoot(this), null, null);

                if (selected) {
                    // The cast relies on every leaf having been added by a PackageDefNode.
                    PackageDefNode packageNode = (PackageDefNode) getParent();
                    packageNode.clearSelection(this);
                }
            }
        }

        @Override
        public String toString() {
            return packageEntry.getVersion().getStringRepresentation();
        }

    }

}
