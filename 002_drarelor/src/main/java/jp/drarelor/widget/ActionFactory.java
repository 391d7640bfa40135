/*
 * Turns an action definition into a Swing Action bound to a target object.
 */
package jp.drarelor.widget;

import javax.swing.Action;

public interface ActionFactory {
	public Action getAction(ActionDef def, Object actionTarget) throws
			WidgetException, NoSuchMethodException;
}
