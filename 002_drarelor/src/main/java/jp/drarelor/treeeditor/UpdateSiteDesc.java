package jp.drarelor.treeeditor;

/**
 * アップデートサイトのサイト情報クラス.
 */
public class UpdateSiteDesc {

    private String url;
    /**
     * true means the site is disabled; the constructor always sets it.
     */
    private boolean disabled;

    /**
     * アップデートサイト情報クラスを構築する。
     * @param url URL 文字列
     * @param disabled 有効か無効かを表すフラグ、無効にしたい場合は true
     */
    public UpdateSiteDesc(final String url, final boolean disabled) {
        // Only null is rejected; an empty string is kept as given.
        if (url == null) throw new IllegalArgumentException();
        this.url = url;
        this.disabled = disabled;
    }

    /**
     * URL 文字列を取得する。
     * @return URL 文字列
     */
    public String getURL() {
        return url;
    }

    /**
     * 有効か無効かを判定する。
     * @return 無効な場合 true、それ以外は false
     */
    public boolean isDisabled() {
        return disabled;
    }
}
