/*
 * Fixes the type value 1 through setType at construction.
 */
package jp.drarelor.treeeditor.action;

public class NumberSectionTypeActionListener extends
							TypeSettingActionListener {
	
	public NumberSectionTypeActionListener(){
		setType( 1 );
	}
	
}
