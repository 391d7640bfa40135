/*
 * Wraps one package's properties table and gives typed access to its id, name, version, build
 * data, flags and bundled resources. The version string is parsed into a Version when the object
 * is built. Resource paths are read from properties and resolved against the baseUrl key the
 * loaders add; when an ExtractedArchive is attached, a resource whose URL it knows is served from
 * its in-memory bytes instead of being opened. Equality and hash code come from the underlying
 * Properties alone.
 */
package jp.drarelor.updater;

import java.awt.Toolkit;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringWriter;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Properties;

import javax.swing.Icon;
import javax.swing.ImageIcon;

import jp.drarelor.updater.site.ExtractedArchive;
import jp.drarelor.updater.version.Version;
import jp.drarelor.updater.version.VersionFormatException;

/**
 * パッケージプロパティクラス。
 * パッケージ属性の取得に使用されます。
 *
 */
public class PackageProperties {

	/**
	 * These are the keys read from package.properties; the id key also decides whether the loaders
	 * and PackageConfig accept a file at all.
	 */
	public static final String PACKAGE_ID_KEY = "package.id";

	public static final String PACKAGE_NAME_KEY = "package.name";

	public static final String PACKAGE_VERSION_KEY = "package.version";

	public static final String PACKAGE_PROVIDER_NAME_KEY = "package.providerName";

	public static final String BUILD_TIME_KEY = "build.time";

	public static final String BUILD_NUMBER_KEY = "build.number";

	public static final String LICENSE_URL_KEY = "licenseURL";

	public static final String REQUIRE_LICENSE_AGGREEMENT_KEY = "requireLicenseAgreement";

	public static final String COPYRIGHT_URL_KEY = "copyrightURL";

	public static final String ICON_LARGE_KEY = "icon.large";

	public static final String ICON_MEDIUM_KEY = "icon.medium";

	public static final String ICON_SMALL_KEY = "icon.small";
	/**
	 * パッケージプロパティ
	 */
	private Properties properties;

	/** バージョン */
	private Version version;

	/** 展開されたアーカイブ */
	private ExtractedArchive extractedArchive;

	/**
	 * コンストラクタ
	 * @param properties パッケージプロパティ
	 * @throws VersionFormatException バージョン形式エラー
	 */
	public PackageProperties(Properties properties) throws VersionFormatException {
		this.properties = properties;
		// A missing version is reported as a VersionFormatException with the text null, so callers
		// treat it like a badly formatted version.
		if(properties.getProperty(PACKAGE_VERSION_KEY)==null){
			throw  new VersionFormatException("null");
		}else{
			version = new Version(properties.getProperty(PACKAGE_VERSION_KEY));
		}
	}

	/**
	 * コンストラクタ
	 * @param properties パッケージプロパティ
	 * @param extractedArchive 展開されたアーカイブ
	 * @throws VersionFormatException バージョン形式エラー
	 */
	public PackageProperties(Properties properties, ExtractedArchive extractedArchive)
			throws VersionFormatException {
		this.properties = properties;
		this.version = new Version(properties.getProperty(PACKAGE_VERSION_KEY));
		// Kept so resource lookups can be answered from entries already extracted in memory.
		this.extractedArchive = extractedArchive;
	}

	/**
	 * パッケージプロパティを返します。
	 * @return パッケージプロパティ
	 */
	public Properties getProperties() {
		return properties;
	}
	/**
	 * パッケージidを返します。
	 * @return パッケージid
	 */
	public String getPackageID() {
		return properties.getProperty(PACKAGE_ID_KEY);
	}

	/**
	 * パッケージ名を返します。
	 * @return パッケージ名
	 */
	public String getPackageName() {
		// Falls back to the package id when no name is set, so the result is null only when both
		// are missing.
		return properties.getProperty(PACKAGE_NAME_KEY, getPackageID());
	}

	/**
	 * バージョンを返します。
	 * @return バージョン
	 */
	public Version getVersion() {
		return version;
	}

	/**
	 * ビルド番号を返します。
	 * @return ビルド番号
	 */
	public String getBuildNumber() {
		return properties.getProperty(BUILD_NUMBER_KEY);
	}

	/**
	 * ビルド時刻を取得します。
	 * @return ビルド時刻
	 */
	public String getBuildTime() {
		return properties.getProperty(BUILD_TIME_KEY);
	}

	/**
	 * 指定されたパッケージ内のリソースパスからリソースを取得します。
	 * @param resourcePath リソースパス
	 * @return リソースのURL
	 * @throws MalformedURLException 構文エラー
	 */
	public URL getResource(String resourcePath)
			throws MalformedURLException {
		// Plain string concatenation: baseUrl file:/p/ and path icons/a.png give
		// file:/p/icons/a.png; without a baseUrl the text starts with null and the URL constructor
		// throws MalformedURLException.
		String baseUrl = properties.getProperty("baseUrl");
		return new URL(baseUrl + resourcePath);
	}

	/**
	 * 指定されたパッケージ内のリソースパスからリソースの入力ストリームを取得します。
	 *  @param propertyName リソースパスを含むプロパティ名
	 * @return リソースの入力ストリーム
	 * @throws IOException 入出力エラー
	 * @see getResource
	 */
	public InputStream getResourceInputStream (String propertyName)throws IOException{
		String path = properties.getProperty(propertyName);
		URL url = getResource(path);
		if (extractedArchive == null) {
			return url.openStream();
		} else {
			// The archive is searched by the full URL text, so a hit needs the same URL the
			// baseUrl produces; an unknown URL falls back to opening the URL itself.
			ExtractedArchive.Entry entry = extractedArchive.getEntryByURL(url.toString());
			if (entry == null) {
				return url.openStream();
			}
			return new ByteArrayInputStream(entry.getContent());
		}
	}

	/**
	 * 指定されたパッケージ内のリソースパスからリソースをバイト配列で取得します。
	 * @param propertyName　リソースパスを含むプロパティ名
	 * @return リソースの内容
	 * @throws IOException 入出力エラー
	 */
	public byte[] getResourceContent(String propertyName) throws IOException {
		String path = properties.getProperty(propertyName);
		// An absent property yields null rather than an exception, which lets getIcon return no
		// icon.
		if (path == null) {
			return null;
		}
		URL url = getResource(path);
		if (extractedArchive == null) {
			return isToBytes(url.openStream());
		} else {
			ExtractedArchive.Entry entry = extractedArchive.getEntryByURL(url.toString());
			if (entry == null) {
				return isToBytes(url.openStream());
			}
			return entry.getContent();
		}
	}

	/**
	 * 入力ストリームをバイト列にして返します
	 * @param is 入力ストリーム
	 * @return バイト列
	 * @throws IOException 入出力エラー
	 */
	private byte[] isToBytes(InputStream is) throws IOException{
		if (is == null) {
			return null;
		}
		// Reads in 4096-byte chunks until read returns -1 at end of stream, collecting everything
		// in memory.
		byte[] buf = new byte[4096];
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		int readSize;
		while ((readSize = is.read(buf)) >= 0) {
			bos.write(buf, 0, readSize);
		}
		return bos.toByteArray();
	}
	/**
	 * 指定されたパッケージ内のアイコンリソースからアイコンを取得します。
	 * @param propertyName アイコンリソースパスを含むプロパティ名
	 * @return アイコン
	 * @throws IOException 入出力エラー
	 */
	public Icon getIcon(String propertyName) throws IOException {
		byte[] content = getResourceContent(propertyName);
		if (content == null) {
			return null;
		}
		return new ImageIcon(Toolkit.getDefaultToolkit().createImage(content));
	}

	/**
	 * 文字値プロパティを取得します。
	 * @param propertyName プロパティ名
	 * @param defaultValue デフォルト値
	 * @return 指定されたプロパティ名の値
	 */
	public String getStringValue(String propertyName, String defaultValue) {
		String value = properties.getProperty(propertyName);
		if (value == null) {
			return defaultValue;
		}
		return value;
	}

	/**
	 * 真/偽値プロパティを取得します。
	 * @param propertyName プロパティ名
	 * @param defaultValue デフォルト値
	 * @return 指定されたプロパティ名の値
	 */
	public boolean getBooleanValue(String propertyName, boolean defaultValue) {
		String value = properties.getProperty(propertyName);
		if (value == null) {
			return defaultValue;
		}
		// Boolean.valueOf is true only for true in any letter case; any other present value, e.g.
		// yes, gives false rather than the default.
		return Boolean.valueOf(value);
	}

	/**
	 * テキストファイルの内容を読み出します。
	 * @param propertyName テキストファイルのリソースパスが含まれるプロパティ
	 * @return テキストファイルの内容、読み込みエラーの場合はnull
	 * @throws IOException 入出力エラー
	 */
	public String getResourceTextFile(String propertyName) throws IOException {
		InputStream is = getResourceInputStream(propertyName);
		StringWriter writer = new StringWriter();
		try {
			// Text resources are decoded as UTF-8 whatever the platform charset is.
			Reader reader = new InputStreamReader(is, "UTF-8");
			char[] cbuf = new char[1024];
			int readCount;
			while ((readCount = reader.read(cbuf)) >= 0) {
				writer.write(cbuf, 0, readCount);
			}
		} catch (IOException e) {
			return null;
		} finally {
			try {
				// Closing is also ends the reader built on it.
				is.close();
			} catch (IOException e) {
				// Do nothing
			}
		}
		return writer.toString();
	}

	//Object class
	@Override
	public int hashCode() {
		// Hash and equality depend only on the properties, so two wrappers with equal tables but
		// different archives are equal.
		return properties.hashCode();
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof PackageProperties)) {
			return false;
		}
		PackageProperties other = (PackageProperties) obj;
		return other.properties.equals(this.properties);
	}

}
