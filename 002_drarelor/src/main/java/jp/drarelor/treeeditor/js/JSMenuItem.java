/*
 * Marker interface for script menu items; it adds nothing to JSUIItem.
 */
package jp.drarelor.treeeditor.js;

public interface JSMenuItem extends JSUIItem {
  
  
  
}
