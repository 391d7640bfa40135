/*
 * Each getAction call creates a new Action of the configured class through the inherited
 * newAction, bound to the target, then applies the definition through initAction.
 */
package jp.drarelor.widget;

import javax.swing.Action;

/**
 * デフォルトの ActionFactory
 */
public class DefaultActionFactory extends AbstractActionFactory {

    private Class actionClass;

    public DefaultActionFactory( Class actionClass ) {
        this.actionClass = actionClass;
    }

    public Action getAction(ActionDef def, Object actionTarget) throws WidgetException, NoSuchMethodException {

        Action action = newAction( actionClass, actionTarget );
        initAction( action, def );
        return action;
    }
}
