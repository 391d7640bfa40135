/*
 * Applies a color picked in the combo box to the selected tree nodes as one combined operation,
 * and subclasses decide which color property is read and changed. actionPerformed turns the color
 * into a 24-bit RGB value. It targets either the node colors or, for a single node with a focused
 * column, that metadata column's color. It builds an operation only for items whose current color
 * differs and runs them together through the context. Focus then moves to the last selected node.
 */
package jp.drarelor.treeeditor.action;

import java.awt.Color;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.util.ArrayList;

import jp.drarelor.tarp.desktop.op.CompositeOperation;
import jp.drarelor.tarp.desktop.op.Operation;
import jp.drarelor.treeeditor.ITreeNodePanel;
import jp.drarelor.treeeditor.TreeEditorContext;
import jp.drarelor.treeeditor.TreeEditorFrame;
import jp.drarelor.treeeditor.TreeEditorPanel;
import jp.drarelor.treeeditor.TreeNode;

public abstract class AbstractColorBox extends AbstractColorBoxBase {

    private static final long serialVersionUID = 1L;

    private TreeEditorContext context;
    private TreeEditorFrame frame;

    public AbstractColorBox(Window dialogOwner, TreeEditorContext context,
            TreeEditorFrame frame) {
        super(dialogOwner, context);
        if ((context == null) || (frame == null))
            throw new IllegalArgumentException();
        this.context = context;
        this.frame = frame;
    }

    protected void actionPerformed(Color color, ActionEvent event) {

        if (event == null)
            throw new IllegalArgumentException();

        // -1 stands for no color. Masked RGB values run from 0 to 0xFFFFFF, so they never equal
        // it.
        int colorValue = -1;
        if (color != null){
            //アルファ値を除いたRGB値のみだす
            colorValue = color.getRGB() & 0x00FFFFFF;
        }

        // 現在編集しているNode群を取得
        TreeNode[]nodes = frame.getITreeEditorPanel().getSelectedNodes(TreeEditorPanel.SELECTED_ALL);
        if (nodes==null) return;

        Integer metadataIndex = null;
        if (nodes.length==1){
            //フォーカス中の列がある場合は、そのメタデータが対象であることにする
            //ただし単独選択時のみ
            ITreeNodePanel nodePanel = frame.getITreeEditorPanel().getPanel(nodes[0]);
            if (nodePanel != null){

                int index = nodePanel.getFocusedColumnIndex();
                if (index>=0){
                    metadataIndex = index;
                }
            }
        }

        ArrayList<Operation>ops = new ArrayList<Operation>();
        TreeNode lastNode=null;
        for (int i = 0; i< nodes.length; i++) {
            TreeNode node = nodes[i];
            if (metadataIndex==null){
                // Items that already hold the color get no operation, so picking the same color
                // again changes nothing.
                if (getCurrentNodeColor(node)!=colorValue){
                    Operation op = createNodeOperation(node,colorValue);
                    ops.add(op);
                }
            } else{
                if (getCurrentMetadataColor(node,metadataIndex)!=colorValue){
                    Operation op = createMetadataOperation(node,metadataIndex,colorValue);
                    ops.add(op);
                }
            }
            lastNode=node;
        }
        // When nothing needs changing, no operation runs but focus still moves. For an empty
        // selection, lastNode is null.
        if (ops.size()==0){
            frame.getITreeEditorPanel().setFocusedNode(lastNode, false);
            return;
        }
        // The combined operation takes the first operation's name, and one execute applies every
        // change together.
        CompositeOperation cop = new CompositeOperation(
                ops.get(0).getName(),
                ops);
        context.execute(cop);
        frame.getITreeEditorPanel().setFocusedNode(lastNode, false);
    }

    protected abstract Operation createNodeOperation(TreeNode node, int color);

    protected abstract Operation createMetadataOperation(TreeNode node, int metadataIndex, int color);

    protected abstract int getCurrentNodeColor(TreeNode node);

    protected abstract int getCurrentMetadataColor(TreeNode node, int metadataIndex);

}
