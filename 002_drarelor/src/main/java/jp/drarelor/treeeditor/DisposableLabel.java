package jp.drarelor.treeeditor;

/**
 * <p>
 * 廃棄可能なラベルのためのインタフェース
 * </p>
 */
public interface DisposableLabel {

    /**
     * リソースを廃棄します。
     */
    public void dispose();
}
