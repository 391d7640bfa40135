/*
 * Keeps created Swing actions indexed by target object and action id, plus a flat set of every
 * action stored, which getActions() exposes read-only. Targets are hash keys, so lookups follow
 * their equals and hashCode.
 */
package jp.drarelor.widget;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.swing.Action;

public class ActionObjectTable {
	private Map<Object, Map<String, Action>> actionTargetTable;
	private Set<Action> actionSet;
	/**
	 * Read-only view over actionSet, created once; it reflects later puts and clear.
	 */
	private Set<Action> unmodifiableActionSet;

	public ActionObjectTable() {
		actionTargetTable = new HashMap<Object, Map<String, Action>>();
		actionSet = new HashSet<Action>();
		unmodifiableActionSet = Collections.unmodifiableSet(actionSet);
	}

	public void putActionObject(Object actionTarget, String id,
			Action action) {
		Map<String, Action> actionTable = null;
		if(actionTargetTable.containsKey(actionTarget)) {
			actionTable = actionTargetTable.get(actionTarget);
		} else {
			actionTable = new HashMap<String, Action>();
			actionTargetTable.put(actionTarget, actionTable);
		}
		// The flat set only grows. Putting a new action under an existing target and id replaces
		// it in the inner map but leaves the earlier action in this set until clear.
		actionSet.add(action);
		actionTable.put(id, action);
	}

	public Action getActionObject(Object actionTarget, String id) {
		if(!actionTargetTable.containsKey(actionTarget)) {
			return null;
		}
		Map<String, Action> actionTable = actionTargetTable.get(actionTarget);

		return actionTable.get(id);
	}

	public boolean containActionObject(Object actionTarget, String id) {
		if(!actionTargetTable.containsKey(actionTarget)) {
			return false;
		}
		Map<String, Action> actionTable = actionTargetTable.get(actionTarget);

		return actionTable.containsKey(id);
	}

	/**
	 * Returns the live key view of the outer map.
	 */
	public Set getActionTargetSet() {
		return actionTargetTable.keySet();
	}

	public Collection<Action> getActions(Object actionTarget) {
		Map<String, Action> actionTable = actionTargetTable.get(actionTarget);
		if(actionTable == null) {
			// An unknown target gives an empty immutable set rather than null.
			return Collections.emptySet();
		} else {
			return Collections.unmodifiableCollection(actionTable.values());
		}
	}
	
	public Collection<Action> getActions() {
		return unmodifiableActionSet;
	}
	
	public void clear() {
		actionTargetTable.clear();
		actionSet.clear();
	}
}
