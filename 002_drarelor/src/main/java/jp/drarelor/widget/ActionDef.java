/*
 * Holds the bound properties that describe one UI action: its id, label, tooltip, icon path or
 * Image, accelerator key and modifiers, mnemonic, and the factory that turns it into a Swing
 * Action. Each setter stores the new value and then fires a property change named after the field,
 * carrying the old and new values, so listeners such as a definition table can react to edits. The
 * id is set only at construction and has no setter.
 */
package jp.drarelor.widget;

import java.awt.Image;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.Serializable;

public class ActionDef implements Serializable {
	private String id;
	private String text;
	private String toolTips;
	private String icon;
	private Image iconImage;
	/**
	 * AbstractActionFactory combines the modifier mask and key code into a KeyStroke. A key of 0
	 * gives no accelerator, and a mnemonic of 0 gives no mnemonic.
	 */
	private int modifier;
	private int key;
	private int mnemonic;
	/**
	 * Each definition starts with its own DefaultActionFactory built with a null argument, unless
	 * it is replaced through setActionFactory or taken over by the copy constructor.
	 */
	private ActionFactory actionFactory = new DefaultActionFactory(null);
	/**
	 * Listeners are not copied by the copy constructor; a copy starts with an empty listener list
	 * of its own.
	 */
	private PropertyChangeSupport propertyChangeSupport = new PropertyChangeSupport(this);

	public ActionDef(String id) {
		this.id = id;
	}

	/**
	 * Copies every value field; the factory and the Image are shared with the source by reference.
	 */
	public ActionDef(ActionDef src) {
		this.id = src.getId();
		this.text = src.getText();
		this.toolTips = src.getToolTips();
		this.icon = src.getIcon();
		this.iconImage = src.getIconImage();
		this.modifier = src.getModifier();
		this.key = src.getKey();
		this.mnemonic = src.getMnemonic();
		this.actionFactory = src.getActionFactory();
	}

	public void addPropertyChangeListener(PropertyChangeListener listener) {
		propertyChangeSupport.addPropertyChangeListener(listener);
	}

	public void addPropertyChangeListener(String propertyName, PropertyChangeListener listener) {
		propertyChangeSupport.addPropertyChangeListener(propertyName, listener);
	}

	public void removePropertyChangeListener(PropertyChangeListener listener) {
		propertyChangeSupport.removePropertyChangeListener(listener);
	}

	public void removePropertyChangeListener(String propertyName, PropertyChangeListener listener) {
		propertyChangeSupport.removePropertyChangeListener(propertyName, listener);
	}

	public ActionFactory getActionFactory() {
		return actionFactory;
	}
	
	public void setActionFactory(ActionFactory actionFactory) {
		ActionFactory oldActionFactory = this.actionFactory;
		this.actionFactory = actionFactory;
		// PropertyChangeSupport skips the event when the old and new values are equal and
		// non-null, so setting the same factory again notifies no one.
		propertyChangeSupport.firePropertyChange("actionFactory", oldActionFactory, actionFactory);
	}
	
	public Image getIconImage() {
		return iconImage;
	}

	public void setIconImage(Image iconImage) {
		Image oldIconImage = this.iconImage;
		this.iconImage = iconImage;
		propertyChangeSupport.firePropertyChange("iconImage", oldIconImage, iconImage);
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		String oldIcon = this.icon;
		this.icon = icon;
		propertyChangeSupport.firePropertyChange("icon", oldIcon, icon);
	}

	public String getId() {
		return id;
	}

	public int getKey() {
		return key;
	}

	public void setKey(int key) {
		int oldKey = this.key;
		this.key = key;
		// The int overload fires only when the values differ; for example, calling setKey(65)
		// twice notifies listeners once.
		propertyChangeSupport.firePropertyChange("key", oldKey, key);
	}

	public int getModifier() {
		return modifier;
	}

	public void setModifier(int modifier) {
		int oldModifier = this.modifier;
		this.modifier = modifier;
		propertyChangeSupport.firePropertyChange("modifier", oldModifier, modifier);
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		String oldText = this.text;
		this.text = text;
		propertyChangeSupport.firePropertyChange("text", oldText, text);
	}

	public String getToolTips() {
		return toolTips;
	}

	public void setToolTips(String toolTips) {
		String oldToolTips = this.toolTips;
		this.toolTips = toolTips;
		propertyChangeSupport.firePropertyChange("toolTips", oldToolTips, toolTips);
	}

	public int getMnemonic() {
		return mnemonic;
	}

	public void setMnemonic(int mnemonic) {
		int oldMnemonic = this.mnemonic;
		this.mnemonic = mnemonic;
		propertyChangeSupport.firePropertyChange("mnemonic", oldMnemonic, mnemonic);
	}

}
