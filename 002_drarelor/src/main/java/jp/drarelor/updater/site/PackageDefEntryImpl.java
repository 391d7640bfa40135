/*
 * Holds the fields of one package definition listed on an update site as a plain mutable bean;
 * each field starts at its Java default, null or false, until a setter fills it, and getters hand
 * back exactly what was stored.
 */
package jp.drarelor.updater.site;

import java.net.URL;

/**
 * UpdateSiteに掲載されているパッケージ定義(package-def)の情報を保持する。<br>
 */
class PackageDefEntryImpl implements PackageDefEntry {

	private String id;
	private String label;
	private String description;
	private URL siteUrl;
	/**
	 * Read through isMainPackage and written through setMainPacakge; false unless that setter is
	 * called.
	 */
	private boolean mainPackage;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public URL getSiteURL() {
		return siteUrl;
	}

	public void setSiteURL(URL siteUrl) {
		this.siteUrl = siteUrl;
	}

	public boolean isMainPackage() {
		return mainPackage;
	}

	public void setMainPacakge(boolean mainPackage) {
		this.mainPackage = mainPackage;
	}
}
