/*
 * Base model for a selected-value button, holding the listener list and a single selection made of
 * a list index and an item. Setting the selection notifies every registered listener through
 * selectionChanged. Subclasses announce new lists through fireListAdded. Both notifications
 * iterate over a snapshot copy of the listener list.
 */
package jp.drarelor.tarp.desktop.ui;

import java.util.ArrayList;

import javax.swing.ListModel;

/**
 * Select Value Button Model の抽象クラス
 */
public abstract class AbstractSVButtonModel implements SVButtonModel {
    /**
     * イベントリスナの格納 ArrayList
     */
    private ArrayList<SVButtonModelListener> listeners;
    
    private int selectedListIndex;
    
    private Object selectedItem;
    
    public AbstractSVButtonModel() {
        super();
        this.listeners = new ArrayList<SVButtonModelListener>();
        // An index of -1 with a null item is the no-selection state.
        this.selectedListIndex = -1;
        this.selectedItem = null;
    }

    @Override
	public void dispose() {
    }

    public void addSVButtonModelListener(SVButtonModelListener l) {
        if (l == null) {
            throw new IllegalArgumentException();
        }
        
        listeners.add(l);
    }

    public int getSelectedListIndex() {
        return selectedListIndex;
    }

    public Object getSelectedItem() {
        return selectedItem;
    }

    public void removeSVButtonModelListener(SVButtonModelListener l) {
        if (l == null) {
            throw new IllegalArgumentException();
        }
        
        listeners.remove(l);
    }

    public void setSelectedItem(int index, Object value) {
        // An event fires only on a real change. If index 2 is kept and the value is equal, or null
        // replaces null, the call returns silently; a new index always fires, even for the same
        // value.
        if (selectedListIndex == index) {
            if (value == null && selectedItem == null) {
                return;
            } else if (value != null && value.equals(selectedItem)) {
                return;
            }
        }
        
        this.selectedListIndex = index;
        this.selectedItem = value;
        
        fireSelectionChanged();
    }

	/**
	 * リスト追加を通知する。
	 * @param newModel 追加されたモデル。非null。
	 */
	protected void fireListAdded(ListModel newModel) {
		if (newModel == null) {
			throw new IllegalArgumentException();
		}
		SVButtonModelListener[] ls = getListeners();
		for (int i = 0, arraySize = ls.length; i < arraySize; i++) {
			ls[i].listAdded(this, newModel);
		}
	}

	/**
	 * 選択状態の変更を通知する。
	 */
	protected void fireSelectionChanged() {
		SVButtonModelListener[] ls = getListeners();
		for (int i = 0, arraySize = ls.length; i < arraySize; i++) {
			ls[i].selectionChanged(this);
		}
	}
	
	/**
     * リスナの配列を取得する。
     * @return リスナ配列。非null。長さ0以上。
     */
    private synchronized SVButtonModelListener[] getListeners() {
    	// Copying to an array means listeners added or removed while a notification runs do not
    	// change the loop in progress.
    	return listeners.toArray(new SVButtonModelListener[0]);
    }
}
