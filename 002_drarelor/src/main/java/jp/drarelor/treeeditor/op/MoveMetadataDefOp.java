/*
 * Undoable reordering of one metadata column. execute moves the definition to targetIndex within a
 * DocumentStyle, and executeDo and executeUndo move a node's metadata value between the old and
 * target indexes to match. The old index is looked up once, in the constructor.
 */
package jp.drarelor.treeeditor.op;

import jp.drarelor.treeeditor.Metadata;
import jp.drarelor.treeeditor.MetadataDef;
import jp.drarelor.treeeditor.TreeNode;
import jp.drarelor.treeeditor.config.DocumentStyle;

public class MoveMetadataDefOp extends AbstractMetadataDefOp {

    private final static String NAME = "カラムの順序変更";
    private MetadataDef metadataDef;
    private int targetIndex;
    private int oldIndex;


    public MoveMetadataDefOp(DocumentStyle owner, MetadataDef metadataDef, int targetIndex, TreeNode node) {
        super(NAME, owner, node);

        if (metadataDef == null || node == null) {
            throw new IllegalArgumentException();
        }

        this.metadataDef = metadataDef;

        MetadataDef[] defs = owner.getMetadataDefs();
        int index = -1;
        // Matches by identity, not equals. The loop does not stop at a match, so an instance
        // listed twice would yield its last index; no match at all throws.
        for (int i = 0; i < defs.length; i++) {
            if (defs[i] == metadataDef) {
                index = i;
            }
        }
        if (index < 0) {
            throw new IllegalArgumentException();
        }
        this.oldIndex = index;

        this.targetIndex = targetIndex;
    }

    @Override
    protected void execute(DocumentStyle style) {
        if (style == null) {
            throw new IllegalArgumentException();
        }

        style.moveMetadataDef(this.metadataDef, this.targetIndex);
    }

    @Override
    protected void executeDo(TreeNode node) {
        if (node == null) {
            throw new IllegalArgumentException();
        }

        Metadata mt = node.getMetadata(this.oldIndex);
        node.moveMetadata(this.oldIndex, this.targetIndex, mt);
    }

    @Override
    protected void executeUndo(TreeNode node) {
        if (node == null) {
            throw new IllegalArgumentException();
        }

        // Reverses executeDo. With oldIndex 1 and targetIndex 3, do moves the value at 1 to 3, and
        // undo takes the value now at 3 back to 1.
        Metadata mt = node.getMetadata(this.targetIndex);
        node.moveMetadata(this.targetIndex, this.oldIndex, mt);
    }
}
