/*
 * Single factory method that builds a TreeEditorKeyAdapter typed to FocusableContentComponent.
 */
package jp.drarelor.treeeditor;

public interface KeyAdapterSupport {
  
  public TreeEditorKeyAdapter<FocusableContentComponent> createKeyAdapter();
  
}
