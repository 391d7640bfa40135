/*
 * Wraps one FileThumbnailFactory as a script-tree node under a parent container. getCoreForAttach
 * registers the factory and its AttachContext with the JSAppContext, and getCoreForDetach
 * unregisters it; each returns the factory for the container to add or remove. equals and hashCode
 * delegate to the wrapped factory, so the fresh wrappers that JSRendererList creates on every
 * item() call still compare equal to a wrapper around the same factory.
 */
package jp.drarelor.treeeditor.js.attachment;

import jp.drarelor.treeeditor.attachment.thumbnail.FileThumbnailFactory;
import jp.drarelor.treeeditor.js.JSAppContext;
import jp.drarelor.treeeditor.js.JSComponent;

public class JSRenderer<T extends FileThumbnailFactory> implements JSComponent<FileThumbnailFactory> {
  private JSAppContext owner;
  private JSComponent<FileThumbnailFactory> parent;
  private T type;
  
  /**
   * This applies the same null checks as the constructor. JSRendererList uses it to wrap factories
   * whose concrete type is only known as FileThumbnailFactory.
   */
  public static <TT extends FileThumbnailFactory> JSRenderer<TT> createFormat(JSAppContext owner, JSComponent<FileThumbnailFactory> parent, TT type) {
    if(owner == null || parent == null || type == null) {
      throw new IllegalArgumentException();
    }
    
    return new JSRenderer<TT>(owner, parent, type);
  }

  public JSRenderer(JSAppContext owner, JSComponent<FileThumbnailFactory> parent, T type) {
    if(owner == null || parent == null || type == null) {
      throw new IllegalArgumentException();
    }
    
    this.owner = owner;
    this.parent = parent;
    this.type = type;
  }

  public String getType() {
    return type.getClass().getName();
  }

  public FileThumbnailFactory getCore() {
    return type;
  }

  public FileThumbnailFactory getCoreForAttach(final AttachContext<FileThumbnailFactory> ctx) {
    if(ctx == null) {
      throw new IllegalArgumentException();
    }
    
    // Registration happens before the factory is returned, so the manager receives a factory that
    // the owner already knows about.
    owner.registerJSComponent(type, ctx);
    return type;
  }

  public FileThumbnailFactory getCoreForDetach() {
    owner.unregisterJSComponent(type);
    return type;
  }

  public JSComponent<FileThumbnailFactory> getParentNode() {
    return parent;
  }

  public T getTypeObject() {
    return type;
  }
  
  public String getDescription() {
    return type.getDescription();
  }
  
  public boolean accept(String path) {
    if(path == null) {
      throw new IllegalArgumentException();
    }
    
    return type.isTarget(path);
  }

  @Override
  public boolean equals(Object obj) {
    if(obj == null) {
      return false;
    }
    
    // Any JSRenderer matches regardless of its type argument, so a JSCustomRenderer and a plain
    // JSRenderer around the same factory are equal.
    if(!(obj instanceof JSRenderer)) {
      return false;
    }
    
    JSRenderer<?> format = (JSRenderer<?>)obj;
    return type.equals(format.type);
  }
  
  @Override
  public int hashCode() {
    // This delegates to the factory to stay consistent with equals.
    return type.hashCode();
  }
}
