/*
 * JUnit 3 test that registers a recording listener on a new DocumentStyle. It checks that
 * setHoistedLines calls styleUpdated only when the stored value changes: null to null fires
 * nothing, while null to empty, empty to a two-element array, and back to null each fire once.
 */
package jp.drarelor.treeeditor.config;

import java.util.ArrayList;
import java.util.List;

import jp.drarelor.treeeditor.MetadataDef;

import junit.framework.TestCase;

public class DocumentStyleTest extends TestCase {

    public void testHoistedLines() {
        ListenerImpl l = new ListenerImpl();
        DocumentStyle style = new DocumentStyle();
        // A fresh style starts with no hoisted lines, so the first null-to-null step is a real
        // no-change case.
        assertNull(style.getHoistedLines());

        style.addDocumentStyleListener(l);
        assertEquals(l.styleIds.size(), 0);

        // null to null
        // listener not notifited
        style.setHoistedLines(null);
        assertNull(style.getHoistedLines());
        assertEquals(l.styleIds.size(), 0);

        // null to []
        // listener notifited
        style.setHoistedLines(new int[0]);
        // An empty array counts as a change from null, so the listener gets its first event even
        // though no lines are hoisted.
        assertEquals(style.getHoistedLines().length, 0);
        assertEquals(l.styleIds.size(), 1);

        // [] to [0, 1]
        // listener notifited
        style.setHoistedLines(new int[] { 0, 1 });
        assertEquals(style.getHoistedLines().length, 2);
        assertEquals(style.getHoistedLines()[0], 0);
        assertEquals(style.getHoistedLines()[1], 1);
        assertEquals(l.styleIds.size(), 2);

        // [0, 1] to null
        // listener notifited
        style.setHoistedLines(null);
        assertNull(style.getHoistedLines());
        assertEquals(l.styleIds.size(), 3);
    }

    /**
     * Records the property code of each styleUpdated call in order, so the test can count
     * notifications by list size. The metadata callbacks are empty because this test never
     * triggers them.
     */
    private class ListenerImpl implements DocumentStyleListener {

        public ListenerImpl() {
        }

        private List<Integer> styleIds = new ArrayList<Integer>();

        @Override
        public void styleUpdated(DocumentStyle style, int property) {
            styleIds.add(property);
        }

        public void metadataDefAdded(DocumentStyle style, MetadataDef def) {
        }

        public void metadataDefChanged(DocumentStyle style, MetadataDef def) {
        }

        public void metadataDefRemoved(DocumentStyle style, MetadataDef def) {
        }

        public void metadataDefsUpdated(DocumentStyle style) {
        }

    }

}
