/*
 * Callback interface notified by TreeEditorContext of dirty-state and config changes.
 */
package jp.drarelor.treeeditor;

public interface TreeEditorContextListener {

    void dirtyChanged(TreeEditorContext context);

    void configUpdated(TreeEditorContext context);

}
