/*
 * Byte stream over a string, encoded once at construction with a named charset and read one byte
 * at a time.
 */
package jp.drarelor.tarp.desktop.config.xml;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

public class StringInputStream extends InputStream{
  private byte strData[];
  private int index;
  public StringInputStream(String str, String encode) throws UnsupportedEncodingException{
    strData = str.getBytes(encode);
    index = 0;
  }
  public int read() throws IOException{
    if(index >= strData.length){
      return(-1);
    }
    // Masks to 0..255 because read must return unsigned bytes and keep -1 for end of stream. A
    // byte 0xFF would otherwise read as -1.
    return(strData[index++] & 0xFF);
  }
}
