package jp.drarelor.updater.site;

/**
 * アップデートサイトに同期中のエラー。
 */
public class UpdateSiteFetchException extends Exception {

    /**
     * Creates a new instance of <code>UpdateSiteFetchException</code> without detail message.
     */
    public UpdateSiteFetchException() {
    }

    /**
     * Constructs an instance of <code>UpdateSiteFetchException</code> with the specified detail message.
     * @param msg the detail message.
     * @param cause the original exception
     */
    public UpdateSiteFetchException(String msg, Throwable cause) {
        super(msg, cause);
    }

    /**
     * Use when there is no underlying exception to chain.
     */
    public UpdateSiteFetchException(String msg) {
        super(msg);
    }

    /**
     * The message becomes the cause's toString, as Throwable does.
     */
    public UpdateSiteFetchException(Throwable cause) {
        super(cause);
    }

}
