/*
 * Writes update-site XML to a temporary file, points UpdateSiteFetcherImpl at its file: URL, and
 * checks the package definition, the package list and the set of versions for one id. A second
 * fetch with an unknown element must fail.
 */
package jp.drarelor.updater.site;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.Collections;

import org.junit.Test;

/**
 * An update site (a local file, no network) is read into package definitions and versions.
 */
public class UpdateSiteFetcherImplTest {

	/**
	 * Prepends the XML declaration so callers pass only the document body. The file is deleted
	 * when the JVM exits.
	 */
	private UpdateSite fetch(String xml) throws IOException, UpdateSiteFetchException {
		File file = File.createTempFile("update-site", ".xml");
		file.deleteOnExit();
		Writer w = new OutputStreamWriter(new FileOutputStream(file), "UTF-8");
		w.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" + xml);
		w.close();
		UpdateSiteFetcherImpl fetcher = new UpdateSiteFetcherImpl();
		fetcher.setSites(Collections.singletonList(file.toURI().toURL()));
		return fetcher.fetch();
	}

	@Test
	public void readsPackagesOfASite() throws Exception {
		UpdateSite site = fetch("<update-site>\n"
				+ "  <package-def id=\"app.x\" label=\"App X\"><description>アプリ &amp; X</description></package-def>\n"
				+ "  <package id=\"app.x\" version=\"1.0.1\" archive=\"x-1.0.1.zip\"><description>new</description></package>\n"
				+ "  <package id=\"app.x\" version=\"1.0\" archive=\"x-1.0.zip\"/>\n"
				+ "</update-site>");
		PackageDefEntry def = site.getPackageDef("app.x");
		assertEquals("App X", def.getLabel());
		// The &amp; entity in the description comes back as a plain &.
		assertEquals("アプリ & X", def.getDescription());
		assertEquals(2, site.getPackageList().size());
		// first() must give 1.0.1, the higher of the two versions. Its archive and description
		// come from that same package element.
		PackageEntry newest = site.getPackageSet("app.x").first();
		assertEquals("1.0.1", newest.getVersion().getStringRepresentation());
		assertEquals("x-1.0.1.zip", newest.getArchiveURL());
		assertEquals("new", newest.getDescription());

		try {
			fetch("<update-site><other/></update-site>");
			fail();
		} catch (UpdateSiteFetchException e) {
			// an unknown element fails the fetch
		}
	}
}
