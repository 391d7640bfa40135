/*
 * Installs test.app.a at version 1.0 in an apps directory and writes an update site listing it at
 * 1.0 and 1.1. It configures the updater singletons and builds a TreeEditorUpdateService from an
 * updater.properties that points at the site. PackageUpdateNotifier must then report only 1.1.
 */
package jp.drarelor.treeeditor.updater;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.List;

import jp.drarelor.treeeditor.UpdaterProperties;
import jp.drarelor.updater.DirectoryConfiguration;
import jp.drarelor.updater.PackageConfig;
import jp.drarelor.updater.PackageUpdateNotifier;
import jp.drarelor.updater.UpdateServiceConfig;
import jp.drarelor.updater.site.PackageEntry;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * An app that a site (a file: URL) offers in a newer version than the installed one is found as an update.
 */
public class TreeEditorUpdateServiceTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Creates the parent directories first, writes the text as UTF-8, and returns the file so the
	 * caller can keep using it.
	 */
	private File write(File file, String text) throws IOException {
		file.getParentFile().mkdirs();
		Writer w = new OutputStreamWriter(new FileOutputStream(file), "UTF-8");
		w.write(text);
		w.close();
		return file;
	}

	@Test
	public void findsNewerAppOnSite() throws Exception {
		File apps = tmp.newFolder("apps");
		write(new File(apps, "test.app.a/package.properties"), "package.id=test.app.a\npackage.version=1.0\npackage.name=A\n");
		File site = write(new File(tmp.getRoot(), "site/update-site.xml"), "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
				+ "<update-site>\n"
				+ "  <package-def id=\"test.app.a\" label=\"A\"/>\n"
				+ "  <package id=\"test.app.a\" version=\"1.0\" archive=\"a-1.0.zip\"/>\n"
				+ "  <package id=\"test.app.a\" version=\"1.1\" archive=\"a-1.1.zip\"/>\n"
				+ "</update-site>\n");
		// The site is named by a file: URL inside the temporary folder, so no network is used.
		File propsFile = write(new File(tmp.getRoot(), "updater.properties"), "site.main=" + site.toURI().toURL() + "\n");

		// set up as TreeEditor.main does (the main package id may be set already by a test before in this JVM)
		if (UpdateServiceConfig.getInstance().getMainPackageId() == null) {
			UpdateServiceConfig.getInstance().setMainPackageId("jp.drarelor.beitel");
		}
		// UpdateServiceConfig, DirectoryConfiguration and PackageConfig are reached through
		// getInstance, so these settings stay for later tests in the same JVM.
		UpdateServiceConfig.getInstance().setMainUpdateSiteURL(site.toURI().toURL());
		DirectoryConfiguration.getInstance().setPluginsPath(apps.getPath());
		PackageConfig.getInstance().addPackageProperties(PackageConfig.findPackagePropertiesFromFiles(apps));
		TreeEditorUpdateService service = new TreeEditorUpdateService(
				new UpdaterProperties(propsFile), apps, new File(tmp.getRoot(), "update"));

		List<PackageEntry> updates = new PackageUpdateNotifier(service.getFetcher())
				.findUpdatedPackages().getPackageEntryList();
		// Exactly one entry is expected: the site's 1.0 matches the installed version, and only
		// 1.1 is newer.
		assertEquals(1, updates.size());
		assertEquals("test.app.a", updates.get(0).getId());
		assertEquals("1.1", updates.get(0).getVersion().getStringRepresentation());
	}
}
