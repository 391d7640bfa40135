/*
 * Merges the node being edited with the node getCombineTarget picks for it, and takes the merge
 * back on undo. isCombinable gates the merge: both nodes must exist and carry no content.
 * executeDo records the target, the current text, the child count and the update time, then moves
 * the target's children under the current node, removes the target and appends its text.
 * executeUndo uses those records to strip the appended children, reinsert the target, return its
 * children and restore text and time, then clears the records.
 */
package jp.drarelor.treeeditor.op;

import java.util.ArrayList;

import jp.drarelor.tarp.desktop.op.AbstractOperation;
import jp.drarelor.treeeditor.ITreeEditorPanel;
import jp.drarelor.treeeditor.TreeEditorModel;
import jp.drarelor.treeeditor.TreeNode;
import jp.drarelor.treeeditor.userdocument.richeditor.CombineHTMLContentOp;

/**
 * 現在編集中のノードを次の兄弟ノードと結合する操作。
 *
 * テキストを後ろにくっつけたうえ、下位ノードが存在する場合はそのノードをフォーカスノードの下位ノードにする。
 */
@Deprecated
public class CombineNodeOp extends AbstractOperation {
    
    /**
     * 終了時のフォーカスの位置：上のノード
     */
    public static final int FOCUS_UPPER = 0;
    
    /**
     * 終了時のフォーカスの位置：下のノード
     */
    public static final int FOCUS_LOWER = 1;
    
    /**
     * VIEW
     */
    private ITreeEditorPanel panel;
    
    /**
     * コンテキスト
     */
    private SingleNodeOpContext context;
    
    /**
     * 変更前テキスト
     */
    private String oldText;
    
    /**
     * 移動するノード
     */
    private TreeNode oldNode;
    
    /**
     * 結合前のノードの子供数
     */
    private int oldNodeCount;

    /**
     * 更新時刻
     */
    private long oldUpdateTime;

    /**
     * 初期フォーカス
     */
    private int initialFocus;
    
    /**
     * 現在編集中のノードと次の兄弟ノードを結合可能かどうか判定する。
     *
     * @param model モデル
     * @param node 対象となるノード（現在編集中のもの）
     * @return 結合可能かどうか。
     */
    public static boolean isCombinable(TreeEditorModel model, TreeNode node) {
        // A null model is a caller error and throws, while a null node just means there is nothing
        // to combine.
        if(model == null)
            throw new IllegalArgumentException();
        
        if(node == null) {
            return false;
        }
        
        if(node.getContent() != null) {
            // コンテントがある
            return false;
        }
        
        TreeNode target = CombineHTMLContentOp.getCombineTarget(model, node);
        if(target == null) {
            // ターゲットがいない
            return false;
        }
        
        if(target.getContent() != null) {
            // コンテントがある
            return false;
        }
        
        return true;
    }
    
    /**
     * 初期フォーカスを設定するコンストラクタ
     */
    public CombineNodeOp(ITreeEditorPanel panel, TreeNode node, 
            int initialFocus) {
        super("ノードの結合");
        this.panel = panel;
        this.context = new SingleNodeOpContext(panel, node);
        this.initialFocus = initialFocus;
        this.oldText = null;
        this.oldNode = null;
        this.oldNodeCount = -1;
        this.oldUpdateTime = 0;
    }
    
    /**
     * 結合を実行する。
     */
    @Override
    public void executeDo() {
        TreeNode currentNode = this.context.getCurrent();
        
        // Taken before the texts are joined, so the caret lands on the seam: "ab" joined with "cd"
        // gives "abcd" with the caret at 2.
        int curPosition = currentNode.getText().length();
        TreeNode targetNode = 
            CombineHTMLContentOp.getCombineTarget(
                panel.getModel(), currentNode);
        
        this.oldNode = targetNode;
        this.oldText = currentNode.getText();
        // Undo relies on this count: with 2 children here and 3 on the target, the merged node has
        // 5 and undo detaches indices 4, 3 and 2.
        this.oldNodeCount = currentNode.getChildrenCount();
        this.oldUpdateTime = currentNode.getUpdate_time();
        
        ArrayList<TreeNode> removed = new ArrayList<TreeNode>();
        // Walking backwards and inserting each removed child at the front of the list keeps the
        // target's original child order.
        for(int i = targetNode.getChildrenCount() - 1; i >= 0; i--) {
            TreeNode childNode = targetNode.getChild(i);
            targetNode.remove(childNode);
            removed.add(0, childNode);
        }
        // The target leaves its parent only after its children are detached; they then go after
        // the current node's existing children.
        targetNode.getParent().remove(targetNode);
        for(int i = 0; i < removed.size(); i++) {
            currentNode.add(removed.get(i));
        }
        
        currentNode.setText(currentNode.getText() + targetNode.getText());
        currentNode.setUpdate_time(System.currentTimeMillis());
        
        this.context.setFocusedNode(currentNode);
        this.context.setCaretPosition(currentNode, curPosition, 
                SingleNodeOpContext.CaretPositionType.MODEL);
    }
    
    /**
     * 変更前の状態に復元する。
     */
    @Override
    public void executeUndo() {
        TreeNode currentNode = this.context.getCurrent();
        currentNode.setText(this.oldText);
        currentNode.setUpdate_time(this.oldUpdateTime);
        ArrayList<TreeNode> removed = new ArrayList<TreeNode>();
        for(int i = currentNode.getChildrenCount() - 1; 
                i >= this.oldNodeCount; i--) {
            TreeNode childNode = currentNode.getChild(i);
            currentNode.remove(childNode);
            removed.add(0, childNode);
        }
        
        TreeNode parentNode = currentNode.getParent();
        // The target goes back into the same parent through insert with the current node as first
        // argument, then gets its children back in their original order.
        parentNode.insert(currentNode, this.oldNode);
        for(int i = 0; i < removed.size(); i++) {
            this.oldNode.add(removed.get(i));
        }
        
        TreeNode fNode = this.oldNode;
        int fPos = 0;
        // FOCUS_UPPER puts the caret at the end of the restored upper text; any other value
        // focuses the reinserted lower node at position 0.
        if(this.initialFocus == FOCUS_UPPER) {
            fNode = currentNode;
            fPos = currentNode.getText().length();
        }
        
        // The records return to their constructor values once used.
        this.oldNode = null;
        this.oldText = null;
        this.oldNodeCount = -1;
        this.oldUpdateTime = 0;
        
        this.context.setFocusedNode(fNode);
        this.context.setCaretPosition(fNode, fPos, 
                SingleNodeOpContext.CaretPositionType.MODEL);
    }
}
