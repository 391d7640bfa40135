/*
 * Base for Swing actions that also implement StatefulAction, leaving updateState abstract.
 */
package jp.drarelor.widget;

import javax.swing.AbstractAction;

public abstract class AbstractStatefulAction extends AbstractAction
		implements StatefulAction {
	public abstract void updateState();
}
