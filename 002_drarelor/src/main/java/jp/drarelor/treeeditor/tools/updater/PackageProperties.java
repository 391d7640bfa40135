/*
 * Holds a package's id, name and version, and moves them to and from a UTF-8 properties stream
 * using the key names from the updater's package-properties class. Loading overwrites all three
 * fields and leaves any missing key as null. Saving refuses to run until all three are set.
 */
package jp.drarelor.treeeditor.tools.updater;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.Properties;

import jp.drarelor.updater.version.Version;
import jp.drarelor.updater.version.VersionFormatException;

/**
 * package.properties を作成・読み込みするためのパッケージ情報。
 * キーは {@link jp.drarelor.updater.PackageProperties} と同じ。
 */
public class PackageProperties {

	private String id;
	private String name;
	private Version version;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Version getVersion() {
		return version;
	}

	public void setVersion(Version version) {
		this.version = version;
	}

	/**
	 * UTF-8 のプロパティ形式で読み込みます。
	 */
	public void load(InputStream in) throws IOException, VersionFormatException {
		Properties props = new Properties();
		// Reading through a UTF-8 reader, rather than Properties.load(InputStream), which assumes
		// ISO-8859-1, keeps non-Latin names intact.
		props.load(new InputStreamReader(in, "UTF-8"));
		id = props.getProperty(jp.drarelor.updater.PackageProperties.PACKAGE_ID_KEY);
		name = props.getProperty(jp.drarelor.updater.PackageProperties.PACKAGE_NAME_KEY);
		String v = props.getProperty(jp.drarelor.updater.PackageProperties.PACKAGE_VERSION_KEY);
		// Id and name are assigned first, so if building the Version throws, they are already
		// replaced while version keeps its old value.
		version = (v == null) ? null : new Version(v);
	}

	/**
	 * UTF-8 のプロパティ形式で保存します。id, name, version がすべて設定されていなければなりません。
	 * @throws IllegalStateException 未設定の値がある場合
	 */
	public void save(OutputStream out) throws IOException {
		if (id == null || name == null || version == null) {
			throw new IllegalStateException("id, name and version must be set");
		}
		Properties props = new Properties();
		props.setProperty(jp.drarelor.updater.PackageProperties.PACKAGE_ID_KEY, id);
		props.setProperty(jp.drarelor.updater.PackageProperties.PACKAGE_NAME_KEY, name);
		props.setProperty(jp.drarelor.updater.PackageProperties.PACKAGE_VERSION_KEY, version.getStringRepresentation());
		Writer writer = new OutputStreamWriter(out, "UTF-8");
		props.store(writer, null);
		// The writer is flushed but not closed, so the stream stays open and remains the caller's
		// to close.
		writer.flush();
	}
}
