/*
 * Minimal ToplevelObject that only supplies a CompositeOp named "test", which can be undone or
 * replaced. Its scope and file manager calls are unsupported, and its panel and context lookups
 * return null.
 */
package jp.drarelor.treeeditor.js;

import jp.drarelor.tarp.desktop.op.NullOnFinishHandler;
import jp.drarelor.treeeditor.FileManager;
import jp.drarelor.treeeditor.TreeEditorContext;
import jp.drarelor.treeeditor.TreeNode;
import jp.drarelor.treeeditor.TreeNodePanel;
import jp.drarelor.treeeditor.op.CompositeOp;

import org.mozilla.javascript.Scriptable;

public class DummyToplevelObject implements ToplevelObject {

    private CompositeOp op;
    
    public DummyToplevelObject() {
        
        op = new CompositeOp("test");
    }
    
    public void undo() {
        // The undo runs with a handler that does nothing when it finishes.
        op.executeUndo(new NullOnFinishHandler());
    }
    
    public void reset() {
        
        if (op != null) {
            // The old operation is disposed before a new one replaces it.
            op.dispose();
            op = null;
        }
        
        op = new CompositeOp("test");
    }
    
    @Override
    public FileManager getFileManager() {
        throw new UnsupportedOperationException();
    }

    @Override
    public CompositeOp getOwnerOp() {
        return op;
    }

    @Override
    public Scriptable getScope() {
        throw new UnsupportedOperationException();
    }

    @Override
    public TreeNodePanel getPanelByNode(TreeNode node) {

        return null;
    }

    @Override
    public TreeEditorContext getContext() {
        
        return null;
    }

}
