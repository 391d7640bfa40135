/*
 * Item definition with no state beyond the inherited parent link.
 */
package jp.drarelor.tarp.desktop;

public class SeparatorDef extends AbstractItemDef {

}
