/*
 * Exercises UpdaterProperties three ways: with no file, with a directory, and with a temporary
 * properties file holding only a main site. The file test walks one instance through adding,
 * disabling, enabling and removing two secondary sites, and calls save() after each change except
 * the first add. At several steps a fresh instance is loaded from the same file to confirm the
 * change reached disk and the main site line survived. Loading before the first save shows that
 * changes stay in memory until save() is called.
 */
package jp.drarelor.treeeditor;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.URL;

import junit.framework.TestCase;

public class UpdaterPropertiesTest extends TestCase {

    /**
     * A null file must be rejected, while a file that does not exist must produce an empty but
     * usable instance.
     */
    public void testWithoutFile()
    throws IOException {

        try {
            new UpdaterProperties(null);
            fail();
        } catch (IllegalArgumentException e) {
        }

        // 存在しないファイル
        File file = new File("dummy.properties");
        UpdaterProperties props = new UpdaterProperties(file);

        // The main site is null, and both sub-site queries return empty, non-null arrays.
        assertNull(props.getMainUpdateSite());
        UpdateSiteDesc[] descs = props.getSubUpdateSites();
        assertNotNull(descs);
        assertEquals(descs.length, 0);
        String[] urls = props.getEnabledSubUpdateSites();
        assertNotNull(urls);
        assertEquals(urls.length, 0);
    }

    public void testWithFile()
    throws IOException {

        // ディレクトリは読み込めない
        try {
            // The constructor sees that ".." exists and tries to open it with FileInputStream,
            // which throws FileNotFoundException for a directory. assertTrue first confirms that
            // ".." really is a directory.
            File dir = new File("..");
            assertTrue(dir.isDirectory());
            new UpdaterProperties(dir);
            fail();
        } catch (FileNotFoundException e) {
        }

        File file = null;
        try {
            // properties ファイルを作成
            file = File.createTempFile("updater-test", ".properties");
            OutputStream out = null;
            try {
                out = new FileOutputStream(file);
                // PrintStream uses the platform encoding, but the line is plain ASCII, so reading
                // it back as UTF-8 gives the same text.
                PrintStream pout = new PrintStream(out);
                // Only the main site key is written, so the secondary lists start empty.
                pout.println("site.main=http://test.com/test");
                pout.flush();
            } finally {
                // The PrintStream was flushed above, so closing the underlying stream loses
                // nothing.
                TreeNodeDataManager.close(out);
                out = null;
            }

            // ファイルが存在する場合の処理
            UpdaterProperties props = new UpdaterProperties(file);
            assertEquals(props.getMainUpdateSite(), "http://test.com/test");
            UpdateSiteDesc[] descs = props.getSubUpdateSites();
            assertNotNull(descs);
            assertEquals(descs.length, 0);
            String[] urls = props.getEnabledSubUpdateSites();
            assertNotNull(urls);
            assertEquals(urls.length, 0);

            // サブのアップデートサイトを追加
            props.addSubUpdateSite(new URL("http://updates.example/0"));
            assertEquals(props.getMainUpdateSite(), "http://test.com/test");
            descs = props.getSubUpdateSites();
            assertNotNull(descs);
            assertEquals(descs.length, 1);
            assertEquals(descs[0].getURL(), "http://updates.example/0");
            assertFalse(descs[0].isDisabled());
            urls = props.getEnabledSubUpdateSites();
            assertNotNull(urls);
            assertEquals(urls.length, 1);
            assertEquals(urls[0], "http://updates.example/0");

            // 保存してないので読み込んだファイルは変更後の状態にならない
            UpdaterProperties props2 = new UpdaterProperties(file);
            assertEquals(props2.getMainUpdateSite(), "http://test.com/test");
            descs = props2.getSubUpdateSites();
            assertNotNull(descs);
            assertEquals(descs.length, 0);
            urls = props2.getEnabledSubUpdateSites();
            assertNotNull(urls);
            assertEquals(urls.length, 0);

            // 保存して読み込むと変更後の状態となる
            props.save();
            UpdaterProperties props21 = new UpdaterProperties(file);
            assertEquals(props21.getMainUpdateSite(), "http://test.com/test");
            descs = props21.getSubUpdateSites();
            assertNotNull(descs);
            assertEquals(descs.length, 1);
            assertEquals(descs[0].getURL(), "http://updates.example/0");
            assertFalse(descs[0].isDisabled());
            urls = props21.getEnabledSubUpdateSites();
            assertNotNull(urls);
            assertEquals(urls.length, 1);
            assertEquals(urls[0], "http://updates.example/0");

            // サブのアップデートサイトを追加、保存
            props.addSubUpdateSite(new URL("http://updates.example/1"));
            props.save();
            assertEquals(props.getMainUpdateSite(), "http://test.com/test");
            descs = props.getSubUpdateSites();
            assertNotNull(descs);
            assertEquals(descs.length, 2);
            assertEquals(descs[0].getURL(), "http://updates.example/0");
            assertFalse(descs[0].isDisabled());
            assertEquals(descs[1].getURL(), "http://updates.example/1");
            assertFalse(descs[1].isDisabled());
            urls = props.getEnabledSubUpdateSites();
            assertNotNull(urls);
            assertEquals(urls.length, 2);
            assertEquals(urls[0], "http://updates.example/0");
            assertEquals(urls[1], "http://updates.example/1");

            // Reloading checks that both indices and both flags were written by save().
            UpdaterProperties props22 = new UpdaterProperties(file);
            assertEquals(props22.getMainUpdateSite(), "http://test.com/test");
            descs = props22.getSubUpdateSites();
            assertNotNull(descs);
            assertEquals(descs.length, 2);
            assertEquals(descs[0].getURL(), "http://updates.example/0");
            assertFalse(descs[0].isDisabled());
            assertEquals(descs[1].getURL(), "http://updates.example/1");
            assertFalse(descs[1].isDisabled());
            urls = props22.getEnabledSubUpdateSites();
            assertNotNull(urls);
            assertEquals(urls.length, 2);
            assertEquals(urls[0], "http://updates.example/0");
            assertEquals(urls[1], "http://updates.example/1");

            // 有効 -> 無効
            props.setDisabled(new URL("http://updates.example/1"), true);
            props.save();
            assertEquals(props.getMainUpdateSite(), "http://test.com/test");
            descs = props.getSubUpdateSites();
            assertNotNull(descs);
            assertEquals(descs.length, 2);
            assertEquals(descs[0].getURL(), "http://updates.example/0");
            assertFalse(descs[0].isDisabled());
            assertEquals(descs[1].getURL(), "http://updates.example/1");
            assertTrue(descs[1].isDisabled());
            urls = props.getEnabledSubUpdateSites();
            assertNotNull(urls);
            assertEquals(urls.length, 1);
            assertEquals(urls[0], "http://updates.example/0");

            // The disabled flag read back from the file matches the in-memory state.
            UpdaterProperties props23 = new UpdaterProperties(file);
            assertEquals(props23.getMainUpdateSite(), "http://test.com/test");
            descs = props23.getSubUpdateSites();
            assertNotNull(descs);
            assertEquals(descs.length, 2);
            assertEquals(descs[0].getURL(), "http://updates.example/0");
            assertFalse(descs[0].isDisabled());
            assertEquals(descs[1].getURL(), "http://updates.example/1");
            assertTrue(descs[1].isDisabled());
            urls = props23.getEnabledSubUpdateSites();
            assertNotNull(urls);
            assertEquals(urls.length, 1);
            assertEquals(urls[0], "http://updates.example/0");

            // 有効 -> 無効
            props.setDisabled(new URL("http://updates.example/0"), true);
            props.save();
            assertEquals(props.getMainUpdateSite(), "http://test.com/test");
            descs = props.getSubUpdateSites();
            assertNotNull(descs);
            assertEquals(descs.length, 2);
            assertEquals(descs[0].getURL(), "http://updates.example/0");
            assertTrue(descs[0].isDisabled());
            assertEquals(descs[1].getURL(), "http://updates.example/1");
            assertTrue(descs[1].isDisabled());
            urls = props.getEnabledSubUpdateSites();
            assertNotNull(urls);
            assertEquals(urls.length, 0);

            // 無効 -> 有効
            props.setDisabled(new URL("http://updates.example/1"), false);
            props.save();
            assertEquals(props.getMainUpdateSite(), "http://test.com/test");
            descs = props.getSubUpdateSites();
            assertNotNull(descs);
            assertEquals(descs.length, 2);
            assertEquals(descs[0].getURL(), "http://updates.example/0");
            assertTrue(descs[0].isDisabled());
            assertEquals(descs[1].getURL(), "http://updates.example/1");
            assertFalse(descs[1].isDisabled());
            urls = props.getEnabledSubUpdateSites();
            assertNotNull(urls);
            assertEquals(urls.length, 1);
            assertEquals(urls[0], "http://updates.example/1");

            // 無効 -> 有効
            props.setDisabled(new URL("http://updates.example/0"), false);
            props.save();
            assertEquals(props.getMainUpdateSite(), "http://test.com/test");
            descs = props.getSubUpdateSites();
            assertNotNull(descs);
            assertEquals(descs.length, 2);
            assertEquals(descs[0].getURL(), "http://updates.example/0");
            assertFalse(descs[0].isDisabled());
            assertEquals(descs[1].getURL(), "http://updates.example/1");
            assertFalse(descs[1].isDisabled());
            urls = props.getEnabledSubUpdateSites();
            assertNotNull(urls);
            assertEquals(urls.length, 2);
            assertEquals(urls[0], "http://updates.example/0");
            assertEquals(urls[1], "http://updates.example/1");

            UpdaterProperties props24 = new UpdaterProperties(file);
            assertEquals(props24.getMainUpdateSite(), "http://test.com/test");
            descs = props24.getSubUpdateSites();
            assertNotNull(descs);
            assertEquals(descs.length, 2);
            assertEquals(descs[0].getURL(), "http://updates.example/0");
            assertFalse(descs[0].isDisabled());
            assertEquals(descs[1].getURL(), "http://updates.example/1");
            assertFalse(descs[1].isDisabled());
            urls = props24.getEnabledSubUpdateSites();
            assertNotNull(urls);
            assertEquals(urls.length, 2);
            assertEquals(urls[0], "http://updates.example/0");
            assertEquals(urls[1], "http://updates.example/1");

            // サブのアップデートサイトを削除
            props.removeSubUpdateSite(new URL("http://updates.example/0"));
            props.save();
            assertEquals(props.getMainUpdateSite(), "http://test.com/test");
            descs = props.getSubUpdateSites();
            assertNotNull(descs);
            assertEquals(descs.length, 1);
            assertEquals(descs[0].getURL(), "http://updates.example/1");
            assertFalse(descs[0].isDisabled());
            urls = props.getEnabledSubUpdateSites();
            assertNotNull(urls);
            assertEquals(urls.length, 1);
            assertEquals(urls[0], "http://updates.example/1");

            UpdaterProperties props25 = new UpdaterProperties(file);
            assertEquals(props25.getMainUpdateSite(), "http://test.com/test");
            descs = props25.getSubUpdateSites();
            assertNotNull(descs);
            assertEquals(descs.length, 1);
            assertEquals(descs[0].getURL(), "http://updates.example/1");
            assertFalse(descs[0].isDisabled());
            urls = props25.getEnabledSubUpdateSites();
            assertNotNull(urls);
            assertEquals(urls.length, 1);
            assertEquals(urls[0], "http://updates.example/1");

            // サブのアップデートサイトを削除
            props.removeSubUpdateSite(new URL("http://updates.example/1"));
            props.save();
            assertEquals(props.getMainUpdateSite(), "http://test.com/test");
            descs = props.getSubUpdateSites();
            assertNotNull(descs);
            assertEquals(descs.length, 0);
            urls = props.getEnabledSubUpdateSites();
            assertNotNull(urls);
            assertEquals(urls.length, 0);

            UpdaterProperties props26 = new UpdaterProperties(file);
            assertEquals(props26.getMainUpdateSite(), "http://test.com/test");
            descs = props26.getSubUpdateSites();
            assertNotNull(descs);
            assertEquals(descs.length, 0);
            urls = props26.getEnabledSubUpdateSites();
            assertNotNull(urls);
            assertEquals(urls.length, 0);

        } finally {
            // The null check covers createTempFile throwing before file was set.
            if (file != null) {
                file.delete();
                file = null;
            }
        }
    }
}
