/*
 * Thumbnail factory whose rendering is done by a script callback. A file is accepted when its
 * whole name matches pattern. createThumbnail wraps the name, the stream and the preferred size in
 * a JSRenderContext. It then runs renderCallback through JSRunner with that context as the only
 * argument and returns the image the script stored there. Script failures become IOExceptions;
 * failures not caused by I/O are also shown in an error dialog. The callback, the description and
 * the pattern all start as null and are filled in through JSCustomRenderer and createRenderer.
 */
package jp.drarelor.treeeditor.js.attachment;

import java.awt.Dimension;
import java.io.IOException;
import java.io.InputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jp.drarelor.tarp.desktop.ui.ExceptionDialog;
import jp.drarelor.treeeditor.attachment.thumbnail.FileThumbnailFactory;
import jp.drarelor.treeeditor.js.JSContext;
import jp.drarelor.treeeditor.js.JSRunner;
import jp.drarelor.treeeditor.js.JSWindow;
import jp.drarelor.treeeditor.link.TargetImage;

import org.mozilla.javascript.Callable;
import org.mozilla.javascript.EcmaError;
import org.mozilla.javascript.WrappedException;

public class CustomThumbnailFactory implements FileThumbnailFactory {
  private JSWindow owner;
  private JSRunner jsRunner;
  private Callable renderCallback;
  private String description;
  private Pattern pattern;
  
  public CustomThumbnailFactory(JSWindow owner, JSRunner jsRunner) {
    if(owner == null || jsRunner == null) {
      throw new IllegalArgumentException();
    }
    
    this.owner = owner;
    this.jsRunner = jsRunner;
    this.renderCallback = null;
    this.description = null;
    this.pattern = null;
  }

  public Callable getRenderCallback() {
    return renderCallback;
  }

  public void setRenderCallback(Callable renderCallback) {
    this.renderCallback = renderCallback;
  }

  public void setDescription(String description) {
    this.description = description;
  }

  public Pattern getPattern() {
    return pattern;
  }

  public void setPattern(Pattern pattern) {
    this.pattern = pattern;
  }

  public String getDescription() {
    return description;
  }
  

  /**
   * setPattern must have been called first. matches() requires the entire filename to match, not
   * just a part of it.
   */
  public boolean isTarget(String filename) {
    if(filename == null) {
      throw new IllegalArgumentException();
    }
    
    Matcher matcher = pattern.matcher(filename);
    return matcher.matches();
  }

  public TargetImage createThumbnail(String filename, InputStream in, Dimension preferredSize) throws IOException {
    if(renderCallback == null) {
      // This check sits outside the try block, so the IllegalStateException reaches the caller
      // unwrapped.
      throw new IllegalStateException();
    }
    
    JSRenderContext context = new JSRenderContext(owner, filename, in, preferredSize);
    // The JSContext is created before evaluation, and its exit() call in the finally block runs on
    // every path, whether the call returns or throws.
    JSContext jsContext = new JSContext(owner.getCore());
    
    try {
      jsRunner.evaluate(renderCallback, new Object[] {context});
      // This is null if the script stored no image.
      return context.getLastImage();
      
    } catch(EcmaError t) {
      // When the script error was caused by an IOException, that original exception is rethrown so
      // the caller sees the real I/O failure. Any other cause is reported in a dialog and becomes
      // a generic "Script Error".
      Throwable cause = t.getCause();
      if(cause instanceof IOException) {
        throw (IOException)cause;
      } else {
        ExceptionDialog.showDialogOnEventDispatchThread(t);
        throw new IOException("Script Error");
      }
    } catch(WrappedException t) {
      Throwable cause = t.getCause();
      if(cause instanceof IOException) {
        throw (IOException)cause;
      } else {
        ExceptionDialog.showDialogOnEventDispatchThread(t);
        throw new IOException("Script Error");
      }
    } catch(Throwable t) {
      // Anything else, including Errors, is reported and converted into an IOException, so callers
      // only need to handle IOException.
      ExceptionDialog.showDialogOnEventDispatchThread(t);
      throw new IOException("System Error");
    } finally {
      jsContext.exit();
      jsContext = null;
    }
  }
}
