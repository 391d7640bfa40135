/*
 * Token source contract: nextToken advances and returns the new token type, and the getters report
 * that current token and the line.
 */
package jp.drarelor.tarp.desktop.config.xml;

import java.io.IOException;

public interface Lexer{
	public int getToken();
	public String getString();
	public double getNumber();
	public int nextToken() throws IOException;
	public int getCurrentLineNumber();
}
