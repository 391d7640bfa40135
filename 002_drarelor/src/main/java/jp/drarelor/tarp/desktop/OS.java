/*
 * Picks one platform object for the process. getInstance creates it on first call and caches it in
 * a static field. It builds the macOS variant when Commons Lang SystemUtils reports Mac OS X, and
 * the fallback otherwise. Both variants answer Platform queries: whether a config name matches the
 * running system, and insets for rich editors and check boxes. Only the macOS variant matches a
 * name or returns insets.
 */
package jp.drarelor.tarp.desktop;

import java.awt.Insets;

import jp.drarelor.tarp.desktop.config.Platform;

import org.apache.commons.lang3.SystemUtils;

public abstract class OS implements Platform {

    private static OS instance = null;

    public static OS getInstance() {
        // Later calls return the cached instance without checking the system again.
        if (instance == null) {
            if (SystemUtils.IS_OS_MAC_OSX) {
                instance = new MacOSX();
            } else {
                instance = new OtherOS();
            }
        }
        return instance;
    }

    private static class MacOSX extends OS {

        public MacOSX() {
        }

        /* (non Javadoc)
         * @see jp.drarelor.tarp.desktop.OS#nameMatches(java.lang.String)
         */
        @Override
        public boolean nameMatches(final String name) {
            if (name == null) {
                throw new IllegalArgumentException();
            }
            // Exact, case-sensitive match: "macosx" is true, "MacOSX" is false.
            if (name.equals("macosx")) {
                return true;
            }
            return false;
        }

        /* (non Javadoc)
         * @see jp.drarelor.tarp.desktop.OS#getRichEditorInsets()
         */
        @Override
        public Insets getRichEditorInsets() {
            return new Insets(4, 2, 4, 2);
        }

        /* (non Javadoc)
         * @see jp.drarelor.tarp.desktop.OS#getCheckBoxInsets()
         */
        @Override
        public Insets getCheckBoxInsets() {
            // Every side is -2, a negative margin.
            return new Insets(-2, -2, -2, -2);
        }
    }

    private static class OtherOS extends OS {
        public OtherOS() {
        }

        /* (non Javadoc)
         * @see jp.drarelor.tarp.desktop.OS#nameMatches(java.lang.String)
         */
        @Override
        public boolean nameMatches(final String name) {
            // Null is rejected here as well, although no name can match.
            if (name == null) {
                throw new IllegalArgumentException();
            }
            return false;
        }

        /* (non Javadoc)
         * @see jp.drarelor.tarp.desktop.OS#getRichEditorInsets()
         */
        @Override
        public Insets getRichEditorInsets() {
            // Callers get null here rather than default insets; the same holds for check boxes
            // below.
            return null;
        }

        /* (non Javadoc)
         * @see jp.drarelor.tarp.desktop.OS#getCheckBoxInsets()
         */
        @Override
        public Insets getCheckBoxInsets() {
            return null;
        }
    }

    protected OS() {
    }

}
