/*
 * Node for character data. Its tag name is fixed to Node.TEXT_NODE, and its content sits in a
 * separate text field instead of the attribute table.
 */
package jp.drarelor.tarp.desktop.config.xml;

public class TextNode extends Node{
  private String sText;
  public TextNode(){
    super(Node.TEXT_NODE);
  }
  public void setText(String sText){
    this.sText = sText;
  }
  public String getText(){
    return(sText);
  }
  public String toString(){
    return("[" + getName() + ":" + getText() +
           ":" + getChildren() + "]");
  }
}
