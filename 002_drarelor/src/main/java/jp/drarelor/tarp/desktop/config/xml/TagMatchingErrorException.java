/*
 * Checked exception that holds an optional message and no other state.
 */
package jp.drarelor.tarp.desktop.config.xml;

public class TagMatchingErrorException extends Exception{
	private static final long serialVersionUID = 1L;
public TagMatchingErrorException(){
    super();
  }
  public TagMatchingErrorException(String s){
    super(s);
  }
}
