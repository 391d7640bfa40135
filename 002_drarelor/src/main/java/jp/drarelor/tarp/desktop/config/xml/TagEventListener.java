/*
 * Callback run with a parsed Node, plus a keyed registry of nested listeners. TEXT_NODE equals the
 * tag name that TextNode uses.
 */
package jp.drarelor.tarp.desktop.config.xml;

public interface TagEventListener{
	public static final String ALL = "*";
	public static final String TEXT_NODE = "__TEXT__";
	public void action(Node oNode) throws Exception;
	public TagEventListener getChildListener(String s);
	public void setChildListener(String s,TagEventListener oListener);
}
