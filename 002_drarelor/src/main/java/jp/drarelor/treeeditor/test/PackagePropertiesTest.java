/*
 * Tests PackageProperties in two ways. First it checks accessors for id, name and version: a new
 * object returns null for all three, and each setter accepts ASCII, Japanese, empty and null
 * values. Then it checks a save/load round trip through in-memory byte streams. save must throw
 * IllegalStateException until id, name and version are all set, and the bytes written must load
 * back into a fresh object with the same values.
 */
package jp.drarelor.treeeditor.test;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import jp.drarelor.treeeditor.tools.updater.PackageProperties;
import jp.drarelor.updater.version.Version;
import jp.drarelor.updater.version.VersionFormatException;

import junit.framework.TestCase;

public class PackagePropertiesTest extends TestCase{
	public void testGetAndSet()
			throws VersionFormatException{
		
		final PackageProperties props = new PackageProperties();
		assertNull(props.getId());
		assertNull(props.getName());
		assertNull(props.getVersion());
		
		props.setId("id");
		assertEquals(props.getId(),"id");
		props.setId("識別子");
		assertEquals(props.getId(),"識別子");
		props.setId("");
		assertEquals(props.getId(),"");
		props.setId(null);
		assertNull(props.getId());
		
		props.setName("name");
		assertEquals(props.getName(),"name");
		props.setName("名前");
		assertEquals(props.getName(),"名前");
		props.setName("");
		assertEquals(props.getName(),"");
		props.setName(null);
		assertNull(props.getName());

		// Versions are compared by getStringRepresentation, so the test relies on that text
		// matching the string given to the constructor, including the letter segment in "0.1.a".
		props.setVersion(new Version("0"));
		assertEquals(props.getVersion().getStringRepresentation(),"0");
		props.setVersion(new Version("1.0"));
		assertEquals(props.getVersion().getStringRepresentation(),"1.0");
		props.setVersion(new Version("0.1.a"));
		assertEquals(props.getVersion().getStringRepresentation(),"0.1.a");
		props.setVersion(null);
		assertNull(props.getVersion());
	}
	public void testLoadAndSave()
			throws IOException,VersionFormatException{
		
		// check property value

		{
			final PackageProperties srcProps = new PackageProperties();
			
			//status error
			try{
				ByteArrayOutputStream bout = new ByteArrayOutputStream();
				srcProps.save(bout);
				fail();
			}catch(final IllegalStateException ex){
			}
			
			// The properties are filled in one at a time, and save is tried again after each one,
			// so any single missing property must still make save throw.
			srcProps.setId("id");
			try{
				ByteArrayOutputStream bout = new ByteArrayOutputStream();
				srcProps.save(bout);
				fail();
			}catch(final IllegalStateException ex){
			}
			srcProps.setName("name");
			try{
				ByteArrayOutputStream bout = new ByteArrayOutputStream();
				srcProps.save(bout);
				fail();
			}catch(final IllegalStateException ex){
			}
			srcProps.setVersion(new Version("0"));
			ByteArrayOutputStream bout = new ByteArrayOutputStream();
			srcProps.save(bout);
			final byte[] dt = bout.toByteArray();

			final PackageProperties destProps = new PackageProperties();
			// load takes the exact bytes save wrote, so the test needs only the two methods to
			// agree and does not fix a byte format.
			destProps.load(new ByteArrayInputStream(dt));
			assertEquals(destProps.getId(),"id");
			assertEquals(destProps.getName(),"name");
			assertEquals(destProps.getVersion().getStringRepresentation(),"0");
		}	
		
		{
			final PackageProperties srcProps = new PackageProperties();
			// Japanese id and name check that the saved form keeps non-ASCII characters through
			// the round trip.
			srcProps.setId("識別子");
			srcProps.setName("名前");
			srcProps.setVersion(new Version("1.0"));
			final ByteArrayOutputStream bout = new ByteArrayOutputStream();
			srcProps.save(bout);
			final byte[] dt = bout.toByteArray();

			final PackageProperties destProps = new PackageProperties();
			destProps.load(new ByteArrayInputStream(dt));
			assertEquals(destProps.getId(),"識別子");
			assertEquals(destProps.getName(),"名前");
			assertEquals(destProps.getVersion().getStringRepresentation(),"1.0");
		}

		{
			final PackageProperties srcProps = new PackageProperties();
			// Empty strings must load back as empty strings, not null, so an empty value has to be
			// stored differently from a missing one.
			srcProps.setId("");
			srcProps.setName("");
			srcProps.setVersion(new Version("0.1.a"));
			final ByteArrayOutputStream bout = new ByteArrayOutputStream();
			srcProps.save(bout);
			final byte[] dt = bout.toByteArray();

			final PackageProperties destProps = new PackageProperties();
			destProps.load(new ByteArrayInputStream(dt));
			assertEquals(destProps.getId(),"");
			assertEquals(destProps.getName(),"");
			assertEquals(destProps.getVersion().getStringRepresentation(),"0.1.a");
		}	
	}
}
