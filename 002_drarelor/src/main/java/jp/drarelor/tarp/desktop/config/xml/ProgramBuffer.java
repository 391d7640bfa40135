/*
 * Holds the whole source text in memory, with a cursor that a lexer moves forward through it. The
 * stream constructor decodes with the given encoding and falls back to the platform default when
 * that name is unsupported. Every line is appended with a "\n" ending, so "\r\n" input becomes
 * "\n" and the last line gains one. The size-only constructor creates no buffer, so reset or a
 * load must run before any other call.
 */
package jp.drarelor.tarp.desktop.config.xml;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;

public class ProgramBuffer{
  private StringBuffer oBuffer;
  private int iCurrentPointer;
  private int iBufferSize;
  private String encoding;
  public ProgramBuffer(InputStream oInputStream, String encoding) throws IOException{
  	// Must be assigned before load, because load reads this field to build its reader.
  	this.encoding = encoding;
    load(oInputStream);
  }
  public ProgramBuffer(int iBufferSize){
    this.iBufferSize = iBufferSize;
  }
  public void reset(){
    // The capacity is only a starting size and the buffer grows as text is appended. With the
    // stream constructor iBufferSize is still 0 here.
    oBuffer = new StringBuffer(iBufferSize);
    iCurrentPointer = 0;
  }
  public void load(String sBuffer){
    reset();
    oBuffer.append(sBuffer);
  }
  public void load(InputStream oInputStream) throws IOException{
    reset();
    InputStreamReader isr;
    try{
    	isr = new InputStreamReader(oInputStream ,encoding);
    }catch(UnsupportedEncodingException uee){
      isr = new InputStreamReader(oInputStream);
    }
    BufferedReader oIn = new BufferedReader(isr);
    for(;;){
      String sBuffer = oIn.readLine();
      if(sBuffer == null){
        break;
      }
      addLine(sBuffer + "\n");
    }
    oIn.close();
    iCurrentPointer = 0;
  }
  public void addLine(String sLine){
    oBuffer.append(sLine);
  }
  public void setCurrentPointer(int iCurrentPointer){
    // Clamps the cursor to 0..length. For example, with length 10 a request of 15 gives 10, the
    // end-of-input position.
    if(iCurrentPointer > oBuffer.length()){
      iCurrentPointer = oBuffer.length();
    }else if(iCurrentPointer < 0){
      iCurrentPointer = 0;
    }
    this.iCurrentPointer = iCurrentPointer;
  }
  public int getCurrentPointer(){
    return(iCurrentPointer);
  }
  public int getBufferSize(){
    return(oBuffer.length());
  }
  public String getProgram(){
    return(oBuffer.substring(iCurrentPointer));
  }
  public char getCurrentChar(){
    return(oBuffer.charAt(iCurrentPointer));
  }
  public char getCharAt(int iPointer){
    return(oBuffer.charAt(iPointer));
  }
  public String substring(int iStart, int iEnd){
    return(oBuffer.substring(iStart,iEnd));
  }
  public String toString(){
    return(oBuffer.toString());
  }
}
