/*
 * Turns a node into mark text, which is empty here, and gives subclasses a check for whether a
 * node carries a number.
 */
package jp.drarelor.treeeditor;

public class MarkFormatta {
	
	public String execute(TreeNode node) {
		     
        return "";
		}
	
	
	/**
	 * 番号設定がされているか否か真偽値を返します。
	 * 
	 *
	 * @param node
	 * @return
	 */
	protected boolean hasNumber(TreeNode node) {
		if(node == null) throw new IllegalArgumentException();
		// Any number of 0 or more counts as set, so a negative value means unnumbered.
		if(node.getNumber() >= 0) return true;
		
		return false;
	}
	
	
}
