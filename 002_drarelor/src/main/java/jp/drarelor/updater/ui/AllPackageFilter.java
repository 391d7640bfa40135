/*
 * Package filter that accepts every entry from every update site without looking at it.
 */
package jp.drarelor.updater.ui;

import jp.drarelor.updater.site.PackageEntry;
import jp.drarelor.updater.site.UpdateSite;

public class AllPackageFilter implements PackageFilter {

    public boolean accept(UpdateSite updateSite, PackageEntry packageEntry) {
        return true;
    }

}
