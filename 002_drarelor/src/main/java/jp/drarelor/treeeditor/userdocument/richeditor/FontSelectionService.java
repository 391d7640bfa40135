package jp.drarelor.treeeditor.userdocument.richeditor;

/*
 * Checks whether fonts can display given text.
 */
public interface FontSelectionService {
	
	/*
	 * Returns if specified font can display specified text
	 * 
	 * @param fontName a font family name
	 * @param text a text
	 * @return return true if specified font can display specified text
	 */
	public boolean canDisplay(String fontName, String text);
	
	/*
	 * Returns if specified font can display specified character
	 * 
	 * @param fontName a font family name
	 * @param c a character
	 * @return return true if specified font can display specified character
	 */
	public boolean canDisplay(String fontName, char c);
}
