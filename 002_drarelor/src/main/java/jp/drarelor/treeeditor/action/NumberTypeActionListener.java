/*
 * Fixes the type value 10 through setType at construction.
 */
package jp.drarelor.treeeditor.action;

public class NumberTypeActionListener extends
							   TypeSettingActionListener {
	
	public NumberTypeActionListener(){
		setType( 10 );
	}
	
}
