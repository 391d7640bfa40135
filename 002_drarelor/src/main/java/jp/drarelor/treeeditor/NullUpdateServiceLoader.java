/*
 * Update-service implementation that does nothing. It acts as loader, service and site fetcher at
 * once, returning itself from getUpdateService and getFetcher. Registration, removal and
 * enable/disable calls are empty, listing calls return empty arrays, and single lookups return
 * null. createUpdateServiceDialog and fetch throw UnsupportedOperationException, so callers must
 * handle null results and must not open the dialog or fetch.
 */
package jp.drarelor.treeeditor;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;

import javax.swing.JFrame;

import jp.drarelor.updater.PackageStatus;
import jp.drarelor.updater.UpdateService;
import jp.drarelor.updater.event.PackageStatusListener;
import jp.drarelor.updater.event.UpdateServiceListener;
import jp.drarelor.updater.site.Content;
import jp.drarelor.updater.site.ExtractedArchive;
import jp.drarelor.updater.site.UpdateSite;
import jp.drarelor.updater.site.UpdateSiteDescriptor;
import jp.drarelor.updater.site.UpdateSiteFetchException;
import jp.drarelor.updater.site.UpdateSiteFetcher;
import jp.drarelor.updater.ui.UpdateServiceDialog;
import jp.drarelor.updater.version.VersionFormatException;

public class NullUpdateServiceLoader implements UpdateServiceLoader, UpdateService, UpdateSiteFetcher {

	@Override
	public UpdateService getUpdateService(UpdaterProperties props, File appDir, File updateDir) throws VersionFormatException, IOException {
		// The arguments are ignored; this same instance serves as the service.
		return this;
	}

	@Override
	public UpdateServiceDialog createUpdateServiceDialog(JFrame owner) throws IOException, VersionFormatException {
		// No dialog exists for this service, so callers must not request one.
		throw new UnsupportedOperationException();
	}

	/**
	 * The first update check is skipped entirely.
	 */
	@Override
	public void startFirstCheck(TreeEditorFrame treeEditorFrame) {
	}

	public void addPackageStatusListener(PackageStatusListener listener) {
	}

	public void addUpdateServiceListener(UpdateServiceListener listener) {
	}

	public void addUpdateSite(URL url) throws IOException {
	}

	public UpdateSiteFetcher getFetcher() {
		return this;
	}

	@Override
	public PackageStatus getPackageById(String id) throws VersionFormatException, IOException {
		// Every id lookup finds nothing.
		return null;
	}

	public PackageStatus[] getPackages() {
		// Returns an empty array rather than null, so callers can iterate without a null check.
		return new PackageStatus[0];
	}

	public UpdateSiteDescriptor getUpdateSiteDescriptor(URL url) throws IOException {
		return null;
	}

	public UpdateSiteDescriptor[] getUpdateSiteDescriptors() throws IOException {
		return new UpdateSiteDescriptor[0];
	}

	public void release() {
	}

	public void removePackage(String id, boolean deleteData) throws IOException {
	}

	public void removePackageStatusListener(PackageStatusListener listener) {
	}

	public void removeUpdateServiceListener(UpdateServiceListener listener) {
	}

	public void removeUpdateSite(URL url) throws IOException {
	}

	public void setPackageDisabled(String id, boolean disabled) throws IOException {
	}

	public void setUpdateSiteDisabled(URL url, boolean disabled) throws IOException {
	}

	public void addSite(String address) throws MalformedURLException {
	}

	public void addSite(URL site) {
	}

	public UpdateSite fetch() throws UpdateSiteFetchException {
		// There is no site to fetch from, so this throws instead of returning an empty site.
		throw new UnsupportedOperationException();
	}

	public ExtractedArchive getArchiveContent(URL site) throws IOException {
		// No archive or content is available for any URL.
		return null;
	}

	public Content getContent(URL siteURL) throws IOException {
		return null;
	}

	public void removeSite(URL site) {
	}

	public void setSites(List<URL> sites) {
	}
}
