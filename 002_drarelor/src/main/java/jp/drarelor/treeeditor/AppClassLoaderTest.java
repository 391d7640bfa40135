/*
 * Tests AppClassLoader by adding a zip archive and checking that a script inside it is found as a
 * jar URL, reads as UTF-8 text and is listed exactly once by getResources. It then copies a jar
 * held in that archive to a temporary file. Two separate loaders, each with the archive loader as
 * parent, load the same classes from that jar, and then every loader is disposed. The archive path
 * is relative, so it resolves against the working directory the test runs in.
 */
package jp.drarelor.treeeditor;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.URL;
import java.util.Enumeration;

import jp.drarelor.treeeditor.js.AppClassLoader;

import junit.framework.TestCase;

public class AppClassLoaderTest extends TestCase {
	
	public void testAdd() throws Exception {
		AppClassLoader cl = new AppClassLoader(getClass().getClassLoader());
		cl.addFile(new File("lib/beitel-opml-0.1.zip"));
		
		URL url = cl.getResource("beitel-opml.js");
		assertNotNull(url);
		System.out.println("URL: " + url);
		String foundURL = url.toString();
		// jar:file:/や，!/beitel-opml.jsは，Javaの環境によって変化する可能性もあり
		// 問題が出る場合にはテストを再調整する必要あり
		assertTrue(foundURL.startsWith("jar:file:/"));
		assertTrue(foundURL.endsWith("/lib/beitel-opml-0.1.zip!/beitel-opml.js"));
		
		InputStream in = cl.getResourceAsStream("beitel-opml.js");
		BufferedReader reader = new BufferedReader(new InputStreamReader(in, "utf-8"));
		String line = reader.readLine();
		assertNotNull(line);
		
		int functions = 0;
		while(line != null) {
			// Counting lines that start a function declaration shows the stream delivered real
			// text and not just an open, empty stream.
			if(line.startsWith("function ")) {
				functions ++;
			}
			line = reader.readLine();
		}
		
		in.close();
		in = null;
		
		assertTrue(functions > 0);
		
		Enumeration<URL> urls = cl.getResources("beitel-opml.js");
		assertNotNull(urls);
		assertTrue(urls.hasMoreElements());
		String url1 = urls.nextElement().toString();
		// jar:file:/や，!/beitel-opml.jsは，Javaの環境によって変化する可能性もあり
		// 問題が出る場合にはテストを再調整する必要あり
		assertTrue(url1.startsWith("jar:file:/"));
		assertTrue(url1.endsWith("/lib/beitel-opml-0.1.zip!/beitel-opml.js"));
		// This fails if the parent class loader also supplies a resource of the same name, since
		// that would add a second URL.
		assertFalse(urls.hasMoreElements());
		
		cl.dispose();
		cl = null;
		
		File tmpf = File.createTempFile("testappcl", ".jar");
		
		InputStream in1 = null;
		OutputStream out = null;
		try {
			// Deletion at JVM exit is a fallback in case the delete in the finally block does not
			// succeed.
			tmpf.deleteOnExit();
			
			AppClassLoader cl1 = new AppClassLoader(getClass().getClassLoader());
			cl1.addFile(new File("lib/beitel-opml-0.1.zip"));
			in1 = cl1.getResourceAsStream("beitel-opml.jar");
			out = new FileOutputStream(tmpf);
			
			// ファイルを一時フォルダ上にコピー
			TreeNodeDataManager.copy(in1, out);
			
			//
			// jar抽出
			//

			AppClassLoader cl2 = new AppClassLoader(cl1);
			// cl2 has cl1 as its parent, so names it cannot resolve in the temporary jar are
			// looked up through the archive loader.
			cl2.addFile(tmpf);
			
			Class<?> testcl = cl2.loadClass(
					"jp.drarelor.beitel.app.opml.OPMLWriter");
			Object testobj = testcl.newInstance();
			assertNotNull(testobj);
			cl2.loadClass(
					"jp.drarelor.beitel.app.opml.OPMLReader");
			
			// A second loader opens the same temporary jar while cl2 still holds it.
			AppClassLoader cl3 = new AppClassLoader(cl1);
			cl3.addFile(tmpf);
			Class<?> testcl2 = cl3.loadClass(
					"jp.drarelor.beitel.app.opml.OPMLWriter");
			Object testobj2 = testcl2.newInstance();
			assertNotNull(testobj2);
			cl3.loadClass(
					"jp.drarelor.beitel.app.opml.OPMLReader");
			
			// Loading again from cl2 after cl3 has used the same file checks that cl2 can still
			// read the jar.
			cl2.loadClass("jp.drarelor.beitel.app.opml.OPMLReader");
			
			// 処理終了
			cl1.dispose();
			cl1 = null;
			cl2.dispose();
			cl2 = null;
			cl3.dispose();
			cl3 = null;
		} finally {
			// The streams may still be null here if creating the temp copy or opening a stream
			// failed before assignment.
			TreeNodeDataManager.close(in1);
			in1 = null;
			TreeNodeDataManager.close(out);
			out = null;
			tmpf.delete();
			tmpf = null;
		}
	}

}
