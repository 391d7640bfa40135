/*
 * Checked exception that holds an optional message and no other state.
 */
package jp.drarelor.tarp.desktop.config.xml;

public class ParserErrorException extends Exception{
	private static final long serialVersionUID = 1L;

public ParserErrorException(){
    super();
  }
  public ParserErrorException(String s){
    super(s);
  }
}
