/*
 * Hosts one Rhino scripting environment for a script application. It lazily creates a context
 * factory and a single top-level scope, evaluates script files and callbacks inside entered
 * contexts, and tracks which thread is executing. Each public entry point pairs enterContext with
 * exitContext in a finally block, and later evaluations reuse the scope made on first entry.
 * Components registered by scripts are kept in a history list, so dispose can detach them newest
 * first before disposing the document, window and settings.
 */
package jp.drarelor.treeeditor.js;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.SwingUtilities;

import jp.drarelor.treeeditor.TreeEditorFrame;
import jp.drarelor.treeeditor.TreeNodeDataManager;

import org.mozilla.javascript.Callable;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.ContextFactory;
import org.mozilla.javascript.ImporterTopLevel;
import org.mozilla.javascript.Scriptable;

public class JSRunner
  implements JSAppContext {
  
  public static final String DEFAULT_ENCODING = "utf-8";
  
  /**
   * The caller must already have entered the context. The file is read as text in the given
   * encoding and evaluated in the scope, with the file name as source name and 1 as the first line
   * number. The stream is closed in the finally block even when evaluation throws.
   */
  public static void evaluate(Context context, Scriptable scope,
                              File targetFile, String encoding)
    throws IOException {
    if (context == null || scope == null || targetFile == null ||
        encoding == null) {
      throw new IllegalArgumentException();
    }
    InputStream in = null;
    try {
      in = new FileInputStream(targetFile);
      BufferedReader bufIn = new BufferedReader(new InputStreamReader(in, encoding));
      context.evaluateReader(scope, bufIn, targetFile.getName(), 1, null);
    } finally {
      TreeNodeDataManager.close(in);
      in = null;
    }
  }
  
  private TreeEditorFrame frame;
  private JSApp caller;
  private File baseDir;
  private File persistentDir;
  private JSSettings settings;
  private Scriptable scope;
  private Thread executingThread;
  private Context executingContext;
  private ContextFactory contextFactory;
  /**
   * Registered components, with the newest at index 0, so dispose detaches them in reverse order
   * of registration.
   */
  private List<AttachHistory<?>> histories;
  
  public JSRunner(TreeEditorFrame frame, JSApp caller, File baseDir,
                  File persistentDir, JSSettings settings) {
    if (frame == null || caller == null || baseDir == null) {
      throw new IllegalArgumentException();
    }
    this.frame = frame;
    this.caller = caller;
    this.baseDir = baseDir;
    // persistentDir and settings may be null; getPersistentFile then throws, and dispose skips the
    // settings.
    this.persistentDir = persistentDir;
    this.settings = settings;
    this.executingThread = null;
    this.executingContext = null;
    this.contextFactory = null;
    this.histories = new ArrayList<AttachHistory<?>>();
  }
  
  public JSApp getMyApplication() {
    return this.caller;
  }
  
  public JSRunner getJSRunner() {
    return this;
  }
  
  public synchronized <T> void registerJSComponent(T core, JSComponent.AttachContext<T> context) {
    if (core == null || context == null) {
      throw new IllegalArgumentException();
    }
    // Inserting at index 0 keeps the latest registration first. The same core may be registered
    // more than once, and unregister removes only the first match.
    this.histories.add(0, new AttachHistory<T>(core, context));
  }
  
  public synchronized <T> void unregisterJSComponent(T core) {
    if (core == null) {
      throw new IllegalArgumentException();
    }
    for (AttachHistory<?> history : this.histories) {
      // Cores are matched by identity, not equals. The loop breaks right after removing, so it
      // never keeps iterating over the modified list.
      if (history.core == core) {
        this.histories.remove(history);
        break;
      }
    }
  }
  
  public File getFile(String path) {
    if (path == null) {
      throw new IllegalArgumentException();
    }
    return new File(this.baseDir, path);
  }
  
  public File getPersistentFile(String path) {
    if (path == null) {
      throw new IllegalArgumentException();
    }
    // Without a persistent directory there is no place to resolve the path, so this fails instead
    // of returning a file.
    if (this.persistentDir == null) {
      throw new UnsupportedOperationException();
    }
    return new File(this.persistentDir, path);
  }
  
  public JSSettings getSettings() {
    return this.settings;
  }
  
  /**
   * The class loader matters only on the very first entry, when the context factory is created;
   * later calls ignore it.
   */
  public void evaluate(File targetFile, ClassLoader classLoader)
    throws IOException {
    if (targetFile == null) {
      throw new IllegalArgumentException();
    }
    
    Context context = enterContext(classLoader);
    try {
      evaluate(context, this.scope, targetFile, DEFAULT_ENCODING);
    } finally {
      exitContext();
    }
  }
  
  /**
   * Calls the script function with the shared scope as both its scope and its this object; the
   * return value is discarded.
   */
  public void evaluate(Callable callback, Object[] args) {
    if (callback == null || args == null) {
      throw new IllegalArgumentException();
    }
    
    Context context = enterContext(null);
    try {
      context.call(context.getFactory(), callback, this.scope, this.scope, args);
    } finally {
      exitContext();
    }
  }
  
  /**
   * Maps the callback result to a boolean. Null gives false, and a zero of any handled numeric
   * type (Integer, Long, Short, Double, Float) gives false. Other values of those types give true.
   * A Boolean is used as is, and any other type, such as a string, gives false. For example,
   * Double 0.0 gives false and Integer 3 gives true.
   */
  public boolean evaluateWithBooleanReturn(Callable callback, Object[] args) {
    if (callback == null || args == null) {
      throw new IllegalArgumentException();
    }
    
    Context context = enterContext(null);
    try {
      Object returned = context.call(context.getFactory(), callback, this.scope,
                                     this.scope, args);
      if (returned == null) {
        return false;
      }
      if (returned instanceof Integer) {
        Integer value = (Integer) returned;
        if (value.intValue() == 0) {
          return false;
        } else {
          return true;
        }
      } else if (returned instanceof Long) {
        Long value = (Long) returned;
        if (value.longValue() == 0l) {
          return false;
        } else {
          return true;
        }
      } else if (returned instanceof Short) {
        Short value = (Short) returned;
        if (value.shortValue() == (short) 0) {
          return false;
        } else {
          return true;
        }
      } else if (returned instanceof Double) {
        Double value = (Double) returned;
        if (value.doubleValue() == 0.0) {
          return false;
        } else {
          return true;
        }
      } else if (returned instanceof Float) {
        Float value = (Float) returned;
        if (value.floatValue() == (float) 0.0) {
          return false;
        } else {
          return true;
        }
      } else if (returned instanceof Boolean) {
        return ((Boolean) returned).booleanValue();
      } else {
        return false;
      }
    } finally {
      exitContext();
    }
  }
  
  /**
   * This throws until the first enterContext has created the scope, so callers must not ask for it
   * before any evaluation.
   */
  public synchronized Scriptable getScope() {
    if (this.scope == null) {
      throw new IllegalStateException();
    }
    return this.scope;
  }
  
  /**
   * The current context goes only to the thread that entered it. Other threads get null, and so
   * does any thread when nothing is executing.
   */
  public synchronized Context getExecutingContext() {
    if (this.executingThread == null) {
      return null;
    }
    if (this.executingThread.getId() != Thread.currentThread().getId()) {
      return null;
    }
    return this.executingContext;
  }
  
  /**
   * Runs the callback on the Swing event dispatch thread: directly if already there, otherwise by
   * blocking until it has run. In the blocking case, callback exceptions arrive wrapped in
   * InvocationTargetException.
   */
  public void invokeAndWait(JSRunnable runnable)
    throws InvocationTargetException, InterruptedException {
    if (runnable == null) {
      throw new IllegalArgumentException();
    }
    Invoker invoker = new Invoker(runnable);
    if (SwingUtilities.isEventDispatchThread()) {
      invoker.run();
    } else {
      SwingUtilities.invokeAndWait(invoker);
    }
  }
  
  /**
   * Components are detached first, then the document and window found in the scope are disposed,
   * then the settings. The fields are set to null, so a second call skips these steps.
   */
  public void dispose() {
    // popHistories copies and clears the list under the lock, so the detach callbacks run without
    // holding it.
    for (AttachHistory<?> history : popHistories()) {
      history.detach();
    }
    
    if (this.scope != null) {
      JSDocument doc = JSUtils.getJSDocument(this.scope);
      doc.dispose();
      doc = null;
      JSWindow window = JSUtils.getJSWindow(this.scope);
      window.dispose();
      window = null;
      this.scope = null;
    }
    
    if (this.settings != null) {
      this.settings.dispose();
      this.settings = null;
    }
  }
  
  /**
   * The factory is made once per runner, and the class loader passed on that first call is the
   * only one applied.
   */
  private synchronized Context enterContext(ClassLoader classLoader) {
    if (this.contextFactory == null) {
      // Rhino: Context must be initialised before initApplicationClassLoader()
      // loads ScriptRuntime, or Context.emptyArgs stays null (bean getters fail)
      Context.getCurrentContext();
      this.contextFactory = new ContextFactory();
      if (classLoader != null) {
        this.contextFactory.initApplicationClassLoader(classLoader);
      }
    }
    
    Context context = this.contextFactory.enterContext();
    this.executingThread = Thread.currentThread();
    try {
      // On first entry the scope is created as an ImporterTopLevel and filled by
      // JSUtils.initGlobal with this runner and the frame.
      if (this.scope == null) {
        this.scope = new ImporterTopLevel(context);
        JSUtils.initGlobal(this, context, this.scope, this.frame);
      }
    } catch (NoSuchMethodException e) {
      Context.exit();
      this.executingThread = null;
      throw new RuntimeException(e);
    }
    this.executingContext = context;
    return context;
  }
  
  /**
   * Clears both executing fields, so getExecutingContext returns null once the call ends.
   */
  private synchronized void exitContext() {
    Context.exit();
    this.executingThread = null;
    this.executingContext = null;
  }
  
  private synchronized AttachHistory<?>[] popHistories() {
    AttachHistory<?>[] result = this.histories.toArray(new AttachHistory[0]);
    this.histories.clear();
    return result;
  }
  
  /**
   * Wraps a JSRunnable for Swing: it opens a JSContext for the frame around an entered Rhino
   * context and closes them in reverse order afterwards.
   */
  private class Invoker
    implements Runnable {
    
    private JSRunnable runnable;
    
    public Invoker(JSRunnable runnable) {
      if (runnable == null) {
        throw new IllegalArgumentException();
      }
      this.runnable = runnable;
    }
    
    @Override
    public void run() {
      JSContext jsContext = new JSContext(JSRunner.this.frame);
      Context context = enterContext(null);
      try {
        this.runnable.run(context, JSRunner.this.scope);
      } finally {
        exitContext();
        jsContext.exit();
        jsContext = null;
      }
    }
  }
  
  /**
   * Pairs a registered core object with the attach context that can detach it from its parent.
   */
  private class AttachHistory<T> {
    
    private T core;
    private JSComponent.AttachContext<T> context;
    
    public AttachHistory(T core, JSComponent.AttachContext<T> context) {
      if (core == null || context == null) {
        throw new IllegalArgumentException();
      }
      this.core = core;
      this.context = context;
    }
    
    public void detach() {
      this.context.detachFromParent(this.core);
    }
    
  }
}
