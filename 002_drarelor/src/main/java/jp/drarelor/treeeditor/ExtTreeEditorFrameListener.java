package jp.drarelor.treeeditor;

/**
 * <p>
 * TreeEditorFrameListenerの拡張インタフェース
 * </p>
 */
public interface ExtTreeEditorFrameListener extends TreeEditorFrameListener {

    /**
     * フレームが生成された場合に発生します。
     * @param source 生成されたフレーム。
     */
    public void frameCreated(TreeEditorFrame source);
}
