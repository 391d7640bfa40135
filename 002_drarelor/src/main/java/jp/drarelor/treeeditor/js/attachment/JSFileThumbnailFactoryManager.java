/*
 * Root script container that mirrors the frame's FileThumbnailFactoryManager. appendChild,
 * insertBefore and removeChild turn JSComponents into their core factories and forward them to
 * that manager. getChildNodes wraps the manager's current factory array in a JSRendererList.
 * createRenderer builds a new, unattached custom renderer from a list of file extensions.
 * Attaching hands the child an AttachContext whose detach callback removes the factory from the
 * manager. As the root, this container has no parent and no core of its own.
 */
package jp.drarelor.treeeditor.js.attachment;

import java.util.regex.Pattern;

import jp.drarelor.treeeditor.TreeEditorFrame;
import jp.drarelor.treeeditor.attachment.thumbnail.FileThumbnailFactory;
import jp.drarelor.treeeditor.attachment.thumbnail.FileThumbnailFactoryManager;
import jp.drarelor.treeeditor.js.JSChildNodes;
import jp.drarelor.treeeditor.js.JSComponent;
import jp.drarelor.treeeditor.js.JSContainer;
import jp.drarelor.treeeditor.js.JSRunner;
import jp.drarelor.treeeditor.js.JSWindow;

public class JSFileThumbnailFactoryManager implements JSContainer<FileThumbnailFactory> {

  private JSWindow owner;
  private JSRunner jsRunner;
  private TreeEditorFrame frame;

  public JSFileThumbnailFactoryManager(JSWindow owner, JSRunner jsRunner, TreeEditorFrame frame) {
    if(owner == null || jsRunner == null || frame == null) {
      throw new IllegalArgumentException();
    }
    
    this.owner = owner;
    this.jsRunner = jsRunner;
    this.frame = frame;
  }

  public JSRenderer<?> createRenderer(String[] exts) {
    if(exts == null) {
      throw new IllegalArgumentException();
    }
    
    // Example: {".png", ".JPG"} becomes "^.*(\.png|\.JPG)$", compiled case-insensitively, so
    // "a.jpg" matches. Only the leading dot is escaped, so other regex characters in an extension
    // stay active. An empty array yields "^.*()$", which matches every filename.
    StringBuffer patternBuf = new StringBuffer();
    for(String ext : exts) {
      if(!ext.startsWith(".")) {
        throw new IllegalArgumentException();
      }
      
      if(patternBuf.length() > 0) {
        patternBuf.append("|");
      }
      
      patternBuf.append("\\" + ext);
    }
    
    // The new factory is not registered here; the manager uses it only after appendChild or
    // insertBefore passes it in.
    JSCustomRenderer renderer = new JSCustomRenderer(owner, this, new CustomThumbnailFactory(owner, jsRunner));
    renderer.setPattern(Pattern.compile("^.*(" + patternBuf.toString() + ")$", Pattern.CASE_INSENSITIVE));
    return renderer;
  }

  /**
   * As the root it has no core, and since it cannot itself be attached or detached, those two
   * calls are unsupported.
   */
  public FileThumbnailFactory getCore() {
    return null;
  }

  public FileThumbnailFactory getCoreForAttach(
      final AttachContext<FileThumbnailFactory> ctx) {
    throw new UnsupportedOperationException();
  }

  public FileThumbnailFactory getCoreForDetach() {
    throw new UnsupportedOperationException();
  }

  public String getType() {
    return frame.getContext().getModelTypeManager().getClass().getName();
  }

  public JSComponent<FileThumbnailFactory> getParentNode() {
    return null;
  }

  public JSComponent<FileThumbnailFactory> appendChild(final JSComponent<FileThumbnailFactory> format) {
    if(format == null) {
      throw new IllegalArgumentException();
    }
    
    // getCoreForAttach lets the child register itself (JSRenderer registers with its JSAppContext)
    // before the factory is added. The AttachContext lets that registration later remove the same
    // factory from this manager.
    getFileThumbnailFactoryManager().addFileThumbnailFactory(
        format.getCoreForAttach(
            new AttachContext<FileThumbnailFactory>() {
              public void detachFromParent(FileThumbnailFactory core) {
                if(core == null) {
                  throw new IllegalArgumentException();
                }
                
                getFileThumbnailFactoryManager().removeFileThumbnailFactory(core);
              }
            }));
    return format;
  }

  public JSComponent<FileThumbnailFactory> insertBefore(
      final JSComponent<FileThumbnailFactory> newNode,
      JSComponent<FileThumbnailFactory> refNode) {
    if(newNode == null || refNode == null) {
      throw new IllegalArgumentException();
    }
    
    // The new factory is placed before the core factory of refNode.
    getFileThumbnailFactoryManager().insertFileThumbnailFactory(
        newNode.getCoreForAttach(
            new AttachContext<FileThumbnailFactory>() {
              public void detachFromParent(FileThumbnailFactory core) {
                if(core == null) {
                  throw new IllegalArgumentException();
                }
                
                getFileThumbnailFactoryManager().removeFileThumbnailFactory(core);
              }
            }), refNode.getCore());
    return newNode;
  }

  public JSComponent<FileThumbnailFactory> removeChild(
      final JSComponent<FileThumbnailFactory> format) {
    if(format == null) {
      throw new IllegalArgumentException();
    }
    
    // getCoreForDetach unregisters the child before the factory is removed from the manager. This
    // method returns null rather than the removed node.
    getFileThumbnailFactoryManager().removeFileThumbnailFactory(format.getCoreForDetach());
    return null;
  }

  public JSChildNodes<JSComponent<FileThumbnailFactory>> getChildNodes() {
    // owner serves as both the JSAppContext and the ToplevelObject. Each call builds a new list
    // over the array returned at that moment, so factories added afterwards appear only in a later
    // call.
    return 
        new JSRendererList(owner, owner, this, 
            getFileThumbnailFactoryManager().listFileThumbnailFactories());
  }

  private FileThumbnailFactoryManager getFileThumbnailFactoryManager() {
    // The manager is looked up through the frame's context on each call rather than being cached.
    return frame.getContext().getFileThumbnailFactoryManager();
  }
}
