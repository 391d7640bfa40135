/*
 * Callback that receives an entered Rhino context and the script scope; JSRunner.invokeAndWait
 * supplies both.
 */
package jp.drarelor.treeeditor.js;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.Scriptable;

public interface JSRunnable {
  
  public void run(Context context, Scriptable scope);
  
}
