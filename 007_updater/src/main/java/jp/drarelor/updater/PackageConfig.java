/*
 * Keeps the package property sets that have a "package.id", keyed by that id, and builds a lazily
 * created shared instance from the package.properties resources that the loader finds on the class
 * path and accepts. Static helpers pass discovery to one shared PackagePropertiesLoader. They also
 * decide whether a resource URL resolves to a local path under the plugins directory named after a
 * package. getPackageIdFromClass turns a class into its .class resource URL and returns the id of
 * a non-main package whose directory contains that location. The instance methods that change or
 * read the table, apart from getPackageIdFromURL, are synchronized on the instance.
 */
package jp.drarelor.updater;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

public class PackageConfig {

	public static final String PACKAGE_PROPERTIES_NAME = "package.properties";

	/**
	 * The static field is assigned only after loading succeeds, so a failed load leaves it null
	 * and the next getInstance call tries again.
	 */
	private static PackageConfig instance = null;

	private static PackagePropertiesLoader loader = new PackagePropertiesLoader();

	/**
	 * A later properties set with the same id replaces the earlier one.
	 */
	private Map<String, Properties> packageTable;

	public PackageConfig() {
		packageTable = new HashMap<String, Properties>();
	}

	public synchronized void addPackageProperties(Collection<Properties> propertiesCollection) {
		for (Properties properties : propertiesCollection) {
			this.addPackageProperties(properties);
		}
	}

	/**
	 * A set without "package.id" is dropped without any error.
	 */
	public synchronized void addPackageProperties(Properties properties) {
		String id = properties.getProperty("package.id");

		if (id != null) {
			this.packageTable.put(id, properties);
		}
	}

	public synchronized void reset() {
		this.packageTable.clear();
	}

	public synchronized boolean existsPackage(String id) {
		return this.packageTable.containsKey(id);
	}

	public synchronized Properties getPackageProperties(String id) {
		return this.packageTable.get(id);
	}

	public synchronized Collection<Properties> getPackagePropertiesCollection() {
		// Copies the values into a new list before wrapping it as read-only, so later table
		// changes don't show in the returned collection.
		return Collections.unmodifiableCollection(new ArrayList<Properties>(this.packageTable.values()));
	}

	/**
	 * The main package is skipped because checkPackageLocation returns true for it with any URL.
	 * If several package directories contain the location, HashMap iteration order decides which
	 * id is returned.
	 */
	public String getPackageIdFromURL(URL url) {
		for (Properties properties : this.packageTable.values()) {
			String id = properties.getProperty("package.id");
			if (UpdateServiceConfig.getInstance().isMainPackage(id)) {
				continue;
			}

			if (checkPackageLocation(url, id)) {
				return id;
			}
		}

		return null;
	}

	public String getPackageIdFromClass(Class clazz) {
		String name = clazz.getName();
		return getPackageIdFromClassName(name, clazz.getClassLoader());
	}

	public String getPackageIdFromClassName(String name, ClassLoader cl) {
		// For example, "a.b.C" becomes "a/b/C.class", the resource name a class loader resolves.
		name = name.replace('.', '/');
		name = name + ".class";

		URL url = cl.getResource(name);
		if (url == null) {
			return null;
		}

		return this.getPackageIdFromURL(url);
	}

	public static synchronized PackageConfig getInstance() throws PackageConfigException {
		if (instance == null) {
			try {

				// The instance is built in a local variable, so other callers never see a
				// half-filled instance through the static field.
				PackageConfig instance = new PackageConfig();

				List<Properties> propertiesList = findPackagePropertiesFromClassPath();
				instance.addPackageProperties(propertiesList);

				PackageConfig.instance = instance;
			} catch (IOException e) {
				throw new PackageConfigException(e);
			}
		}
		return instance;
	}


	public static List<Properties> findPackagePropertiesFromClassPath() throws IOException {
		return loader.findPackagePropertiesFromClassPath();
	}

	public static List<Properties> findPackagePropertiesFromClassPath(ClassLoader classLoader) throws IOException {
		return loader.findPackagePropertiesFromClassPath(classLoader);
	}

	public static List<Properties> findPackagePropertiesFromJarFiles(File dir) throws IOException {
		return loader.findPackagePropertiesFromJarFiles(dir);
	}

	public static List<Properties> findPackagePropertiesFromFiles(File dir) throws IOException {
		return loader.findPackagePropertiesFromFiles(dir);
	}

	/**
	 * Returns the canonical local path of the file or jar that the URL points to, or null for any
	 * other protocol or any path that can't be resolved.
	 */
	public static String getLocalLocationPath(URL url) {
		String locationPath;

		if (url.getProtocol().equals("jar")) {
			String path = url.getPath();

			// drop the entry part of a jar URL, keeping the jar file URL
			int i = path.indexOf('!');
			if (i >= 0) {
				path = path.substring(0, i);
			}

			URL fileUrl = null;
			try {
				fileUrl = new URL(path);
			} catch (MalformedURLException e1) {
				return null;
			}

			// A jar that is not a local file, such as one served over http, has no local path.
			if (!fileUrl.getProtocol().equals("file")) {
				return null;
			}

			File file;
			try {
				// toURI fails on URLs with characters that need escaping, such as spaces, and
				// File(URI) rejects some URI forms. Both cases fall back to the raw URL path,
				// which stays undecoded.
				file = new File(fileUrl.toURI());
			} catch (URISyntaxException e) {
				file = new File(fileUrl.getPath());
			} catch (IllegalArgumentException e) {
				file = new File(fileUrl.getPath());
			}
			try {
				locationPath = file.getCanonicalPath();
			} catch (IOException e) {
				return null;
			}

		} else if (url.getProtocol().equals("file")) {
			File file = new File(url.getPath());
			try {
				locationPath = file.getCanonicalPath();
			} catch (IOException e) {
				return null;
			}
		} else {
			return null;
		}

		return locationPath;
	}

	/**
	 * Returns true for the main package without looking at the URL. Otherwise the canonical
	 * location must start with the canonical path of pluginsPath/packageId.
	 */
	public static boolean checkPackageLocation(URL url, String packageId) {
		if (UpdateServiceConfig.getInstance().isMainPackage(packageId)) {
			return true;
		}

		String locationPath = getLocalLocationPath(url);
		if (locationPath == null) {
			return false;
		}

		File packageDir = new File(
			DirectoryConfiguration.getInstance().getPluginsPath(),
			packageId);

		try {
			// Both sides are made canonical so that links and relative parts don't stop the prefix
			// match.
			packageDir = packageDir.getCanonicalFile();
		} catch (IOException e) {
			return false;
		}

		return locationPath.startsWith(packageDir.getPath());
	}

	public static Properties loadPackageProperties(URL url) throws IOException {
		InputStream is = url.openStream();
		return loadPackageProperties(url, is);
	}

	/**
	 * Adds "url" with the source URL and "baseUrl" with the text up to and including its last '/'.
	 * For example, "jar:file:/d/x.jar!/package.properties" gives "jar:file:/d/x.jar!/". A URL that
	 * already ends in '/' is kept whole. Closing the reader also closes the stream, and the stream
	 * is closed directly if the reader was never made.
	 */
	public static Properties loadPackageProperties(URL url, InputStream is) throws IOException {
		Reader reader = null;
		Properties properties = new Properties();
		try {
			reader = new InputStreamReader(is, "UTF-8");

			properties.load(reader);

			String propertiesURL = url.toString();

			properties.setProperty("url", propertiesURL);

			int slashIndex = propertiesURL.lastIndexOf('/');
			if (slashIndex >= 0) {
				String baseURL = propertiesURL;
				if (slashIndex < propertiesURL.length() - 1) {
					baseURL = propertiesURL.substring(0, slashIndex + 1);
				}
				properties.setProperty("baseUrl", baseURL);
			}

		} finally {
			if (reader != null) {
				reader.close();
			} else {
				is.close();
			}
		}

		return properties;
	}

	/**
	 * With a directory argument, prints the url, baseUrl and package.id of each accepted set found
	 * in jars under it. With no argument the table stays empty and nothing is printed.
	 */
	public static void main(String[] args) throws IOException {
		PackageConfig configuration;
		if (args.length == 0) {
			configuration = new PackageConfig();
		} else {
			configuration = new PackageConfig();
			configuration.addPackageProperties(PackageConfig.findPackagePropertiesFromJarFiles(new File(args[0])));
		}

		Collection<Properties> propertiesCollection =
				configuration.getPackagePropertiesCollection();
		for (Properties properties : propertiesCollection) {
			System.out.println("---");
			System.out.println(properties.getProperty("url"));
			System.out.println(properties.getProperty("baseUrl"));
			System.out.println(properties.getProperty("package.id"));
		}
	}
}
