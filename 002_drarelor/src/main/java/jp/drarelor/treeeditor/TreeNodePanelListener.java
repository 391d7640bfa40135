package jp.drarelor.treeeditor;

/**
 * TreeNodePanel状態の変更通知.
 */
public interface TreeNodePanelListener {

    /**
     * focusの変更.
     * @param nodePanel 対象NodePanel
     * @param e focus元コンポーネントインデックス
     */
    public void focusChanged(ITreeNodePanel nodePanel, int e);

    /**
     * 選択状態の変更.
     * @param nodePanel 対象NodePanel
     */
    public void selectionChanged(TreeNodePanel nodePanel);
}
