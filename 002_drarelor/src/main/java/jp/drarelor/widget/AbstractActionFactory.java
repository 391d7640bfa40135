/*
 * Builds Swing Action objects for action definitions. newAction uses reflection to create an
 * action from a listener class bound to a target object, or a do-nothing action when no class is
 * given. initAction then copies the definition's mnemonic, accelerator, icon, label, tooltip and
 * id onto that action. Subclasses supply getAction from ActionFactory, which these protected
 * helpers serve.
 */
package jp.drarelor.widget;

import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.KeyStroke;

public abstract class AbstractActionFactory implements ActionFactory {
	protected Action initAction(Action action, ActionDef def)
			throws WidgetException {

		// A mnemonic or key code of 0 counts as unset, so no key property is stored for it.
		if(def.getMnemonic()!= 0) {
			action.putValue(Action.MNEMONIC_KEY, new Integer(def.getMnemonic()));
		}
		if(def.getKey() != 0) {
			action.putValue(Action.ACCELERATOR_KEY, 
					KeyStroke.getKeyStroke(def.getKey(), def.getModifier()));
		}
		Image iconImage = null;
		// An Image already on the definition takes precedence over the icon resource path. The
		// path is loaded only when no Image is set, and an IOException from loading becomes a
		// WidgetException.
		if(def.getIconImage() != null) {
			iconImage = def.getIconImage();
		} else if(def.getIcon() != null) {
			try {
				iconImage = ImageFetchUtil.getImage(WidgetMaker.class, def.getIcon());
			} catch (IOException e) {
				throw new WidgetException(e);
			}
		}
		if(iconImage != null) {
			action.putValue(Action.SMALL_ICON, new ImageIcon(iconImage));
		}

		// These three values are put even when the definition's value is null.
		action.putValue(Action.NAME, def.getText());
		action.putValue(Action.SHORT_DESCRIPTION , def.getToolTips());
		action.putValue(Action.ACTION_COMMAND_KEY, def.getId());

		return action;
	}
	
	protected Action newAction(Class actionClass, Object actionTarget)
			throws WidgetException, NoSuchMethodException {
		if(actionClass == null) {
			return new AbstractAction() {
				public void actionPerformed(ActionEvent e) {
				}
			};
		}

		try {
			Constructor constructors[] = actionClass.getConstructors();
			Constructor c = null;
			// The loop has no break, so when several public one-argument constructors accept the
			// target, the last one returned by getConstructors wins. For example, a target whose
			// class extends JFrame matches both (JFrame) and (Object).
			for(int i = 0; i < constructors.length; i ++) {
				Class<?>[] paramTypes = constructors[i].getParameterTypes();
				if(paramTypes.length == 1
						&& paramTypes[0].isAssignableFrom(actionTarget.getClass())) {
					c = constructors[i];
				}
			}
			if(c == null) {
				throw new NoSuchMethodException(
						"This ActionListener doesn't have suitable constructor: "
								+ actionClass.getName());
			}
			// The new instance must implement ActionListener. One that is already an Action is
			// used as is; otherwise it is wrapped in an AbstractAction that forwards
			// actionPerformed to it.
			final ActionListener al = (ActionListener) c.newInstance(actionTarget);
			final Action action;
			if(al instanceof Action) {
				action = (Action) al;
			} else {
				action = new AbstractAction() {
					public void actionPerformed(ActionEvent e) {
						al.actionPerformed(e);
					}
				};
			}
			return action;
		} catch (SecurityException e) {
			// Reflection failures are wrapped in WidgetException, while a missing constructor
			// surfaces as NoSuchMethodException.
			throw new WidgetException(e);
		} catch (IllegalArgumentException e) {
			throw new WidgetException(e);
		} catch (InstantiationException e) {
			throw new WidgetException(e);
		} catch (IllegalAccessException e) {
			throw new WidgetException(e);
		} catch (InvocationTargetException e) {
			throw new WidgetException(e);
		}

	}

}
