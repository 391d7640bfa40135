/*
 * Base for a script application that loads its scripts into a frame. On install it lists the
 * script files, evaluates each one in a single lazily created JSRunner under a JSContext, and
 * tells the owning collection it is active. Uninstall disposes the runner and reports
 * deactivation. The active flag stops attach from installing twice, while frameCreated installs
 * without checking it. Subclasses supply the files, class loader, directories and settings.
 */
package jp.drarelor.treeeditor.js;

import java.io.File;
import java.io.IOException;

import jp.drarelor.tarp.desktop.ui.ExceptionDialog;
import jp.drarelor.treeeditor.ExtTreeEditorFrameListener;
import jp.drarelor.treeeditor.TreeEditorFrame;

public abstract class JSStartup
  implements ExtTreeEditorFrameListener, JSApp {
  
  protected static final String JS_SUFFIX = ".js";
  
  private JSAppCollection owner;
  private JSRunner runner;
  private boolean active;
  
  public JSStartup(JSAppCollection owner) {
    if (owner == null) {
      throw new IllegalArgumentException();
    }
    this.owner = owner;
    this.runner = null;
    this.active = false;
  }
  
  @Override
  public void frameCreated(TreeEditorFrame frame) {
    if (frame == null) {
      throw new IllegalArgumentException();
    }
    this.active = true;
    install(frame);
  }
  
  @Override
  public void frameStarted(TreeEditorFrame frame) {
  }
  
  @Override
  public void frameStopped(TreeEditorFrame frame) {
    // A stopped frame always gets a full detach.
    detach(frame, DetachMode.FULL);
  }
  
  @Override
  public final synchronized void attach(TreeEditorFrame frame) {
    if (frame == null) {
      throw new IllegalArgumentException();
    }
    // If the application is already active, this returns without evaluating the scripts again.
    if (this.active) {
      return;
    }
    install(frame);
    // The flag is set only after install returns, so an exception thrown by install leaves the
    // application inactive.
    this.active = true;
  }
  
  @Override
  public final synchronized boolean detach(TreeEditorFrame frame,
                                           DetachMode mode) {
    if (frame == null) {
      throw new IllegalArgumentException();
    }
    boolean uninstalled = uninstall(frame, mode);
    if (uninstalled) {
      this.active = false;
    }
    return uninstalled;
  }
  
  protected synchronized void install(TreeEditorFrame frame) {
    if (frame == null) {
      throw new IllegalArgumentException();
    }
    long beginTime = System.currentTimeMillis();
    System.out.println("インストールしています... " + getBaseDir());
    ClassLoader classLoader = null;
    try {
      File[] jsFiles = listJsFiles();
      // A null listing means there is nothing to install: the method returns before notifying
      // activation, but the finally block still logs completion.
      if (jsFiles == null) {
        return;
      }
      
      JSContext jsContext = new JSContext(frame);
      classLoader = getClassLoader();
      try {
        for (int i = 0; i < jsFiles.length; i++) {
          File jsFile = jsFiles[i];
          // evaluate shows any failure in a dialog and returns, so one broken script does not stop
          // the remaining files.
          evaluate(frame, jsFile, classLoader);
        }
      } finally {
        jsContext.exit();
        jsContext = null;
      }
      
      // This is reached even when some files failed to evaluate.
      this.owner.notifyActivated(this);
      
    } finally {
      long duration = System.currentTimeMillis() - beginTime;
      // Converts milliseconds to seconds; for example, 1250 ms prints as 1.25 sec.
      double durationSeconds = ((double) duration) / 1000.0;
      System.out.println("インストール完了(" + durationSeconds + " sec.): "
                         + getBaseDir());
      // Metrics are printed only for class loaders that implement HasClassLoaderMetrics.
      if (classLoader != null && classLoader instanceof HasClassLoaderMetrics) {
        ((HasClassLoaderMetrics) classLoader).getMetrics().print(System.out);
      }
    }
  }
  
  protected synchronized boolean uninstall(TreeEditorFrame frame,
                                           DetachMode mode) {
    if (frame == null || mode == null) {
      throw new IllegalArgumentException();
    }
    // The runner is disposed only if one exists. Either way this returns true, so with this
    // implementation detach always marks the application inactive.
    if (this.runner != null) {
      this.runner.dispose();
      this.runner = null;
      this.owner.notifyDeactivated(this);
    }
    return true;
  }
  
  protected abstract JSSettings createSettings(TreeEditorFrame frame)
    throws IOException;
  
  protected abstract File[] listJsFiles();
  
  protected abstract ClassLoader getClassLoader();
  
  protected abstract File getBaseDir();
  
  protected abstract File getPersistentDir();
  
  private void evaluate(TreeEditorFrame frame, File jsFile,
                        ClassLoader classLoader) {
    if (frame == null || jsFile == null) {
      throw new IllegalArgumentException();
    }
    try {
      JSRunner runner = getJSRunner(frame);
      runner.evaluate(jsFile, classLoader);
    } catch (Throwable e) {
      new ExceptionDialog(frame, e).show();
    }
  }
  
  /**
   * The runner is created on first use with settings from createSettings. An IOException there
   * reaches evaluate's catch and is shown in a dialog.
   */
  private JSRunner getJSRunner(TreeEditorFrame frame)
    throws IOException {
    if (frame == null) {
      throw new IllegalArgumentException();
    }
    if (this.runner == null) {
      this.runner = new JSRunner(frame, this, getBaseDir(), getPersistentDir(),
                                 createSettings(frame));
    }
    return this.runner;
  }
  
}
