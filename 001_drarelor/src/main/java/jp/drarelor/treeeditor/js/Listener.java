/*
 * Single-method callback receiving one event object and allowed to throw any exception.
 */
package jp.drarelor.treeeditor.js;

public interface Listener {
	public void call(Object event) throws Exception;
}
