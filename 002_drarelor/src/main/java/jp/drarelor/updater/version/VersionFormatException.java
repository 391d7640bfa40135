/*
 * A checked exception thrown while parsing a version string. It is raised for a piece that matches
 * no element pattern, with that piece as the message, or for an RC element that is not last.
 */
package jp.drarelor.updater.version;

/**
 * バージョンフォーマットエラー。
 */
public class VersionFormatException extends Exception {

    public VersionFormatException() {
        // using defaults.
    }

    public VersionFormatException(String message, Throwable cause) {
        super(message, cause);
    }

    public VersionFormatException(String message) {
        super(message);
    }

    public VersionFormatException(Throwable cause) {
        super(cause);
    }
}
