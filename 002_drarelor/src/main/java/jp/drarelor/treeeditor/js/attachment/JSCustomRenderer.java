/*
 * Script-facing renderer that exposes the render callback, description and pattern of a
 * CustomThumbnailFactory as getter/setter pairs. Each pair delegates straight to the wrapped
 * factory, so a change made from script affects the same factory object that the thumbnail manager
 * holds.
 */
package jp.drarelor.treeeditor.js.attachment;

import java.util.regex.Pattern;

import jp.drarelor.treeeditor.attachment.thumbnail.FileThumbnailFactory;
import jp.drarelor.treeeditor.js.JSAppContext;
import jp.drarelor.treeeditor.js.JSComponent;

import org.mozilla.javascript.Callable;

public class JSCustomRenderer extends JSRenderer<CustomThumbnailFactory> {
  public JSCustomRenderer(JSAppContext owner, JSComponent<FileThumbnailFactory> parent, CustomThumbnailFactory type) {
    super(owner, parent, type);
  }
  
  public Callable getRenderCallback() {
    return getTypeObject().getRenderCallback();
  }

  /**
   * Setting null here makes a later createThumbnail call throw IllegalStateException.
   */
  public void setRenderCallback(Callable renderCallback) {
    getTypeObject().setRenderCallback(renderCallback);
  }

  public String getDescription() {
    return getTypeObject().getDescription();
  }

  public void setDescription(String description) {
    getTypeObject().setDescription(description);
  }

  public Pattern getPattern() {
    return getTypeObject().getPattern();
  }

  public void setPattern(Pattern pattern) {
    getTypeObject().setPattern(pattern);
  }
}
