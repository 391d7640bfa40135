/*
 * Adapts a TreeNode to the cell interfaces used for rich content generation and by user document
 * types. Content and text reads, and text writes, go straight to the node. When built with a
 * TreeEditorPanel, it can also move the caret in the editor pane currently showing the node. When
 * built without a panel, setCaretPosition throws UnsupportedOperationException.
 */
package jp.drarelor.treeeditor.userdocument.richeditor;

import javax.swing.JComponent;
import javax.swing.JEditorPane;

import jp.drarelor.treeeditor.ITreeNodePanel;
import jp.drarelor.treeeditor.RichContent;
import jp.drarelor.treeeditor.TreeEditorPanel;
import jp.drarelor.treeeditor.TreeNode;
import jp.drarelor.treeeditor.action.RichContentGenerationDialog;
import jp.drarelor.treeeditor.userdocument.UserDocumentType;

/**
 * テキストエディタでノードの情報を編集し，
 * アプリケーションが編集したノードの情報をリアルタイムに参照できるようにするための
 * セルラッパークラスです．
 */
public class TreeNodeCell implements RichContentGenerationDialog.InitializeCell, UserDocumentType.Cell {
    
    private TreeNode node;

    /**
     * Null when the one-argument constructor is used, which makes setCaretPosition unsupported.
     */
    private TreeEditorPanel editorPanel;

    /**
     * 初期化
     * @param node ノード
     * @param editorPanel　エディタ本体
     */
    public TreeNodeCell(TreeNode node, TreeEditorPanel editorPanel) {
        if(node == null || editorPanel == null) throw new IllegalArgumentException();
        this.node = node;
        this.editorPanel = editorPanel;
    }

    /**
     * 初期化
     * @param node ノード
     */
    public TreeNodeCell(TreeNode node) {
        if(node == null) throw new IllegalArgumentException();
        this.node = node;
        this.editorPanel = null;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public RichContent getContent() {
        return node.getContent();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getText() {
        return node.getText();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setText(String text) {
        // Null text is rejected; an empty string is passed to the node unchanged.
        if(text == null) throw new IllegalArgumentException();
        node.setText(text);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setCaretPosition(int position) {
        if(editorPanel == null) throw new UnsupportedOperationException();
        
        ITreeNodePanel nodePanel = editorPanel.getPanel(node);
        // Any of these returns without moving the caret: the node has no panel, the panel has no
        // content component, or that component is not a JEditorPane.
        if(nodePanel == null) return;
        
        JComponent comp = nodePanel.getContentComponent();
        if(comp == null) return;
        if(!(comp instanceof JEditorPane)) return;
        JEditorPane editorPane = (JEditorPane)comp;
        editorPane.setCaretPosition(position);
    }
}
