/*
 * Copies either the selected text of the focused node's editor to the clipboard or, when no text
 * is selected, the selected nodes into the context's copy buffer along with the model's data
 * store.
 */
package jp.drarelor.treeeditor.action;

import java.awt.event.ActionEvent;

import javax.swing.JComponent;
import javax.swing.text.JTextComponent;

import jp.drarelor.treeeditor.ITreeEditorPanel;
import jp.drarelor.treeeditor.ITreeNodePanel;
import jp.drarelor.treeeditor.TreeEditorActionListener;
import jp.drarelor.treeeditor.TreeEditorPanel;
import jp.drarelor.treeeditor.TreeNode;

/**
 * コピー
 */
public class CopyActionListener extends TreeEditorActionListener {


    /**
     * コンストラクタ
     */
    public CopyActionListener() {

    }

    public void actionPerformed(ActionEvent e) {

        ITreeEditorPanel editPanel = parent.getITreeEditorPanel();
        TreeNode focusedNode = editPanel.getFocusedNode();
        if (focusedNode == null)
            return;
        ITreeNodePanel nodePanel = editPanel.getPanel(focusedNode);

        if (nodePanel == null) return;

        JComponent component = nodePanel.getContentComponent();
        int metadataIndex= nodePanel.getFocusedColumnIndex();
        // A focused metadata column takes priority over the node's content component.
        if (metadataIndex>=0)
            component =nodePanel.getMetadataComponent(metadataIndex);
        
        if(component instanceof JTextComponent){
        	JTextComponent textArea=(JTextComponent)component;
        	// Text copying runs only when text is selected; otherwise node copying runs.
        	if(textArea.getSelectedText()!=null){
        		textArea.copy();
        		return;
        	}
        }

        //コンポーネント上でテキストが選択されていない場合は、編集パネル上で選択中のノードをコピーする
        TreeNode[]nodes = editPanel.getSelectedNodes(TreeEditorPanel.SELECTED_ROOT_ONLY);
        // Only the roots of the selection are passed, and a null result is passed on as null.
        if (nodes==null){
            context.setCopyNode(parent,null, editPanel.getModel().getDataStore());
        }else{
            context.setCopyNode(parent,nodes, editPanel.getModel().getDataStore());
        }

    }

}
