package jp.drarelor.treeeditor.ui;

import jp.drarelor.treeeditor.TreeEditorContext;
import jp.drarelor.treeeditor.TreeEditorPanel;
import jp.drarelor.treeeditor.TreeNode;
import jp.drarelor.treeeditor.TreeNodePanel;

/**
 * {@link TreeNodePanel} の Factory/Pool を定義する.
 *
 * Factory/Pool は, ノードパネルのコンストラクタを呼び出す処理などをカプセル化する.
 */
public interface TreeNodePanelPool
{

    /**
     * dispose 済みの panel を格納する.
     *
     * @param editorPanel TreeNodePanel を保持する親
     * @param nodePanel 削除する TreeNodePanel
     */
    void dispose(TreeEditorPanel editorPanel, TreeNodePanel nodePanel);

    /**
     * TreeNodePanel を生成する.
     * 
     * @param context 管理コンテキスト
     * @param editorPanel TreeNodePanel を保持する親
     * @param node 設定したいノード
     * @param isAccessible 生成時のフラグ
     * @return 生成した TreeNodePanel
     * @see TreeNodePanel
     */
    TreeNodePanel createTreeNodePanel(TreeEditorContext context, TreeEditorPanel editorPanel, TreeNode node, boolean isAccessible);

}
