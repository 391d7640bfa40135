/*
 * Tests PackageProperties in two parts. First, the getters and setters round-trip ASCII, Japanese,
 * empty and null values for id, name and version, starting from null. Second, save throws
 * IllegalStateException until id, name and version are all set. Once it succeeds, loading the
 * saved bytes into a new instance must give back the same values.
 */
package jp.drarelor.treeeditor;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import jp.drarelor.treeeditor.tools.updater.PackageProperties;
import jp.drarelor.updater.version.Version;
import jp.drarelor.updater.version.VersionFormatException;

import junit.framework.TestCase;

/**
 * {@link PackageProperties}のテストクラス
 */
public class PackagePropertiesTest extends TestCase {

	public void testGetAndSet() throws VersionFormatException {
		PackageProperties props = new PackageProperties();

		// デフォルト値は<code>null</code>
		assertNull(props.getId());
		assertNull(props.getName());
		assertNull(props.getVersion());

		// id確認
		props.setId("id");
		// Each setter overwrites the previous value, and null is accepted and read back as null.
		assertEquals(props.getId(), "id");
		props.setId("識別子");
		assertEquals(props.getId(), "識別子");
		props.setId("");
		assertEquals(props.getId(), "");
		props.setId(null);
		assertNull(props.getId());

		// name確認
		props.setName("name");
		assertEquals(props.getName(), "name");
		props.setName("名前");
		assertEquals(props.getName(), "名前");
		props.setName("");
		assertEquals(props.getName(), "");
		props.setName(null);
		assertNull(props.getName());

		// version確認
		props.setVersion(new Version("0"));
		// Versions are compared through their string form, including one with a non-numeric part.
		assertEquals(props.getVersion().getStringRepresentation(), "0");
		props.setVersion(new Version("1.0"));
		assertEquals(props.getVersion().getStringRepresentation(), "1.0");
		props.setVersion(new Version("0.1.a"));
		assertEquals(props.getVersion().getStringRepresentation(), "0.1.a");
		props.setVersion(null);
		assertNull(props.getVersion());
	}

	public void testLoadAndSave() throws IOException, VersionFormatException {
		// 値のセット前に保存しようとすると例外が発生する
		PackageProperties srcProps = new PackageProperties();
		try {
			// Saving with no values set must throw IllegalStateException; reaching fail() means it
			// did not.
			srcProps.save(new ByteArrayOutputStream());

			fail();
		} catch(IllegalStateException e) {
			// 無視
		}
		// idをセット
		srcProps.setId("id");
		// An id alone is not enough to save.
		try {
			srcProps.save(new ByteArrayOutputStream());

			fail();
		} catch(IllegalStateException e) {
			// 無視
		}
		// nameをセット
		srcProps.setName("name");
		// An id and a name without a version still throw.
		try {
			srcProps.save(new ByteArrayOutputStream());

			fail();
		} catch(IllegalStateException e) {
			// 無視
		}
		// versionをセット
		srcProps.setVersion(new Version("0"));
		// すべてのパラメータがセットされた状態でのみ保存される
		ByteArrayOutputStream bout = new ByteArrayOutputStream();
		srcProps.save(bout);

		byte[] dt = bout.toByteArray();
		PackageProperties destProps = new PackageProperties();
		// The bytes written by save are loaded into a fresh instance to check the round trip.
		destProps.load(new ByteArrayInputStream(dt));

		assertEquals(destProps.getId(), "id");
		assertEquals(destProps.getName(), "name");
		assertEquals(destProps.getVersion().getStringRepresentation(), "0");


		PackageProperties srcProps1 = new PackageProperties();
		// Non-ASCII values must survive the save and load.
		srcProps1.setId("識別子");
		srcProps1.setName("名前");
		srcProps1.setVersion(new Version("1.0"));
		ByteArrayOutputStream bout1 = new ByteArrayOutputStream();
		srcProps1.save(bout1);

		byte[] dt1 = bout1.toByteArray();
		PackageProperties destProps1 = new PackageProperties();
		destProps1.load(new ByteArrayInputStream(dt1));

		assertEquals(destProps1.getId(), "識別子");
		assertEquals(destProps1.getName(), "名前");
		assertEquals(destProps1.getVersion().getStringRepresentation(), "1.0");


		PackageProperties srcProps2 = new PackageProperties();
		// An empty id and name count as set, so save succeeds and empty strings are read back.
		srcProps2.setId("");
		srcProps2.setName("");
		srcProps2.setVersion(new Version("0.1.a"));
		ByteArrayOutputStream bout2 = new ByteArrayOutputStream();
		srcProps2.save(bout2);

		byte[] dt2 = bout2.toByteArray();
		PackageProperties destProps2 = new PackageProperties();
		destProps2.load(new ByteArrayInputStream(dt2));

		assertEquals(destProps2.getId(), "");
		assertEquals(destProps2.getName(), "");
		assertEquals(destProps2.getVersion().getStringRepresentation(), "0.1.a");
	}
}
