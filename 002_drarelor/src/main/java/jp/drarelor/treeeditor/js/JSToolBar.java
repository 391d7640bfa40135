package jp.drarelor.treeeditor.js;

import org.mozilla.javascript.Callable;

public interface JSToolBar<T> {
  
  public JSComponent<T> createToolBarItem(String text, Callable handler);
  
  public JSComponent<T> createSeparator();
  
}
