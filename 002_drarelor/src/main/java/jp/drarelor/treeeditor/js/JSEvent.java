/*
 * Typed event, initialized with a Rhino scope, this object and context before dispatch.
 */
package jp.drarelor.treeeditor.js;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.Scriptable;

public interface JSEvent {
    public String getType();
    public void init(Scriptable scope, Scriptable _this, Context cx);
}
