/*
 * Accepts an entry only when PackageConfig reports that a package with its id exists. The update
 * site argument is not used. NewPackageFilter accepts exactly the opposite set.
 */
package jp.drarelor.updater.ui;

import jp.drarelor.updater.PackageConfig;
import jp.drarelor.updater.site.PackageEntry;
import jp.drarelor.updater.site.UpdateSite;

public class ExistsPackageFilter implements PackageFilter {

    private PackageConfig packageConfiguration = PackageConfig.getInstance();
    
    public boolean accept(UpdateSite updateSite, PackageEntry packageEntry) {
        return packageConfiguration.existsPackage(packageEntry.getId());
    }
    
}
