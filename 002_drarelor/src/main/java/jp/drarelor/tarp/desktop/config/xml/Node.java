/*
 * Tree node for one parsed element, holding a tag name, a string-to-string attribute table, an
 * ordered child list and a source line number. The typed getters read one attribute and convert
 * it. When the attribute is absent or malformed they fall back to 0, false or null instead of
 * throwing. getChildren and getAttrs return the live collections, so a caller that modifies them
 * changes the node itself.
 */
package jp.drarelor.tarp.desktop.config.xml;

import java.util.Hashtable;
import java.util.Vector;

public class Node{
  public static final String TEXT_NODE = "__TEXT__";
  private Hashtable<String, String> oAttrs;
  private String sTagName;
  private Vector<Node> oChildren;
  private int iLineNumber;
  public Node(String sTagname){
  	oAttrs = new Hashtable<String, String>();
    sTagName = sTagname;
    oChildren = new Vector<Node>();
  }
  public void setName(String sName){
    this.sTagName = sName;
  }
  public void addChild(Node oNode){
    oChildren.addElement(oNode);
  }
  public Vector<Node> getChildren(){
    return(oChildren);
  }
  public Node getChild(int iNumber){
    return(oChildren.elementAt(iNumber));
  }
  public int getChildrenSize(){
    return(oChildren.size());
  }
  public int getChildrenNumber(){
    return(oChildren.size());
  }
  public void addAttr(String sName, String sValue){
    oAttrs.put(sName, sValue);
  }
  public String getAttr(String sName){
    return(oAttrs.get(sName));
  }
  public String getName(){
    return(sTagName);
  }
  public void setLineNumber(int iLineNumber){
    this.iLineNumber = iLineNumber;
  }
  public int getLineNumber(){
    return(iLineNumber);
  }
  public Hashtable<String, String> getAttrs(){
    return(oAttrs);
  }
  public String toString(){
    return("[" + getName() + ":" + oAttrs +
           ":" + getChildren() + "]");
  }
  /**
   * Integer.valueOf throws on a null or non-integer value such as "1.5", and both cases fall
   * through to return 0.
   */
  public int getInteger(String sName){
    String sValue = getAttr(sName);
    try{
      return((Integer.valueOf(sValue)).intValue());
    }catch(Exception e){
    }
    return(0);
  }
  public String getString(String sName){
    return(getAttr(sName));
  }
  public boolean getBoolean(String sName){
    String sValue = getAttr(sName);
    // Only the exact lowercase "true" counts, so "TRUE", "yes" or a missing attribute all give
    // false.
    if("true".equals(sValue)){
      return(true);
    }
    return(false);
  }
  public double getDouble(String sName){
    String sValue = getAttr(sName);
    try{
      return((Double.valueOf(sValue)).doubleValue());
    }catch(Exception e){
    }
    return(0);
  }
}
