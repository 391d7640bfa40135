/*
 * Builds script-side toolbar entries (action items and separators) over the underlying item type
 * T.
 */
package jp.drarelor.treeeditor.js;

public interface JSToolBar<T> {
  
  public JSComponent<T> createToolBarItem(String text, Object handler);
  
  public JSComponent<T> createSeparator();
  
}
