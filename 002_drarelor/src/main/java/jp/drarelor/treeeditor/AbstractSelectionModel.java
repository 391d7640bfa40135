/*
 * Holds SelectionModelListener registrations for a SelectionModel and lets subclasses announce
 * selection changes. Adding, removing and copying the list all synchronize on the model instance,
 * while the notification loop itself runs outside that lock.
 */
package jp.drarelor.treeeditor;

import java.util.ArrayList;

public abstract class AbstractSelectionModel implements SelectionModel {

	private ArrayList<SelectionModelListener>	listeners	= new ArrayList<SelectionModelListener>();

	public AbstractSelectionModel() {}

	/* (非 Javadoc)
	 * @see jp.drarelor.treeeditor.SelectionModel#addSelectionListener(jp.drarelor.treeeditor.SelectionModelListener)
	 */
	@Override
	public synchronized void addSelectionListener(SelectionModelListener listener) {
		if(listener == null) {
			throw new IllegalArgumentException();
		}
		listeners.add(listener);
	}

	/* (非 Javadoc)
	 * @see jp.drarelor.treeeditor.SelectionModel#removeSelectionListener(jp.drarelor.treeeditor.SelectionModelListener)
	 */
	@Override
	public synchronized void removeSelectionListener(SelectionModelListener listener) {
		if(listener == null) {
			throw new IllegalArgumentException();
		}
		listeners.remove(listener);
	}
	
	/**
	 * 選択の変更をリスナーに通知します。
	 */
	protected void notifySelectionChanged() {
		// The loop works on a snapshot, so a listener that adds or removes listeners inside
		// selectionChanged does not disturb the current round of calls.
		SelectionModelListener[] lns = getListeners();
		
		for(int i = 0; i < lns.length; i++) {
			lns[i].selectionChanged(this);
		}
	}

	/**
	 * @return 登録されているリスナーの配列
	 */
	protected synchronized SelectionModelListener[] getListeners() {
		// Passing an empty array makes toArray allocate a new array of exactly the list's size.
		return listeners.toArray(new SelectionModelListener[] {});
	}

}
