package jp.drarelor.treeeditor.js;

import org.mozilla.javascript.Callable;

public interface JSMenu<T> {
  
  public JSComponent<T> createMenuItem(String text, Callable handler);
  
  public JSComponent<T> createSeparator();
  
  public JSContainer<T> createMenuContainer(String text);
  
}
