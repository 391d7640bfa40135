/*
 * One user's selection: its author, colours as ints, the node and the column index.
 */
package jp.drarelor.treeeditor;

/**
 * ユーザ選択要素です．
 *
 */
public interface SelectionElement {
	public String getAuthor();
	public int getForeground();
	public int getBackground();
	public TreeNode getNode();
	public int getColumnIndex();
}
