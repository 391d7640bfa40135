/*
 * Holds one package listed by an update site: the site URL, archive URL, id, version, description
 * and feature location, all filled in through setters. The feature location is resolved against
 * the site URL and downloaded through the fetcher given at construction. initPacakgeProperties
 * reads package.properties from that archive; packageProperties stays null until that call
 * succeeds, which hasPackageProperties reports. getFilename takes the archive's file name from its
 * URL string.
 */
package jp.drarelor.updater.site;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.URL;
import java.util.Properties;

import jp.drarelor.updater.PackageConfig;
import jp.drarelor.updater.PackageProperties;
import jp.drarelor.updater.version.Version;
import jp.drarelor.updater.version.VersionFormatException;

/**
 * UpdateSiteに掲載されているパッケージの情報を保持する。<br>
 */
class PackageEntryImpl implements PackageEntry {

	/**
	 * Used only to download the feature archive in getFeatureArchive.
	 */
	private final UpdateSiteFetcher updateSiteFetcher;
	private URL siteUrl;
	private String url;
	private String id;
	private Version version;
	private String description;
	private String featureURL;
	private PackageProperties packageProperties = null;

	/**
	 * コンストラクタ。<br>
	 */
	public PackageEntryImpl(UpdateSiteFetcher updateSiteFetcher) {
		this.updateSiteFetcher = updateSiteFetcher;
	}

	public URL getSiteURL() {
		return siteUrl;
	}

	/**
	 * パッケージ一覧が掲載されているUpdateSiteのURLを設定する。
	 */
	public void setSiteURL(URL siteUrl) {
		this.siteUrl = siteUrl;
	}

	public String getArchiveURL() {
		return url;
	}

	/**
	 * パッケージの入ったzipファイルのURLを設定する。
	 */
	public void setArchiveURL(String url) {
		this.url = url;
	}

	public String getId() {
		return id;
	}

	/**
	 * パッケージIDを設定する。
	 */
	public void setId(String id) {
		this.id = id;
	}

	public Version getVersion() {
		return version;
	}

	/**
	 * バージョンを設定する。
	 * @see jp.drarelor.updater.version.Version
	 */
	public void setVersion(Version version) {
		this.version = version;
	}

	public String getDescription() {
		return description;
	}

	/**
	 * パッケージの説明を設定する。
	 */
	public void setDescription(String description) {
		this.description = description;
	}

	public void setFeatureURL(String featureURL) {
		this.featureURL = featureURL;
	}

	public String getFeatureURL() {
		return featureURL;
	}

	public ExtractedArchive getFeatureArchive() throws IOException {
		if (getFeatureURL() == null) return null;

		// A relative feature URL is resolved against the site URL. For example, "f/a.zip" resolves
		// in the directory of the site URL, while an absolute feature URL replaces it entirely.
		final URL url = new URL(getSiteURL(), getFeatureURL());
		return updateSiteFetcher.getArchiveContent(url);
	}

	protected void initPacakgeProperties() throws IOException, VersionFormatException {
		final ExtractedArchive extractedArchive = getFeatureArchive();
		// Returns without error when there is no feature URL or no package.properties entry, and
		// packageProperties keeps its earlier value.
		if (extractedArchive == null) return;

		final ExtractedArchive.Entry archiveEntry =
			extractedArchive.getEntryByName("package.properties");
		if (archiveEntry == null) return;

		final URL featureURL = new URL(getSiteURL(), getFeatureURL());
		// Gives the properties a location of the form jar:<feature URL>!/package.properties. The
		// content itself comes from the bytes already extracted, not from opening this URL.
		final URL url = new URL("jar:" + featureURL.toString() + "!/" + "package.properties");

		final Properties properties = PackageConfig.loadPackageProperties(
				url,
				new ByteArrayInputStream(archiveEntry.getContent())
				);

		packageProperties = new PackageProperties(properties, extractedArchive);
	}

	public PackageProperties getPackageProperties() {
		return packageProperties;
	}

	public boolean hasPackageProperties() {
		return packageProperties != null;
	}

	public String getFilename() {
		// Traced examples: "a/b/c.zip" gives "c.zip", and "a/b/" gives an empty string. "/c.zip"
		// is returned unchanged, because a slash at index 0 does not count, and a URL with no
		// slash is returned whole. A null archive URL throws NullPointerException.
		String filename = url;

		int lastShashIndex = filename.lastIndexOf('/');
		if (lastShashIndex > 0) {
			if (lastShashIndex < filename.length() - 1) {
				filename = filename.substring(lastShashIndex + 1);
			} else {
				filename = "";
			}
		}
		return filename;
	}
}
