/*
 * Keeps a table of package properties keyed by package id and maps classes, class names and URLs
 * back to the package they were loaded from. getInstance builds the shared table lazily from every
 * package.properties the static PackagePropertiesLoader finds on the context class path, and the
 * other find methods delegate to that loader. A location belongs to a plugin package when its
 * canonical local path lies inside plugins/<id>, while the main package claims any location. The
 * static load methods read a UTF-8 properties file and add url and baseUrl keys.
 */
package jp.drarelor.updater;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * パッケージ設定クラス。
 *
 */
public class PackageConfig {

	/** パッケージプロパティファイル名 */
	public static final String PACKAGE_PROPERTIES_NAME = "package.properties";

	/** シングルトンインスタンス */
	private static PackageConfig instance = null;

	/** パッケージプロパティローダ */
	private static PackagePropertiesLoader loader = new PackagePropertiesLoader();

	/**パッケージテーブル*/
	private Map<String, Properties> packageTable = new HashMap<String, Properties>();

	/**
	 * パッケージプロパティのコレクションを登録します。
	 * @param propertiesCollection パッケージプロパティコレクション
	 * @see findPackagePropertiesFromClassPath()
	 */
	public synchronized void addPackageProperties(
			Collection<Properties> propertiesCollection) {
		for (Properties properties : propertiesCollection) {
			addPackageProperties(properties);
		}
	}

	/**
	 * パッケージプロパティを登録します。
	 * @param properties パッケージプロパティ
	 */
	public synchronized void addPackageProperties(Properties properties) {
		String id = properties.getProperty(PackageProperties.PACKAGE_ID_KEY);
		if (id != null) {
			packageTable.put(id, properties);
		}
	}

	/**
	 * パッケージ設定をリセットします。
	 */
	public synchronized void reset() {
		packageTable.clear();
	}

	/**
	 * パッケージの存在を確認
	 * @param id パッケージＩＤ
	 * @return 存在する場合は真,しない場合は偽
	 */
	public synchronized boolean existsPackage(String id) {
		return packageTable.containsKey(id);
	}

	/**
	 * パッケージプロパティを取得します。
	 * @param id パッケージＩＤ
	 * @return パッケージプロパティ
	 */
	public synchronized Properties getPackageProperties(String id) {
		return packageTable.get(id);
	}

	/**
	 * パッケージプロパティ全体を取得します。
	 * @return パッケージプロパティの集合
	 */
	public synchronized Collection<Properties> getPackagePropertiesCollection() {
		// A snapshot copy is wrapped, so later adds or a reset do not show in a collection already
		// returned, and callers cannot change it.
		return Collections.unmodifiableCollection(new ArrayList<Properties>(
				packageTable.values()));
	}

	/**
	 * パッケージに属するURLからパッケージＩＤを取得します。
	 * @param location パッケージに属するURL
	 * @return パッケージＩＤ
	 */
	public String getPackageIdFromURL(URL location) {
		// Main-package ids are skipped because checkPackageLocation would accept any URL for them;
		// among plugins the first whose directory contains the URL is returned, and HashMap
		// iteration gives no defined order.
		for (Properties properties : packageTable.values()) {
			String id = properties.getProperty(PackageProperties.PACKAGE_ID_KEY);
			if (UpdateServiceConfig.getInstance().isMainPackage(id)) {
				continue;
			}
			if (checkPackageLocation(location, id)) {
				return id;
			}
		}
		return null;
	}

	/**
	 * 指定されたURLがパッケージに属するかを返します。プラグインの場合は、plugins/[id]/以下に置かれている
	 * かどうかを確認します。
	 * @param location 検査されるURL
	 * @param id パッケージＩＤ
	 * @return パッケージに属する場合は真、そうでない場合は偽。
	 */
	public static boolean checkPackageLocation(URL location, String id) {
		// The main package is treated as owning every location, so no path check runs.
		if (UpdateServiceConfig.getInstance().isMainPackage(id)) {
			return true;
		}
		String locationPath = getLocalLocationPath(location);
		if (locationPath == null) {
			return false;
		}
		// getCanonicalFile makes the relative plugins path absolute against the working directory,
		// matching the canonical form from getLocalLocationPath.
		File packageDir = new File(DirectoryConfiguration.getInstance().
				getPluginsPath(), id);
		try {
			packageDir = packageDir.getCanonicalFile();
		} catch (IOException e) {
			return false;
		}
		// With working directory /app and id foo the directory is /app/plugins/foo;
		// /app/plugins/foo/a.jar matches through the separator test, while
		// /app/plugins/foobar/a.jar does not.
		return locationPath.equals(packageDir.getPath())
				|| locationPath.startsWith(packageDir.getPath() + File.separator);
	}

	/**
	 * パッケージに属するクラスからパッケージＩＤを取得します。
	 * @param c クラス
	 * @return パッケージＩＤ
	 */
	public String getPackageIdFromClass(Class c) {
		String name = c.getName();
		return getPackageIdFromClassName(name, c.getClassLoader());
	}

	/**
	 * パッケージに属する完全修飾クラス名からパッケージＩＤを取得します。
	 * @param name 完全修飾クラス名
	 * @param cl クラスローダ
	 * @return パッケージＩＤ、分からない場合はnull。
	 */
	public String getPackageIdFromClassName(String name,
			ClassLoader cl) {
		// a.b.C becomes the resource a/b/C.class, whose URL tells which jar or directory the class
		// came from.
		name = name.replace('.', '/');
		name = name + ".class";
		URL url = cl.getResource(name);
		if (url == null) {
			return null;
		}
		return getPackageIdFromURL(url);
	}

	/**
	 * パッケージ設定のインスタンスを返します。
	 * @return パッケージ設定のインスタンス
	 * @throws PackageConfigException 読み込みエラー
	 */
	public synchronized static PackageConfig getInstance()
			throws PackageConfigException {
		// Built in a local variable and published only after the scan succeeds, so a failed scan
		// leaves instance null and a later call retries.
		if (instance == null) {
			try {
				PackageConfig instance = new PackageConfig();
				// Requires the main package id in UpdateServiceConfig; the loader throws
				// IllegalStateException without it.
				List<Properties> propertiesList = findPackagePropertiesFromClassPath();
				instance.addPackageProperties(propertiesList);
				PackageConfig.instance = instance;
			} catch (IOException e) {
				// The checked IOException is wrapped in the unchecked PackageConfigException.
				throw new PackageConfigException(e);
			}
		}
		return instance;
	}

	/**
	 * パッケージプロパティファイルを現在のクラスパスから見つけて読み込みます。
	 * @return 見つかったパッケージプロパティのリスト
	 * @see findPackagePropertiesFromClassPath(ClassLoader)
	 */
	public static List<Properties> findPackagePropertiesFromClassPath()
	throws IOException {
		return loader.findPackagePropertiesFromClassPath();
	}

	/**
	 * パッケージプロパティファイルをクラスパスから見つけて読み込みます。
	 * @param classLoader クラスローダ
	 * @return 見つかったパッケージプロパティのリスト
	 * @see findPackagePropertiesFromClassPath()
	 */
	public static List<Properties> findPackagePropertiesFromClassPath(
			ClassLoader classLoader) throws IOException {
		return loader.findPackagePropertiesFromClassPath(classLoader);
	}

	/**
	 * パッケージプロパティファイルを指定されたディレクトリ内のjarファイルから見つけて読み込みます。
	 * @param dir 探索ディレクトリ
	 * @return 見つかったパッケージプロパティリスト
	 */
	public static List<Properties> findPackagePropertiesFromJarFiles(File dir)
		throws IOException {
		return loader.findPackagePropertiesFromJarFiles(dir);
	}

	/**
	 * 指定されたディレクトリ内を探索して
	 * パッケージプロパティファイルを見つけて読み込みます。
	 * @param dir 探索ディレクトリ
	 * @return 見つかったパッケージプロパティリスト
	 */
	public static List<Properties> findPackagePropertiesFromFiles(File dir)
			throws IOException {
		return loader.findPackagePropertiesFromFiles(dir);
	}


	/**
	 * URL文字列からローカルのファイルシステムのパスを取得します。
	 * ローカルファイルシステム以外の場合はnullを返します。
	 * @param location URL文字列
	 * @return ファイルシステムの正規パス
	 */
	public static String getLocalLocationPath(URL location) {
		// A URL such as jar:file:/p/a.jar!/package.properties names an entry inside an archive;
		// dropping everything from the '!' leaves the archive's own URL.
		if (location.getProtocol().equals("jar")) {
			String path = location.getPath();
			// jarの内部パスは切り落とす
			int index = path.indexOf('!');
			if (index >= 0) {
				path = path.substring(0, index);
			}
			URL fileUrl;
			try {
				fileUrl = new URL(path);
			} catch (MalformedURLException e1) {
				return null;
			}
			// Only archives on the local file system map to a path; other protocols give null.
			if (!fileUrl.getProtocol().equals("file")) {
				return null;
			}

			String filePath = fileUrl.getPath();
			try {
				// Percent escapes are decoded, e.g. %20 back to a space, so File sees the real
				// file name.
				filePath = URLDecoder.decode(filePath, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				// never
			}
			File file = new File(filePath);
			try {
				// The canonical path resolves relative parts and links so it compares with the
				// canonical plugins directory.
				return file.getCanonicalPath();
			} catch (IOException e) {
				return null;
			}

		} else {

			if (!location.getProtocol().equals("file")) {
				return null;
			}
			String filePath = location.getPath();
			try {
				filePath = URLDecoder.decode(filePath, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				// never
			}
			File file = new File(filePath);
			try {
				return file.getCanonicalPath();
			} catch (IOException e) {
				return null;
			}
		}
	}
	/**
	 * URLからパッケージプロパティを読み込みます。
	 * @param url ファイルまたはjar形式などのURL
	 * @return URLにさらにbaseUrl, urlキーが追加されたパッケージプロパティ
	 */
	public static Properties loadPackageProperties(URL url) throws IOException {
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
	public static Properties loadPackageProperties(URL url, InputStream is)
	throws IOException {
		Reader reader = null;
		Properties properties = new Properties();
		try {
			reader = new InputStreamReader(is, "UTF-8");
			properties.load(reader);

			// baseUrlを設定します。
			String propertiesURL = url.toString();
			properties.setProperty("url", propertiesURL);
			// baseUrl is the URL through its last '/', e.g. jar:file:/p/a.jar!/package.properties
			// gives jar:file:/p/a.jar!/; a URL already ending in '/' is kept whole.
			int slashIndex = propertiesURL.lastIndexOf('/');
			if (slashIndex >= 0) {
				String baseURL = propertiesURL;
				if (slashIndex < propertiesURL.length() - 1) {
					baseURL = propertiesURL.substring(0, slashIndex + 1);
				}
				properties.setProperty("baseUrl", baseURL);
			}
		} finally {
			// Closing the reader also closes is; the else branch runs only when the reader could
			// not be created, so the stream is closed either way.
			if (reader != null) {
				reader.close();
			} else {
				is.close();
			}
		}
		return properties;
	}

	/**
	 * テスト用メイン
	 * @param args コマンドライン引数
	 */
	public static void main(String[] args) throws IOException {
		// A main package id is set first because the find methods refuse to run without one; with
		// no argument the table stays empty and nothing is printed.
		UpdateServiceConfig.getInstance().setMainPackageId("jp.drarelor.beitel");
		PackageConfig configuration;
		if (args.length == 0) {
			configuration = new PackageConfig();
		} else {
			configuration = new PackageConfig();
			configuration.addPackageProperties(findPackagePropertiesFromJarFiles(new File(args[0])));
		}
		Collection<Properties> propertiesCollection = configuration.getPackagePropertiesCollection();
		for (Properties properties : propertiesCollection) {
			System.out.println("---");
			System.out.println(properties.getProperty("url"));
			System.out.println(properties.getProperty("baseUrl"));
			System.out.println(properties.getProperty(PackageProperties.PACKAGE_ID_KEY));
		}
	}

}
