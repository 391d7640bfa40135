/*
 * Color box for background colors. It is injected with the context and frame, shows a paint-can
 * icon with white as the default, and reads and changes either a node's background or the
 * background of one metadata column. Each operation gets the new color and the current background,
 * read when the operation is built.
 */
package jp.drarelor.treeeditor.action;

import com.google.inject.Inject;

import java.awt.Color;
import java.awt.Toolkit;

import javax.swing.Icon;
import javax.swing.ImageIcon;

import jp.drarelor.tarp.desktop.op.Operation;
import jp.drarelor.tarp.desktop.ui.test.ColorComboBoxTest;
import jp.drarelor.treeeditor.TreeEditorContext;
import jp.drarelor.treeeditor.TreeEditorFrame;
import jp.drarelor.treeeditor.TreeNode;
import jp.drarelor.treeeditor.op.ChangeMetadataBackgroundOp;
import jp.drarelor.treeeditor.op.ChangeNodeBackgroundOp;

public class BackgroundBox extends AbstractColorBox {

    private static final long serialVersionUID = 1L;

    @Inject
    public BackgroundBox(TreeEditorContext context,
            TreeEditorFrame frame) {
        // The frame serves both as the dialog owner and as the frame.
        super(frame, context, frame);

        Toolkit tk = Toolkit.getDefaultToolkit();
        Icon icon = new ImageIcon(tk.getImage(ColorComboBoxTest.class.getClassLoader().getResource("jp/drarelor/tarp/desktop/icons/paintcan.png")));
        // init must run here, after the superclass constructor, so the box is ready before any
        // event reaches it.
        init(icon,Color.white);
    }

    @Override
    protected Operation createNodeOperation(TreeNode node,int color){
        return new ChangeNodeBackgroundOp(node, color, node.getBackground());
    }

    @Override
    protected int getCurrentNodeColor(TreeNode node) {
        if (node == null)throw new IllegalArgumentException();

        return node.getBackground();
    }
    @Override
    protected Operation createMetadataOperation(TreeNode node, int metadataIndex,int color){
        // The current background of the metadata at this index is read now and passed with the new
        // color.
        return new ChangeMetadataBackgroundOp(node, metadataIndex, color, node.getMetadata(metadataIndex).getBackground());
    }
    @Override
    protected int getCurrentMetadataColor(TreeNode node, int metadataIndex) {
        return node.getMetadata(metadataIndex).getBackground();
    }
}
