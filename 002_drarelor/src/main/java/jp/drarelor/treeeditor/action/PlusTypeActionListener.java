/*
 * Fixes the type value 7 through setType at construction.
 */
package jp.drarelor.treeeditor.action;

public class PlusTypeActionListener extends
							  TypeSettingActionListener {
	
	public PlusTypeActionListener(){
		setType( 7 );
	}
	
}
