/*
 * Splits the XML text held in a ProgramBuffer into tokens and switches between two modes with
 * bInTag. Outside a tag, everything up to the next '<' becomes one TT_TEXT token, with CDATA
 * content copied literally and no entity decoding. Inside a tag it yields names, quoted strings,
 * '<', '>', '=', '/', or else the raw character code. Comments and <?...?> blocks are skipped at
 * the start of each token. One character of lookahead stays in iCh between calls, and pushBack
 * makes the next nextToken return the same type again.
 */
package jp.drarelor.tarp.desktop.config.xml;

import java.io.FileInputStream;
import java.io.IOException;

public class XMLLexer implements Lexer{
  public static final int TT_WORD = 9000;
  public static final int TT_NUMBER = 9100;
  public static final int TT_EOF = 9200;
  public static final int TT_STRING = 9300;
  public static final int TT_UNDEFINE = 9400;
  /**
   * These punctuation codes are above 0xFFFF, so they cannot equal a raw char code returned for an
   * unrecognised tag character.
   */
  public static final int TT_LPARA = 130000;
  public static final int TT_RPARA = 131000;
  public static final int TT_EQUAL = 132000;
  public static final int TT_SLASH = 133000;
  public static final int TT_TEXT  = 134000;
  private int iTType;
  private double dNVal;
  private String sVal;
  /**
   * One-level flag: a second pushBack before nextToken still replays only the last token once.
   */
  private boolean bPushBack = false;
  private static final int EOF = -1;
  /**
   * Starts at 1 and rises each time getChar consumes '\n'. Because iCh already holds the character
   * after a token, it can already count the line of that lookahead character.
   */
  private int iCurrentLineNumber = 1;
  private boolean bInTag = false;
  private ProgramBuffer oBuffer;
  public XMLLexer(ProgramBuffer oBuffer){
    this(oBuffer,0);
  }
  public XMLLexer(ProgramBuffer oBuffer,int iPointer){
    this.oBuffer = oBuffer;
    // The lexer moves the shared buffer's cursor, so this sets where lexing starts.
    oBuffer.setCurrentPointer(iPointer);
  }
  public int getToken(){
    return iTType;
  }
  public String getString(){
    return sVal;
  }
  public double getNumber(){
    return dNVal;
  }
  public String toString(){
    return(sVal + ":" + dNVal + ":" + iTType);
  }
  public int getCurrentLineNumber(){
    return(iCurrentLineNumber);
  }
  public int getCurrentPointer(){
    return(oBuffer.getCurrentPointer());
  }
  public void setCurrentPointer(int iPointer){
    oBuffer.setCurrentPointer(iPointer);
  }
  public ProgramBuffer getBuffer(){
    return(oBuffer);
  }
  private int getChar(){
    // Returns the character at the cursor and advances past it. At the end it returns -1 without
    // moving, so repeated calls there are harmless.
    if(oBuffer.getCurrentPointer() < oBuffer.getBufferSize()){
      int iCh = oBuffer.getCurrentChar();
      oBuffer.setCurrentPointer(oBuffer.getCurrentPointer() + 1);
      if(iCh == '\n'){
        iCurrentLineNumber++;
      }
      return(iCh);
    }
    return(EOF);
  }
  private int peekChar(int n){
    // n is 1-based from the cursor, and the cursor is already one past iCh. For example, with iCh
    // '<' read from index 4 the cursor is 5, and peekChar(1) reads index 5, the character right
    // after iCh.
    n = oBuffer.getCurrentPointer() + n - 1;
    if(n >= oBuffer.getBufferSize()){
      return(EOF);
    }
    return(oBuffer.getCharAt(n));
  }
  public int nextToken() throws IOException{
    if(!bPushBack){
      return(nextT());
    }else{
      bPushBack = false;
      return(iTType);
    }
  }
  public void pushBack(){
    bPushBack = true;
  }
  /**
   * Lookahead character carried between tokens. 0 means nothing has been read yet, so the first
   * nextT fetches one.
   */
  private int iCh = 0;
  private int nextT(){
    dNVal = 0;
    sVal = null;
    if(iCh == 0){ 
      iCh = getChar();
    }
    for(;;){
      // Runs in both modes, so leading whitespace of text is dropped. Whitespace after the first
      // non-space character is kept, so "  hi there\n<" yields "hi there\n".
      if((iCh == ' ') ||
         (iCh == '\t') ||
         (iCh == '\n') ||
         (iCh == '\r')){
        iCh = getChar();
        continue;
      }
      // For "<!--x-->", three getChar calls leave iCh on the second '-'. The loop stops on the '-'
      // before "->", and three more calls consume "->" and fetch the next character.
      if((iCh == '<') && (peekChar(1) == '!') && (peekChar(2) == '-') && (peekChar(3) == '-')){
        iCh = getChar();
        iCh = getChar();
        iCh = getChar();
        for(;;){
          iCh = getChar();
          if(((iCh == '-') && (peekChar(1) == '-') && (peekChar(2) == '>')) || (iCh == EOF)){
            break;
          }
        }
        iCh = getChar();
        iCh = getChar();
        iCh = getChar();
        continue;
      }
      // One getChar consumes '?'. The loop stops on a '?' followed by '>', and two calls consume
      // '>' and load the following character.
      if((iCh == '<') && (peekChar(1) == '?')){
        iCh = getChar();
        for(;;){
          iCh = getChar();
          if(((iCh == '?') && (peekChar(1) == '>')) || (iCh == EOF)){
            break;
          }
        }
        iCh = getChar();
        iCh = getChar();
        continue;
      }
      if(iCh == EOF){
        iTType = TT_EOF;
      }else if(bInTag){
        // A backslash makes the next character literal, so \" keeps a quote and \n gives 'n'. A
        // closing quote or EOF ends the string, and iCh then moves past it.
        if(iCh == '"'){
          StringBuffer strBuff = new StringBuffer();
          for(;;){
            iCh = getChar();
            if(iCh == '\\'){
              iCh = getChar();
            }else if((iCh == '"') || (iCh == EOF)){
              break;
            }
            strBuff.append((char)iCh);
          }
          sVal = strBuff.toString();
          iCh = getChar();
          iTType = TT_STRING;
          return(iTType);
        }else if(iCh == '\''){
          StringBuffer strBuff = new StringBuffer();
          for(;;){
            iCh = getChar();
            if(iCh == '\\'){
              iCh = getChar();
            }else if((iCh == '\'') || (iCh == EOF)){
              break;
            }
            strBuff.append((char)iCh);
          }
          sVal = strBuff.toString();
          iCh = getChar();
          iTType = TT_STRING;
          return(iTType);
        }else if(((iCh >= 'a') && (iCh <= 'z')) || ((iCh >= 'A') && (iCh <= 'Z')) || (iCh == '_')){
          int iStart = oBuffer.getCurrentPointer()-1;
          for(;;){
            if(((iCh >= 'a') && (iCh <= 'z')) || ((iCh >= 'A') && (iCh <= 'Z')) || ((iCh >= '0') && (iCh <= '9')) || (iCh == '_')){
              iCh = getChar();
              continue;
            }
            break;
          }
          int iEnd = oBuffer.getCurrentPointer()-1;
          sVal = oBuffer.substring(iStart, iEnd);
          iTType = TT_WORD;
        }else if(iCh == '<'){
          iTType = TT_LPARA;
          iCh = getChar();
        }else if(iCh == '>'){
          iTType = TT_RPARA;
          bInTag = false;
          iCh = getChar();
        }else if(iCh == '='){
          iTType = TT_EQUAL;
          iCh = getChar();
        }else if(iCh == '/'){
          iTType = TT_SLASH;
          iCh = getChar();
        }else{
          // Any other character becomes its own token type, e.g. '?' gives 63.
          iTType = iCh;
          iCh = getChar();
        }
      }else if(bInTag == false){
        StringBuffer strBuff = new StringBuffer();
        outerloop: for(;;){
          // Eight getChar calls leave iCh on the final '['. The content is copied as is, including
          // any '<', until "]]>". Then iCh is rechecked without being appended.
          if((iCh == '<') && (peekChar(1) == '!') && (peekChar(2) == '[') && (peekChar(3) == 'C') && (peekChar(4) == 'D') && (peekChar(5) == 'A') && (peekChar(6) == 'T') && (peekChar(7) == 'A') && (peekChar(8) == '[')){
            iCh = getChar();
            iCh = getChar();
            iCh = getChar();
            iCh = getChar();
            iCh = getChar();
            iCh = getChar();
            iCh = getChar();
            iCh = getChar();
            for(;;){
              iCh = getChar();
              if((iCh == ']') && (peekChar(1) == ']') && (peekChar(2) == '>')){
                iCh = getChar();
                iCh = getChar();
                iCh = getChar();
                break;
              }
              if(iCh == EOF){
                break;
              }
              strBuff.append((char)iCh);
            }
            continue outerloop;
          }else if(iCh == '<'){
            bInTag = true;
            break;
          }else if(iCh == EOF){
            break;
          }
          strBuff.append((char)iCh);
          iCh = getChar();
        }
        sVal = strBuff.toString();
        iTType = TT_TEXT;
      }
      return(iTType);
    }
  }
  /**
   * Prints every token of the file named by the first argument, read as SJIS, until TT_EOF.
   */
  public static void main(String[] argv){
    try{
      ProgramBuffer oBuffer = new ProgramBuffer(new FileInputStream(argv[0]),"SJIS");
      Lexer oLexer = new XMLLexer(oBuffer,0);
      for(;;){
        int n = oLexer.nextToken();
        System.out.println(oLexer.toString());
        if(n == XMLLexer.TT_EOF){
          break;
        }
      }
    }catch(Exception e){
      e.printStackTrace();
    }
  }
}
