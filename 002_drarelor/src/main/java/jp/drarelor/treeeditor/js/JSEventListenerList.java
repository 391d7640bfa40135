/*
 * Keeps, for one owner, an ordered list of listeners per event type and delivers events to them.
 * Adding, removing and lookup are synchronized on this object. notify takes a snapshot array under
 * that lock and calls the listeners outside it, so a listener may add or remove listeners during
 * delivery without changing the current pass.
 */
package jp.drarelor.treeeditor.js;

import java.util.ArrayList;
import java.util.HashMap;

public class JSEventListenerList {
    private JSDispatchable owner;
    private HashMap<String, ArrayList<JSEventListener>> listeners;

    public JSEventListenerList(JSDispatchable owner) {
        if (owner == null)
            throw new IllegalArgumentException();
        this.owner = owner;
        this.listeners = new HashMap<String, ArrayList<JSEventListener>>();
    }

    public synchronized void addEventListener(String type, JSEventListener listener) {
        if (type == null || listener == null)
            throw new IllegalArgumentException();
        ArrayList<JSEventListener> ls = listeners.get(type);
        if (ls == null) {
            ls = new ArrayList<JSEventListener>();
            listeners.put(type, ls);
        }
        // Duplicates are allowed: a listener added twice for one type is notified twice per event.
        ls.add(listener);
    }

    public synchronized void removeEventListener(String type, JSEventListener listener) {
        if (type == null || listener == null)
            throw new IllegalArgumentException();
        ArrayList<JSEventListener> ls = listeners.get(type);
        if (ls == null)
            return;
        // ArrayList.remove drops only the first equal entry, so one call undoes one add.
        ls.remove(listener);
        if (ls.size() > 0)
            return;
        // The type's key goes once its list is empty, so the map never holds an empty list.
        listeners.remove(type);
    }

    public void notify(JSEvent e) {
        if (e == null)
            throw new IllegalArgumentException();
        JSEventListener[] ls = getListeners(e.getType());
        for (int i = 0; i < ls.length; i++)
            ls[i].notify(owner, e);
    }

    public synchronized JSEventListener[] getListeners(String type) {
        if (type == null)
            throw new IllegalArgumentException();
        if (!listeners.containsKey(type))
            return new JSEventListener[0];
        ArrayList<JSEventListener> ls = listeners.get(type);
        return ls.toArray(new JSEventListener[0]);
    }
}
