/*
 * Script-visible child list over a fixed array of factories. Its length is the array length, and
 * item() wraps the indexed factory in a new JSRenderer under the given parent on every call.
 * Because that wrapper's equality follows the factory, repeated lookups of one index compare
 * equal.
 */
package jp.drarelor.treeeditor.js.attachment;

import jp.drarelor.treeeditor.attachment.thumbnail.FileThumbnailFactory;
import jp.drarelor.treeeditor.js.JSAppContext;
import jp.drarelor.treeeditor.js.JSChildNodes;
import jp.drarelor.treeeditor.js.JSComponent;
import jp.drarelor.treeeditor.js.ToplevelObject;

public class JSRendererList extends JSChildNodes<JSComponent<FileThumbnailFactory>> {
  private static final long serialVersionUID = 1L;
  
  private JSAppContext appOwner;
  private JSComponent<FileThumbnailFactory> parent;
  private FileThumbnailFactory[] types;
  
  public JSRendererList(JSAppContext appOwner, ToplevelObject owner, JSComponent<FileThumbnailFactory> parent, FileThumbnailFactory[] types) {
    // The super call must come first, so owner.getScope() runs before the null checks; a null
    // owner therefore fails with a NullPointerException rather than IllegalArgumentException.
    super(owner.getScope());
    if(appOwner == null || parent == null || types == null) {
      throw new IllegalArgumentException();
    }
    
    this.appOwner = appOwner;
    this.parent = parent;
    this.types = types;
  }

  protected int getLength() {
    return types.length;
  }

  protected JSComponent<FileThumbnailFactory> item(int index) {
    // There is no bounds check here, so an index outside 0..length-1 raises
    // ArrayIndexOutOfBoundsException.
    return JSRenderer.createFormat(appOwner, parent, types[index]);
  }
}
