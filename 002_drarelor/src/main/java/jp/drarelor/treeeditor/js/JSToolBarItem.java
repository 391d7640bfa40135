/*
 * Marker interface for script toolbar items; it adds nothing to JSUIItem.
 */
package jp.drarelor.treeeditor.js;

public interface JSToolBarItem extends JSUIItem {
  
}
