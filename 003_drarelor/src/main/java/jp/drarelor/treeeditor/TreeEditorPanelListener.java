/*
 * Callbacks a tree editor panel sends out: focus moves with a caret position, selection, model,
 * structure and renderer changes, and hoist requests and open or close events.
 */
package jp.drarelor.treeeditor;

public interface TreeEditorPanelListener {

    void focusChanged(TreeEditorPanel panel, TreeNode node, int caretPos);

    void selectionChanged(TreeEditorPanel panel);

    void modelChanged(TreeEditorPanel panel);
    
    void structureChanged(TreeEditorPanel panel);

    void selectionRendererChanged(TreeEditorPanel panel);

    void openingHoistRequested(ITreeEditorPanel panel, TreeNode node);

    void closingHoistRequested(ITreeEditorPanel panel);

    void hoistOpened(ITreeEditorPanel panel, ITreeNodePanel node);

    void hoistClosed(ITreeEditorPanel panel);
}
