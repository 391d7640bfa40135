/*
 * Finds package.properties files on a class path, inside jar files under a directory, or as loose
 * files under a directory, and loads each as UTF-8 with url and baseUrl keys added. Every find
 * method first requires a main package id in UpdateServiceConfig, then passes each loaded file to
 * filterPackage, which keeps it only if it has a package.id and its location passes
 * checkPackageLocation. Both checks are protected methods, so a subclass can change which packages
 * are accepted.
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

/**
 * パッケージプロパティを読み込むクラスです。クラスパスのほか、
 * 指定したディレクトリ内から package.propertiesファイルを検索します。　本クラスはオーバライドし、その動作
 * をカスタマイズすることができます。
 *
 */
public class PackagePropertiesLoader {

	/**
	 * パッケージプロパティファイルを現在のクラスパスから見つけて読み込みます。
	 * @return 見つかったパッケージプロパティのリスト
	 */
	public List<Properties> findPackagePropertiesFromClassPath()
			throws IOException {
		// Uses the calling thread's context class loader, so results depend on which thread calls
		// this.
		return findPackagePropertiesFromClassPath(Thread.currentThread().
				getContextClassLoader());
	}

	/**
	 * パッケージプロパティファイルをクラスパスから見つけて読み込みます。
	 * @param classLoader クラスローダ。nullの場合は、カレントスレッドのクラスローダ
	 * が用いられる。
	 * @return 見つかったパッケージプロパティのリスト
	 */
	public List<Properties> findPackagePropertiesFromClassPath(
			ClassLoader classLoader) throws IOException {
		// Checked before any I/O because checkPackageLocation asks UpdateServiceConfig which id is
		// the main package.
		if (UpdateServiceConfig.getInstance().getMainPackageId() == null) {
			throw new IllegalStateException("Please set mainPacakgeId");
		}
		List<Properties> propertiesList = new ArrayList<Properties>();
		ClassLoader cl = classLoader;
		if (cl == null) {
			cl = Thread.currentThread().getContextClassLoader();
		}
		// getResources returns every copy of the file the loader can see, one per jar or directory
		// on its path, so one call can find many packages.
		Enumeration<URL> urlEnum = cl.getResources(
				PackageConfig.PACKAGE_PROPERTIES_NAME);
		while (urlEnum.hasMoreElements()) {
			URL url = urlEnum.nextElement();
			Properties properties = loadPackageProperties(url);
			if (filterPackage(url, properties)) {
				propertiesList.add(properties);
			}
		}
		return propertiesList;
	}

	/**
	 * 指定されたディレクトリ内のjarファイルからパッケージプロパティファイルを見つけて読み込みます。
	 * @param dir 探索ディレクトリ
	 * @return 見つかったパッケージプロパティのリスト
	 */
	public List<Properties> findPackagePropertiesFromJarFiles(File dir)
			throws IOException {
		if (UpdateServiceConfig.getInstance().getMainPackageId() == null) {
			throw new IllegalStateException("Please set mainPacakgeId");
		}
		List<File> jarFileList = FileUtil.findFiles(dir, ".jar");
		List<Properties> propertiesList = new ArrayList<Properties>();
		for (File file : jarFileList) {
			// The jar is closed in finally even when reading or filtering throws; a jar without
			// the entry is skipped.
			JarFile jarFile = new JarFile(file);
			try {
				JarEntry entry = jarFile.getJarEntry(
						PackageConfig.PACKAGE_PROPERTIES_NAME);
				if (entry != null) {
					InputStream is = jarFile.getInputStream(entry);
					// Builds a URL such as jar:file:/d/a.jar!/package.properties, so url and
					// baseUrl look like those of class path resources and getLocalLocationPath can
					// map it back to the jar file.
					URL url = new URL("jar:"
							+ file.toURI().toURL() + "!/"
							+ PackageConfig.PACKAGE_PROPERTIES_NAME);
					// The stream comes from the still-open JarFile; loadPackageProperties closes
					// it before the finally closes the jar.
					Properties properties = loadPackageProperties(url, is);
					if (filterPackage(url, properties)) {
						propertiesList.add(properties);
					}
				}
			} finally {
				jarFile.close();
			}
		}
		return propertiesList;
	}

	/**
	 * 指定されたディレクトリ内を探索して
	 * パッケージプロパティファイルを見つけて読み込みます。
	 * @param dir 探索ディレクトリ
	 * @return 見つかったパッケージプロパティのリスト
	 */
	public List<Properties> findPackagePropertiesFromFiles(File dir)
			throws IOException {
		if (UpdateServiceConfig.getInstance().getMainPackageId() == null) {
			throw new IllegalStateException("Please set mainPacakgeId");
		}
		List<File> propertiesFileList = FileUtil.findFiles(dir,
				new FileFilter() {

					@Override
					public boolean accept(File pathname) {
						return PackageConfig.PACKAGE_PROPERTIES_NAME.equals(
								pathname.getName());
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
	 * 特定の条件に適合するパッケージのみを受け入れるようにカスタマイズするための
	 * 拡張可能なメソットです。サブクラスでこのメソット
	 * をオーバライドすることで異なる動作を実装することができます。
	 * @param location パッケージプロパティファイルが読み込まれたリソース
	 * @param properties 読み込まれたパッケージプロパティ
	 * @return 受け入れる場合は真、その他の場合は偽。
	 */
	protected boolean filterPackage(URL location,
			Properties properties) {
		String id = properties.getProperty(
				PackageProperties.PACKAGE_ID_KEY);
		// Files without a package.id are dropped; PackageConfig keys its table by this id.
		if (id == null) {
			return false;
		}
		return checkPackageLocation(location, id);
	}

	/**
	 * 指定されたURLがパッケージに属するかを返します。プラグインの場合は、plugins/[id]/以下に置かれている
	 * かどうかを確認します。サブクラスでこのメソットをオーバーライドすることで、別の条件を追加実装することが
	 * できます。
	 * @param location 検査されるURL
	 * @param id パッケージＩＤ
	 * @return パッケージに属する場合は真、そうでない場合は偽。
	 */
	protected boolean checkPackageLocation(URL location,
			String id) {
		// Locations outside the local file system give null and are rejected for every id, the
		// main package included.
		String locationPath = PackageConfig.getLocalLocationPath(location);
		if (locationPath == null) {
			return false;
		}

		// The main package is rejected when its path string begins with the plugins path setting
		// and accepted anywhere else.
		if (UpdateServiceConfig.getInstance().isMainPackage(id)) {
			if (locationPath.startsWith(
					DirectoryConfiguration.getInstance().getPluginsPath())) {
				return false;
			}
			return true;
		}

		// Any other id needs a path starting with the canonical plugins/<id>, e.g.
		// /app/plugins/foo for id foo run from /app.
		File packageDir = new File(DirectoryConfiguration.getInstance().
				getPluginsPath(), id);
		try {
			packageDir = packageDir.getCanonicalFile();
		} catch (IOException e) {
			return false;
		}
		return locationPath.startsWith(packageDir.getPath());
	}

	/**
	 * URLからパッケージプロパティを読み込みます。
	 * @param url ファイルまたはjar形式などのURL
	 * @return URLにさらにbaseUrl, urlキーが追加されたパッケージプロパティ
	 */
	public Properties loadPackageProperties(URL url) throws IOException {
		InputStream is = url.openStream();
		return loadPackageProperties(url, is);
	}

	/**
	 * パッケージプロパティファイルをバイナリのインプットストリームから
	 * 読み込みます。
	 * package.propertiesはUTF-8のエンコードを持っているものとしています。
	 * @param url 読み込み元URL、baseUrlの取得に使用します
	 * @param is バイナリのプロパティファイル
	 * @return パッケージプロパティ
	 */
	public Properties loadPackageProperties(URL url, InputStream is)
			throws IOException {
		Reader reader = null;
		Properties properties = new Properties();
		try {
			// Reading through a UTF-8 Reader lets non-ASCII text appear directly, where loading
			// from a byte stream would treat the bytes as ISO-8859-1.
			reader = new InputStreamReader(is, "UTF-8");
			properties.load(reader);

			// baseUrlを設定します。
			String propertiesURL = url.toString();
			properties.setProperty("url", propertiesURL);
			// For file:/d/x/package.properties the baseUrl becomes file:/d/x/, the same rule
			// PackageConfig uses.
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
