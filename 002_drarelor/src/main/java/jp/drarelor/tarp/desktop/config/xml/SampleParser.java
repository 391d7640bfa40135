/*
 * Demonstrates event-driven parsing. It registers listeners on an XMLParser keyed by tag name and
 * then calls parse. Keys "tree" and "node" print the attributes of the opening tags. The listeners
 * under "_tree" and "_node" print closing-tag lines. main feeds it a small in-memory document.
 */
package jp.drarelor.tarp.desktop.config.xml;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

public class SampleParser{
  public SampleParser(InputStream is, String encoding) throws IOException, ParserException{
    XMLParser oParser = new XMLParser(is, encoding);
    load(oParser);
  }
  private void load(XMLParser oParser) throws IOException , EOFException, ParserException{
    // Each anonymous TagEventAdapter defines only action, because the adapter supplies the
    // child-listener storage.
    oParser.addTagEventListener("tree" ,new TagEventAdapter(){
      public void action(Node oNode) throws Exception{
        // getString returns null for an absent attribute, which prints as "null".
        String name = oNode.getString("name");
        String value = oNode.getString("value");
        System.out.println("TAG = tree" + ", name=" + name + ", value = " + value);
      }
    });
    oParser.addTagEventListener("_tree" ,new TagEventAdapter(){
      public void action(Node oNode) throws Exception{
        System.out.println("TAG = /tree");
      }
    });
    oParser.addTagEventListener("node" ,new TagEventAdapter(){
      public void action(Node oNode) throws Exception{
        String name = oNode.getString("name");
        String value = oNode.getString("value");
        System.out.println("TAG = node" + ", name=" + name + ", value = " + value );
      }
    });
    oParser.addTagEventListener("_node" ,new TagEventAdapter(){
      public void action(Node oNode) throws Exception{
        String name = oNode.getString("name");
        String value = oNode.getString("value");
        System.out.println("TAG = /node" + ", name=" + name + ", value = " + value );
      }
    });
    oParser.parse();
  }
  public static void main(String argv[]){
    try{
      String sTree = "<xml>" +
                     "<tree name=\"treename\" value=\"treevalue\">" +
                     "<node name=\"node1\" value=\"value1\"/>" +
                     "<node name=\"note2\" value=\"value2\"/>" +
                     "</tree>" +
                     "</xml>";
      // The same encoding name turns the string into bytes and decodes them again, so the text
      // round-trips. An unknown name throws UnsupportedEncodingException, which must be caught
      // before its superclass IOException.
      new SampleParser(new StringInputStream(sTree, "SJIS"), "SJIS");
    }catch(UnsupportedEncodingException uee){
      uee.printStackTrace();
    }catch(IOException ioe){
      ioe.printStackTrace();
    }catch(ParserException oe){
      oe.printStackTrace();
    }
  }
}
