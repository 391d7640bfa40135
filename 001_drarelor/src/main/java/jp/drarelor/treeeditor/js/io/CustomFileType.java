/*
 * Defines a local file format whose filter, confirmation prompts and load/save logic come from
 * JavaScript callbacks. Script code configures an instance through the setters; getLocalFilter
 * then builds a file filter from the description, pattern and extension, and the inherited
 * load/save flow calls the confirm hooks and loadFile/saveFile. Each callback runs inside a
 * JSContext entered for the owning window's core and exited in a finally block. Script and runtime
 * failures are shown in an exception dialog, and load and save turn them into IOException so
 * callers handle one failure type.
 */
package jp.drarelor.treeeditor.js.io;

import java.io.File;
import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jp.drarelor.tarp.desktop.ui.ExceptionDialog;
import jp.drarelor.tarp.desktop.ui.TaskStatus;
import jp.drarelor.treeeditor.DataStore;
import jp.drarelor.treeeditor.FileManager;
import jp.drarelor.treeeditor.TreeEditorFrame;
import jp.drarelor.treeeditor.TreeEditorModel;
import jp.drarelor.treeeditor.TreeNode;
import jp.drarelor.treeeditor.io.LocalFileFilter;
import jp.drarelor.treeeditor.io.LocalFileType;
import jp.drarelor.treeeditor.io.ModelStatus;
import jp.drarelor.treeeditor.js.JSContext;
import jp.drarelor.treeeditor.js.JSRunner;
import jp.drarelor.treeeditor.js.JSWindow;

import org.mozilla.javascript.Callable;
import org.mozilla.javascript.EcmaError;
import org.mozilla.javascript.WrappedException;

public class CustomFileType extends LocalFileType {

  private JSWindow owner;
  private JSRunner jsRunner;
  /**
   * Required by loadFile and saveFile respectively; leaving either null makes that operation throw
   * IllegalStateException.
   */
  private Callable loadCallback;
  private Callable saveCallback;
  /**
   * Optional; when a confirm callback is null, the inherited confirmation dialog is used instead
   * of script.
   */
  private Callable loadConfirmCallback;
  private Callable saveConfirmCallback;
  private String description;
  private Pattern pattern;
  private String ext;

  public CustomFileType(JSWindow owner, JSRunner jsRunner) {
    if (owner == null || jsRunner == null) {
      throw new IllegalArgumentException();
    }
    this.owner = owner;
    this.jsRunner = jsRunner;
    this.loadCallback = null;
    this.saveCallback = null;
    this.loadConfirmCallback = null;
    this.saveConfirmCallback = null;
    this.description = null;
    this.pattern = null;
    this.ext = null;
  }

  public Callable getLoadCallback() {
    return this.loadCallback;
  }

  public void setLoadCallback(Callable loadCallback) {
    this.loadCallback = loadCallback;
  }

  public Callable getSaveCallback() {
    return this.saveCallback;
  }

  public void setSaveCallback(Callable saveCallback) {
    this.saveCallback = saveCallback;
  }

  public Callable getLoadConfirmCallback() {
    return this.loadConfirmCallback;
  }

  public void setLoadConfirmCallback(Callable loadConfirmCallback) {
    this.loadConfirmCallback = loadConfirmCallback;
  }

  public Callable getSaveConfirmCallback() {
    return this.saveConfirmCallback;
  }

  public void setSaveConfirmCallback(Callable saveConfirmCallback) {
    this.saveConfirmCallback = saveConfirmCallback;
  }

  public void setDescription(String description) {
    this.description = description;
  }

  public Pattern getPattern() {
    return this.pattern;
  }

  public void setPattern(Pattern pattern) {
    this.pattern = pattern;
  }

  public String getExt() {
    return this.ext;
  }

  public void setExt(String ext) {
    this.ext = ext;
  }

  @Override
  public LocalFileFilter getLocalFilter() {
    // All three values must be set before a filter is requested, and each call builds a new filter
    // from their current values.
    if (this.description == null || this.pattern == null || this.ext == null) {
      throw new IllegalStateException();
    }
    return new FileFilterImpl(this.description, this.pattern, this.ext);
  }

  @Override
  protected boolean showLoadConfirmDialog(TreeEditorFrame ownerFrame, File path) {
    if (ownerFrame == null || path == null) {
      throw new IllegalArgumentException();
    }

    if (this.loadConfirmCallback == null) {
      return super.showLoadConfirmDialog(ownerFrame, path);
    }

    // The script receives the path as a string and its boolean result is the answer; any error is
    // shown and treated as a refusal.
    JSContext jsContext = new JSContext(owner.getCore());
    try {
      return this.jsRunner.evaluateWithBooleanReturn(this.loadConfirmCallback,
                                                     new Object[] { path.toString() });
    }
    catch (EcmaError t) {
      ExceptionDialog.showDialogOnEventDispatchThread(t);
      return false;
    }
    catch (Throwable t) {
      ExceptionDialog.showDialogOnEventDispatchThread(t);
      return false;
    }
    finally {
      jsContext.exit();
      jsContext = null;
    }
  }

  @Override
  protected boolean showSaveConfirmDialog(TreeEditorFrame ownerFrame, File path) {
    if (ownerFrame == null || path == null) {
      throw new IllegalArgumentException();
    }

    if (this.saveConfirmCallback == null) {
      return super.showSaveConfirmDialog(ownerFrame, path);
    }

    // Same contract as the load prompt: a thrown error shows a dialog and the method answers
    // false.
    JSContext jsContext = new JSContext(owner.getCore());
    try {
      return this.jsRunner.evaluateWithBooleanReturn(this.saveConfirmCallback,
                                                     new Object[] { path.toString() });
    }
    catch (EcmaError t) {
      ExceptionDialog.showDialogOnEventDispatchThread(t);
      return false;
    }
    catch (Throwable t) {
      ExceptionDialog.showDialogOnEventDispatchThread(t);
      return false;
    }
    finally {
      jsContext.exit();
      jsContext = null;
    }
  }

  @Override
  protected TreeEditorModel loadFile(File path, FileManager fileManager, DataStore dataStore, ModelStatus taskStatus) throws IOException {
    if (path == null || fileManager == null || dataStore == null || taskStatus == null) {
      throw new IllegalArgumentException();
    }
    if (this.loadCallback == null) {
      throw new IllegalStateException();
    }
    // The load is reported as two sub-steps, and the second status is handed to model creation
    // after the script finishes.
    TaskStatus[] statuses = taskStatus.beginSubTask("ファイルを読み込んでいます...", 2);

    JSLoadContext context = new JSLoadContext(this.owner,
                                              this.owner.getContext(),
                                              path.getCanonicalPath(),
                                              fileManager,
                                              dataStore,
                                              taskStatus);

    JSContext jsContext = new JSContext(this.owner.getCore());
    try {
      // The script receives the load context and must call createModel on it exactly once; the
      // model recorded there is then converted into the real TreeEditorModel with a fresh root
      // node. If the script never calls createModel, the null model fails below and ends in the
      // generic System Error branch.
      this.jsRunner.evaluate(this.owner.getScope(),
                             this.loadCallback,
                             new Object[] { context });
      JSLoadModel model = context.getLastModel();
      return model.createModel(new TreeNode(), dataStore, statuses[1]);
    }
    catch (IOException t) {
      throw t;
    }
    catch (EcmaError t) {
      // An I/O failure raised inside the script arrives wrapped, and rethrowing the original cause
      // keeps its message for the caller; any other script error is shown and replaced by a
      // generic IOException.
      Throwable cause = t.getCause();
      if (cause instanceof IOException) {
        throw (IOException) cause;
      }

      ExceptionDialog.showDialogOnEventDispatchThread(t);
      throw new IOException("Script Error");
    }
    catch (WrappedException t) {
      Throwable cause = t.getCause();
      if (cause instanceof IOException) {
        throw (IOException) cause;
      }

      ExceptionDialog.showDialogOnEventDispatchThread(t);
      throw new IOException("Script Error");
    }
    catch (Throwable t) {
      ExceptionDialog.showDialogOnEventDispatchThread(t);
      throw new IOException("System Error");
    }
    finally {
      // Exiting in finally keeps the context balanced on every path, including the rethrows above.
      jsContext.exit();
      jsContext = null;
    }
  }

  @Override
  protected void saveFile(File path, FileManager fileManager, TreeEditorModel model, ModelStatus taskStatus) throws IOException {
    if (path == null || fileManager == null || model == null || taskStatus == null) {
      throw new IllegalArgumentException();
    }
    if (this.saveCallback == null) {
      throw new IllegalStateException();
    }

    // Unlike loading, the save context carries the model to write instead of collecting one from
    // the script.
    JSSaveContext context = new JSSaveContext(this.owner,
                                              path.getCanonicalPath(),
                                              fileManager,
                                              model,
                                              taskStatus);

    JSContext jsContext = new JSContext(this.owner.getCore());
    try {
      this.jsRunner.evaluate(this.saveCallback, new Object[] { context });
    }
    catch (EcmaError t) {
      // Error mapping mirrors loadFile: an IOException cause is rethrown, and anything else is
      // shown and becomes a generic IOException.
      Throwable cause = t.getCause();
      if (cause instanceof IOException) {
        throw (IOException) cause;
      }

      ExceptionDialog.showDialogOnEventDispatchThread(t);
      throw new IOException("Script Error");
    }
    catch (WrappedException t) {
      Throwable cause = t.getCause();
      if (cause instanceof IOException) {
        throw (IOException) cause;
      }

      ExceptionDialog.showDialogOnEventDispatchThread(t);
      throw new IOException("Script Error");
    }
    catch (Throwable t) {
      ExceptionDialog.showDialogOnEventDispatchThread(t);
      throw new IOException("System Error");
    }
    finally {
      jsContext.exit();
      jsContext = null;
    }
  }

  private class FileFilterImpl implements LocalFileFilter {
    private String description;
    private Pattern pattern;
    private String ext;

    public FileFilterImpl(String description, Pattern pattern, String ext) {
      if (description == null || pattern == null || ext == null) {
        throw new IllegalArgumentException();
      }
      this.description = description;
      this.pattern = pattern;
      this.ext = ext;
    }

    @Override
    public boolean accept(File f) {
      if (f == null) {
        throw new IllegalArgumentException();
      }

      // matches() requires the pattern to cover the whole string returned by getPath, directories
      // included when present, so a pattern like .*\.xml is needed rather than just \.xml.
      Matcher matcher = pattern.matcher(f.getPath());
      return matcher.matches();
    }

    @Override
    public String getDescription() {
      return this.description;
    }

    @Override
    public String normalize(String path) {
      if (path == null) {
        throw new IllegalArgumentException();
      }
      // Example: with pattern .*\.txt and ext .txt, notes becomes notes.txt while a.txt is
      // returned unchanged; ext is appended verbatim, so it must carry its own dot.
      if (pattern.matcher(path).matches()) {
        return path;
      }
      return new StringBuilder(path).append(this.ext).toString();
    }
  }
}
