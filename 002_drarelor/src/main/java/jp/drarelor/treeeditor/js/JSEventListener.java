/*
 * Callback that receives an event together with the dispatchable owner that raised it.
 */
package jp.drarelor.treeeditor.js;

public interface JSEventListener {
    public void notify(JSDispatchable owner, JSEvent e);
}
