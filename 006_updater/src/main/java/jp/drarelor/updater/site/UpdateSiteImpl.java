/*
 * Collects the package and package-def entries parsed from one or more update sites, keeping them
 * both in arrival order and indexed by id. addPackage files each entry into a per-id set ordered
 * by descending version, so the first element of getPackageSet is the newest; addPackageDef keeps
 * one definition per id. The collections are plain unsynchronized lists and maps, filled while the
 * fetcher parses and read afterwards.
 */
package jp.drarelor.updater.site;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.SortedSet;
import java.util.TreeSet;

public class UpdateSiteImpl implements UpdateSite {

    /**
     * TreeSet treats a comparison result of 0 as a duplicate: if one id arrives as 1.0, 2.0 and
     * then 1.0 again, and the two 1.0 versions compare equal, the set holds [2.0, 1.0] while
     * packageList keeps all three.
     */
    private static final Comparator<PackageEntry> packageComparator
            = new Comparator<PackageEntry>() {
        @Override
        public int compare(PackageEntry e1, PackageEntry e2) {
            // バージョンを降順にソート
            return e2.getVersion().compareTo(e1.getVersion());
        }
    };

    private List<PackageEntry> packageList = new ArrayList<PackageEntry>();
    private Map<String, SortedSet<PackageEntry>> packageTable
            = new HashMap<String, SortedSet<PackageEntry>>();
    private List<PackageDefEntry> packageDefList = new ArrayList<PackageDefEntry>();
    private Map<String, PackageDefEntry> packageDefTable
            = new HashMap<String, PackageDefEntry>();

    private UpdateSiteFetcher fetcher;

    public UpdateSiteImpl(UpdateSiteFetcher fetcher) {
        this.fetcher = fetcher;
    }

    @Override
    public UpdateSiteFetcher getFetcher() {
        return this.fetcher;
    }

    public void addPackage(PackageEntry packageEntry) {
        packageList.add(packageEntry);

        // IDによる結合
        SortedSet<PackageEntry> entrySet;
        if(packageTable.containsKey(packageEntry.getId())) {
            entrySet = packageTable.get(packageEntry.getId());
        } else {
            entrySet = new TreeSet<PackageEntry>(packageComparator);
            packageTable.put(packageEntry.getId(), entrySet);
        }

        entrySet.add(packageEntry);
    }

    public List<PackageEntry> getPackageList() {
        return Collections.unmodifiableList(packageList);
    }

    /**
     * Returns null for an unknown id, and returns the live set rather than a copy.
     */
    @Override
    public SortedSet<PackageEntry> getPackageSet(String id) {
        return packageTable.get(id);
    }

    public void addPackageDef(PackageDefEntry packageDefEntry) {
        packageDefList.add(packageDefEntry);
        // A later definition with the same id replaces the earlier one in the table, though both
        // stay in the list.
        packageDefTable.put(packageDefEntry.getId(), packageDefEntry);
    }

    @Override
    public List<PackageDefEntry> getPacakgeDefList() {
        return Collections.unmodifiableList(packageDefList);
    }

    @Override
    public PackageDefEntry getPackageDef(String id) {
        return packageDefTable.get(id);
    }
}
