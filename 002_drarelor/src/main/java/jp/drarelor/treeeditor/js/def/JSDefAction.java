/*
 * Exposes an action definition (a menu item) to scripts as a leaf node whose type reads as
 * JMenuItem. Reads go straight to the definition, while every setter first requires it to be a
 * script-editable action definition and throws UnsupportedOperationException otherwise.
 */
package jp.drarelor.treeeditor.js.def;

import javax.swing.JMenuItem;

import jp.drarelor.tarp.desktop.ActionDef;
import jp.drarelor.tarp.desktop.ItemDef;
import jp.drarelor.tarp.desktop.WidgetMaker;
import jp.drarelor.treeeditor.js.JSActionDef;
import jp.drarelor.treeeditor.js.JSAppContext;
import jp.drarelor.treeeditor.js.JSChildNodes;
import jp.drarelor.treeeditor.js.JSComponent;
import jp.drarelor.treeeditor.js.JSMenuItem;

public class JSDefAction extends JSAbstractDefComponent implements JSComponent<ItemDef>, JSMenuItem {

	private ActionDef actionDef;

	public JSDefAction(JSAppContext owner, ActionDef actionDef) {
		super(owner, actionDef, JMenuItem.class);

		if (owner == null || actionDef == null)
			throw new IllegalArgumentException();

		this.actionDef = actionDef;
	}

	/**
	 * An action is a leaf, so each child operation throws instead of silently doing nothing.
	 */
	public void appendChild(JSComponent<ItemDef> node) {
		throw new UnsupportedOperationException();
	}

	public JSChildNodes<JSComponent<ItemDef>> getChildNodes() {
		throw new UnsupportedOperationException();
	}

	public void insertBefore(JSComponent<ItemDef> newNode, JSComponent<ItemDef> refNode) {
		throw new UnsupportedOperationException();
	}

	public void removeChild(JSComponent<ItemDef> node) {
		throw new UnsupportedOperationException();
	}

	public String getText() {
		return this.actionDef.getText();
	}

	/**
	 * Setters route through getJSActionDef, so text and the other properties can be read on any
	 * action but changed only on one created as editable.
	 */
	public void setText(String text) {
		this.getJSActionDef().setText(text);
	}

	public String getIcon() {
		return this.actionDef.getIcon();
	}

	public int getKey() {
		return this.actionDef.getKey();
	}

	public int getModifier() {
		return this.actionDef.getModifier();
	}

	public String getTooltips() {
		return this.actionDef.getToolTips();
	}

	/**
	 * Key and modifier are written as two separate calls; if the definition is not editable the
	 * first call already throws, so neither value changes.
	 */
	public void setKeyStroke(int key, int modifier) {
		this.getJSActionDef().setKey(key);
		this.getJSActionDef().setModifier(modifier);
	}

	public void setTooltips(String tooltips) {
		this.getJSActionDef().setToolTips(tooltips);
	}

	/**
	 * A non-null name is made absolute and checked before it is stored, for example "open.png"
	 * becomes "/open.png"; null skips the check and clears the icon.
	 */
	public void setIcon(String icon) {
		if (icon != null) {
			icon = new StringBuilder("/").append(icon).toString();
			WidgetMaker.verifyImage(icon);
		}
		this.getJSActionDef().setIcon(icon);
	}

	private JSActionDef getJSActionDef() {
		if (!(this.actionDef instanceof JSActionDef))
			throw new UnsupportedOperationException();
		
		return (JSActionDef)this.actionDef;
	}
}
