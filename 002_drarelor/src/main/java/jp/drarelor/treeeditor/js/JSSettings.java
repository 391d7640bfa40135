/*
 * Typed key-value settings for a script application. Each entry is created with a default, then
 * read or written as an integer, string or boolean. Every access may fail with an IOException.
 * JSRunner calls dispose when the runner itself is disposed.
 */
package jp.drarelor.treeeditor.js;

import java.io.IOException;

public interface JSSettings {
  
  public void createIntegerEntry(String key, Integer defValue) throws IOException;
  
  public int getInteger(String key) throws IOException;
  
  public void setInteger(String key, Integer value) throws IOException;
  
  public void createStringEntry(String key, String defValue) throws IOException;
  
  public String getString(String key) throws IOException;
  
  public void setString(String key, String value) throws IOException;
  
  public void createBooleanEntry(String key, Boolean defValue) throws IOException;
  
  public boolean getBoolean(String key) throws IOException;
  
  public void setBoolean(String key, Boolean value) throws IOException;
  
  public void dispose();
  
}
