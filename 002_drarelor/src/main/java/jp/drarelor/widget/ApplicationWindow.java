/*
 * A window that Application releases through disposeWindow when it is removed.
 */
package jp.drarelor.widget;

public interface ApplicationWindow {
	public void disposeWindow();
}
