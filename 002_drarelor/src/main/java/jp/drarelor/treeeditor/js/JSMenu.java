/*
 * Builds script-side menu entries (action items, separators and nested submenu containers) over
 * the underlying item type T.
 */
package jp.drarelor.treeeditor.js;

public interface JSMenu<T> {
  
  public JSComponent<T> createMenuItem(String text, Object handler);
  
  public JSComponent<T> createSeparator();
  
  public JSContainer<T> createMenuContainer(String text);
  
}
