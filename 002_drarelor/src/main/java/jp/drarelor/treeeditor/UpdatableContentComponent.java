package jp.drarelor.treeeditor;

/**
 * RichContent が更新可能かどうかを判定するためのインターフェース.
 */
public interface UpdatableContentComponent {
    /**
     * 更新可能かどうかを判定する。
     * @param content 更新可能かどうかを判定する RichContent
     * @return 更新可能な場合 true、それ以外 false
     */
    boolean isUpdatable(final RichContent content);
    /**
     * ContentComponent の更新処理を行う。
     * @param content 更新する RichContent
     */
    void update(final RichContent content);
}
