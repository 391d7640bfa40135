/*
 * Callback interface told when a TreeEditorFrame starts and stops.
 */
package jp.drarelor.treeeditor;

public interface TreeEditorFrameListener {

    void frameStarted(TreeEditorFrame frame);

    void frameStopped(TreeEditorFrame frame);

}
