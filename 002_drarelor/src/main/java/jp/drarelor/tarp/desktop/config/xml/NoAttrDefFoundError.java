/*
 * Checked exception (it extends Exception) that holds an optional message and no other state.
 */
package jp.drarelor.tarp.desktop.config.xml;

public class NoAttrDefFoundError extends Exception{
	private static final long serialVersionUID = 1L;

public NoAttrDefFoundError(){
    super();
  }
  public NoAttrDefFoundError(String sMsg){
    super(sMsg);
  }
}
