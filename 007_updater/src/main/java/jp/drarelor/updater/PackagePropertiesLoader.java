/*
 * Finds package.properties from three sources: class-path resources, jar files under a directory
 * and loose files under a directory. Each one is loaded as UTF-8 and tagged with "url" and
 * "baseUrl" keys. Only sets that have a "package.id" and whose location
 * PackageConfig.checkPackageLocation accepts are returned. Each finder throws
 * IllegalStateException before any I/O when no main package id is configured.
 */
package jp.drarelor.updater;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Properties;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import jp.drarelor.updater.util.FileUtil;

public class PackagePropertiesLoader {

	public List<Properties> findPackagePropertiesFromClassPath() throws IOException {
		return findPackagePropertiesFromClassPath(Thread.currentThread().getContextClassLoader());
	}

	public List<Properties> findPackagePropertiesFromClassPath(ClassLoader classLoader) throws IOException {
		if (UpdateServiceConfig.getInstance().getMainPackageId() == null) {
			throw new IllegalStateException("Please set mainPacakgeId");
		}


		List<Properties> propertiesList = new ArrayList<Properties>();

		// A null loader argument falls back to the thread's context class loader.
		ClassLoader cl = classLoader;
		if (cl == null) {
			cl = Thread.currentThread().getContextClassLoader();
		}

		// getResources yields a match from each jar or directory on the loader's path, not just
		// the first one.
		Enumeration<URL> urlEnum =
			cl.getResources(PackageConfig.PACKAGE_PROPERTIES_NAME);
		while(urlEnum.hasMoreElements()) {
			URL url = urlEnum.nextElement();
			Properties properties = loadPackageProperties(url);

			if (filterPackage(url, properties)) {
				propertiesList.add(properties);
			}
		}

		return propertiesList;
	}

	public List<Properties> findPackagePropertiesFromJarFiles(File dir) throws IOException {
		if (UpdateServiceConfig.getInstance().getMainPackageId() == null) {
			throw new IllegalStateException("Please set mainPacakgeId");
		}


		List<File> jarFileList = FileUtil.findFiles(dir, ".jar");

		List<Properties> propertiesList = new ArrayList<Properties>();

		// A jar without the entry is skipped, and the finally block still closes it on that
		// continue.
		for (File file : jarFileList) {
			JarFile jarFile = new JarFile(file);
			try {
				JarEntry entry = jarFile.getJarEntry(PackageConfig.PACKAGE_PROPERTIES_NAME);
				if (entry == null) {
					continue;
				}

				InputStream is = jarFile.getInputStream(entry);

				// Builds a jar: URL so that "url", "baseUrl" and the location check treat the
				// entry like a class-path resource. For example, the file /d/x.jar gives
				// "jar:file:/d/x.jar!/package.properties".
				URL url = new URL("jar:" + file.toURI().toURL() + "!/" + PackageConfig.PACKAGE_PROPERTIES_NAME);
				Properties properties = loadPackageProperties(url, is);

				if (filterPackage(url, properties)) {
					propertiesList.add(properties);
				}
			} finally {
				jarFile.close();
			}
		}

		return propertiesList;
	}

	public List<Properties> findPackagePropertiesFromFiles(File dir) throws IOException {
		if (UpdateServiceConfig.getInstance().getMainPackageId() == null) {
			throw new IllegalStateException("Please set mainPacakgeId");
		}

		// Keeps only the files among those FileUtil.findFiles returns whose name is exactly
		// package.properties.
		List<File> propertiesFileList = FileUtil.findFiles(dir, new FileFilter() {
			@Override
			public boolean accept(File pathname) {
				return PackageConfig.PACKAGE_PROPERTIES_NAME.equals(pathname.getName());
			}
		});

		List<Properties> propertiesList = new ArrayList<Properties>();

		for (File file : propertiesFileList) {
			URL url = file.toURI().toURL();
			Properties properties = loadPackageProperties(url);

			if (filterPackage(url, properties)) {
				propertiesList.add(properties);
			}
		}

		return propertiesList;
	}

	/**
	 * Rejects a set without "package.id". Otherwise acceptance depends on the location check,
	 * which accepts the main package from any URL.
	 */
	protected boolean filterPackage(URL url, Properties properties) {
		String id = properties.getProperty("package.id");
		if (id == null) {
			return false;
		}

		return PackageConfig.checkPackageLocation(url, id);
	}

	public Properties loadPackageProperties(URL url) throws IOException {
		InputStream is = url.openStream();
		return loadPackageProperties(url, is);
	}

	/**
	 * Closing the reader also closes the given stream, and the stream is closed directly if the
	 * reader was never created.
	 */
	public Properties loadPackageProperties(URL url, InputStream is) throws IOException {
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
}
