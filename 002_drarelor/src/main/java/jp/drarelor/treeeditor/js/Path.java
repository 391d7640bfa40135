/*
 * Holds a path as non-empty, slash-free segments plus a directory flag, and serves as a value key
 * (SimpleDataCache uses it in a HashMap and a HashSet). getJarFileURL joins the segments into a
 * jar: URL that points inside a given JAR file. equals and hashCode depend only on the segments
 * and the flag. toString joins the segments with "/".
 */
package jp.drarelor.treeeditor.js;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Arrays;

/**
 * パスを表すクラス。
 *
 */
public class Path {
  /** パスの要素配列。 */
  private String[] segments;
  
  /** ディレクトリか否か。 */
  private boolean directory;
  
  /**
   * Pathオブジェクトを生成する。
   * 
   * @param segments パスの要素配列。
   * @param directory ディレクトリか否か。
   */
  public Path(String[] segments, boolean directory) {
    if(segments == null) {
      throw new IllegalArgumentException();
    }
    
    this.segments = segments;
    this.directory = directory;
    
    // Each segment must be non-empty and must not contain "/", so joining with "/" puts exactly
    // one separator at each boundary; a null element fails at length() with a
    // NullPointerException.
    for(String segment : segments) {
      if(segment.length() == 0) {
        throw new IllegalArgumentException();
      }
      
      if(segment.indexOf("/") >= 0) {
        throw new IllegalArgumentException();
      }
    }
  }
  
  /**
   * JARファイルに含まれるリソースのURLを取得する。
   * 
   * @param base JARファイルのファイルオブジェクト。
   * @return JARファイル内のリソースを指すjar:形式のURL。
   * @throws MalformedURLException
   */
  public URL getJarFileURL(File base) throws MalformedURLException {
    if(base == null) {
      throw new IllegalArgumentException();
    }
    
    StringBuffer path = new StringBuffer();
    
    // For segments {"a","b"} this builds "/a/b", and a directory path adds a trailing slash to
    // give "/a/b/".
    for(String seg : segments) {
      path.append("/" + seg); //URL内のパスなのでFile.separatorは介在しない
    }
    
    if(directory) {
      path.append("/"); //URL内のパスなのでFile.separatorは介在しない
    }
    
    // The result has the form "jar:" + the file URL of base + "!" + "/a/b/", which addresses an
    // entry inside that JAR.
    return new URL("jar:" +  base.toURI().toURL() + "!" + path);
  }
  
  /**
   * {@inheritDoc}
   */
  public int hashCode() {
    final int prime = 31;
    int result = 1;
    // 1231 and 1237 are the values Boolean.hashCode uses for true and false, so two paths that
    // differ only in the flag hash differently.
    result = prime * result + (directory ? 1231 : 1237);
    result = prime * result + Arrays.hashCode(segments);
    return result;
  }
  
  /**
   * {@inheritDoc}
   */
  public boolean equals(Object obj) {
    if(this == obj)
      return true;
    if(obj == null)
      return false;
    // Because this is an exact class comparison, an instance of a subclass never equals a plain
    // Path.
    if(getClass() != obj.getClass())
      return false;
    final Path other = (Path)obj;
    if(directory != other.directory)
      return false;
    if(!Arrays.equals(segments, other.segments))
      return false;
    return true;
  }
  
  /**
   * {@inheritDoc}
   */
  public String toString() {
    StringBuffer path = new StringBuffer();
    
    // Unlike the URL form, this has no leading slash and no trailing slash, even for a directory:
    // {"a","b"} prints "a/b", and an empty segment array prints "".
    for(String seg : segments) {
      if(path.length() > 0) {
        path.append("/");
      }
      path.append(seg);
    }
    
    return path.toString();
  }
}
