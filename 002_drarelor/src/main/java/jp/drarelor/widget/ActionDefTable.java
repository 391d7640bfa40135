/*
 * Maps action ids to action definitions for one ApplicationConfig and reports changes to it as
 * ApplicationConfigEvents. set inserts or replaces a definition and fires ACTION_APPENDED or
 * ACTION_CHANGED. It also attaches a shared listener, so later edits to that definition's
 * properties arrive as ACTION_CHANGED. remove fires ACTION_REMOVED, while add and clear change the
 * map without firing any event.
 */
package jp.drarelor.widget;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import jp.drarelor.widget.event.ApplicationConfigEvent;

public class ActionDefTable implements Serializable {
	private Map<String, ActionDef> table;
	private ApplicationConfig config;
	/**
	 * One listener is shared by every definition passed to set. The changed definition is the
	 * event source, so the forwarded event carries that definition.
	 */
	private PropertyChangeListener propertyChangeListener = new PropertyChangeListener() {
		public void propertyChange(PropertyChangeEvent evt) {
			getApplicationConfig().fireApplicationConfigEvent(
					new ApplicationConfigEvent(getApplicationConfig(),
					ApplicationConfigEvent.ACTION_CHANGED, (ActionDef) evt.getSource()));
		}
	};

	public ActionDefTable(ApplicationConfig config) {
		this.config = config;
		table = new HashMap<String, ActionDef>();
	}

	public ApplicationConfig getApplicationConfig() {
		return config;
	}

	/**
	 * Empties the map without firing any event.
	 */
	protected void clear() {
		table.clear();
	}

	public ActionDef get(String id) {
		return table.get(id);
	}

	/**
	 * Returns the live key view, so it reflects later additions and removals.
	 */
	public Set<String> getActionIDSet(){
		return table.keySet();
	}

	/**
	 * Add pre-generated action definition to table. Action id is identified
	 * using ActionDef.id property value. add() checks duplication of action id
	 * so it will throw WidgetRuntimeException when the table contains the same
	 * action id before add() call.
	 * 
	 * @param def
	 *            ActionDef to added.
	 */
	public void add(ActionDef def) {
		// Unlike set, add attaches no property listener and fires no event.
		checkDuplication(def.getId());
		table.put(def.getId(), def);
	}

	private void checkDuplication(String id) {
		if(table.containsKey(id)) {
			throw new WidgetRuntimeException("Duplication action id: " + id);
		}
	}

	public boolean containsId(String id) {
		return table.containsKey(id);
	}

	public void set(ActionDef def) {
		ActionDef oldDef = get(def.getId());
		table.put(def.getId(), def);
		// On replacement the old definition is detached first, so its later edits produce no
		// events. The ACTION_CHANGED event carries the new definition.
		if(oldDef != null) {
			oldDef.removePropertyChangeListener(propertyChangeListener);
			getApplicationConfig().fireApplicationConfigEvent(
					new ApplicationConfigEvent(getApplicationConfig(),
					ApplicationConfigEvent.ACTION_CHANGED, def));
		} else {
			getApplicationConfig().fireApplicationConfigEvent(
					new ApplicationConfigEvent(getApplicationConfig(),
					ApplicationConfigEvent.ACTION_APPENDED, def));
		}
		// The listener is attached last. If def is the same instance as the old one, it was
		// detached above, which leaves exactly one registration.
		def.addPropertyChangeListener(propertyChangeListener);
	}

	public void remove(ActionDef def) {
		remove(def.getId());
	}

	public void remove(String id) {
		ActionDef def = table.remove(id);
		// Unknown ids are ignored and fire no event.
		if(def != null) {
			getApplicationConfig().fireApplicationConfigEvent(
					new ApplicationConfigEvent(getApplicationConfig(),
					ApplicationConfigEvent.ACTION_REMOVED, def));
		}
	}
}
