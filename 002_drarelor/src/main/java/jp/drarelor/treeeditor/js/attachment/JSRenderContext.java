/*
 * Argument object handed to a thumbnail script. It exposes the filename, the input stream and the
 * preferred size, and collects the result through setImageAsFile or setBufferedImage. Whichever
 * was called last wins, and CustomThumbnailFactory reads that result back through getLastImage.
 * The owner is checked for null but not stored.
 */
package jp.drarelor.treeeditor.js.attachment;

import java.awt.Dimension;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import jp.drarelor.treeeditor.attachment.thumbnail.BufferedImageTargetImage;
import jp.drarelor.treeeditor.js.ToplevelObject;
import jp.drarelor.treeeditor.link.TargetImage;

public class JSRenderContext {
  private String filename;
  private InputStream in;
  private Dimension preferredSize;
  private TargetImage saved;
  
  public JSRenderContext(ToplevelObject owner, String filename, InputStream in, Dimension preferredSize) {
    if(owner == null || filename == null || in == null || preferredSize == null) {
      throw new IllegalArgumentException();
    }
    
    this.filename = filename;
    this.in = in;
    this.preferredSize = preferredSize;
    this.saved = null;
  }
  
  public void setImageAsFile(File f) throws IOException {
    if(f == null) {
      throw new IllegalArgumentException();
    }
    
    // The file is not read here. A missing or unreadable file surfaces only when open() is called,
    // because isValid always reports true.
    saved = new FileTargetImage(f);
  }
  
  public void setBufferedImage(BufferedImage image) throws IOException {
    if(image == null) {
      throw new IllegalArgumentException();
    }
    
    saved = new BufferedImageTargetImage(image);
  }

  public String getFilename() {
    return filename;
  }

  public InputStream getInputStream() {
    return in;
  }

  public Dimension getPreferredSize() {
    return preferredSize;
  }
  
  /**
   * This is null if the script set neither image.
   */
  protected TargetImage getLastImage() {
    return saved;
  }
  
  private class FileTargetImage implements TargetImage {
    private File file;
    
    public FileTargetImage(File file) {
      if(file == null) {
        throw new IllegalArgumentException();
      }
      
      this.file = file;
    }
    
    public boolean isValid() {
      return true;
    }
    
    public InputStream open() throws IOException {
      // Each call opens a new stream, which the caller is responsible for closing.
      return new FileInputStream(file);
    }
  }
}
