/*
 * Gives access to a TreeEditorContext and to a concrete TreeEditorFrame.
 */
package jp.drarelor.treeeditor;

public interface ITreeEditorFrame {
  
  public TreeEditorContext getContext();
  
  public TreeEditorFrame getFrame();
  
}
