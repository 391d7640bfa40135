/*
 * Fixes the type value 0 through setType at construction.
 */
package jp.drarelor.treeeditor.action;

public class ParagraphTypeActionListener extends
							  TypeSettingActionListener {
	
	public ParagraphTypeActionListener(){
		setType( 0 );
	}
	
}
