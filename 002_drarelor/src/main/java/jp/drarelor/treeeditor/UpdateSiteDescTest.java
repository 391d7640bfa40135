/*
 * Checks the UpdateSiteDesc constructor. A null URL must be rejected with
 * IllegalArgumentException, while any non-null string, including the empty one, is kept as given
 * together with its disabled flag.
 */
package jp.drarelor.treeeditor;

import junit.framework.TestCase;

/**
 * アップデートサイト情報クラスのテストクラス.
 */
public class UpdateSiteDescTest extends TestCase {

    /**
     * コンストラクタのテスト。
     */
    public void testConstruct() {

        try {
            // fail() is reached only if the constructor accepts null; the expected exception skips
            // it.
            new UpdateSiteDesc(null, false);
            fail();
        } catch (IllegalArgumentException e) {}

        // 有効のとき
        UpdateSiteDesc desc = new UpdateSiteDesc("http://updates.example", false);
        assertEquals(desc.getURL(), "http://updates.example");
        assertFalse(desc.isDisabled());

        // 空文字列
        UpdateSiteDesc desc1 = new UpdateSiteDesc("", false);
        assertEquals(desc1.getURL(), "");
        assertFalse(desc1.isDisabled());

        // 無効のとき
        UpdateSiteDesc desc2 = new UpdateSiteDesc("http://updates.example", true);
        assertEquals(desc2.getURL(), "http://updates.example");
        assertTrue(desc2.isDisabled());
    }

}
