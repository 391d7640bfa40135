/*
 * Keeps script functions per event type for one owner. It registers itself with the owner for a
 * type when the first function arrives and unregisters when the last one is removed. Handler
 * properties use set and get, which keep and return one function; add and remove manage several
 * functions on the same list. When the owner notifies, each function of the event's type is called
 * in order with the event as its only argument and getThis as this. The call runs on the thread
 * already running a script, or else through invokeAndWait.
 */
package jp.drarelor.treeeditor.js;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import jp.drarelor.tarp.desktop.ui.ExceptionDialog;
import jp.drarelor.treeeditor.TreeEditorFrame;

import org.mozilla.javascript.Callable;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.Scriptable;

public abstract class JSEventListenerProperties implements JSEventListener {

    private JSRunner jsRunner;
    private JSDispatchable owner;
    /**
     * Event type mapped to its functions, in the order they will be called.
     */
    private HashMap<String, ArrayList<Callable>> funcs;

    public JSEventListenerProperties(JSRunner jsRunner, TreeEditorFrame frame, JSDispatchable owner) {
        if (jsRunner == null || frame == null || owner == null) {
            throw new IllegalArgumentException();
        }
        this.jsRunner = jsRunner;
        this.owner = owner;
        this.funcs = new HashMap<String, ArrayList<Callable>>();
    }

    /**
     * Unregisters from the owner for every type still held, then empties the map.
     */
    public void dispose() {
        Iterator<String> keys = this.funcs.keySet().iterator();
        String key;
        while (keys.hasNext()) {
            key = keys.next();
            this.owner.removeEventListener(key, this);
        }
        this.funcs.clear();
    }

    public void set(String name, Callable f) {
        if (name == null) {
            throw new IllegalArgumentException();
        }
        if (f == null) {
            this.funcs.remove(name);
            return;
        }
        // The first function for a type registers this object with the owner once. Later sets
        // reuse the list and clear it, so afterwards the list holds exactly f.
        ArrayList<Callable> fl = this.funcs.get(name);
        if (fl == null) {
            fl = new ArrayList<Callable>();
            this.funcs.put(name, fl);
            this.owner.addEventListener(name, this);
        } else {
            fl.clear();
        }
        fl.add(f);
    }

    public void add(String name, Callable f) {
        if (name == null || f == null) {
            throw new IllegalArgumentException();
        }
        ArrayList<Callable> fl = this.funcs.get(name);
        if (fl == null) {
            fl = new ArrayList<Callable>();
            this.funcs.put(name, fl);
            this.owner.addEventListener(name, this);
        }
        fl.add(f);
    }

    public void remove(String name, Callable f) {
        if (name == null || f == null) {
            throw new IllegalArgumentException();
        }
        ArrayList<Callable> fl = this.funcs.get(name);
        if (fl == null) {
            return;
        }

        fl.remove(f);
        // Unregisters only when the last function for the type is gone. For example, removing f
        // from [f, g] leaves [g], and the registration stays.
        if (fl.size() > 0) {
            return;
        }

        this.funcs.remove(name);
        this.owner.removeEventListener(name, this);
    }

    public abstract Scriptable getThis();

    public Callable get(String name) {
        if (name == null) {
            throw new IllegalArgumentException();
        }

        ArrayList<Callable> fl = this.funcs.get(name);
        if (fl == null || fl.size() == 0) {
            return null;
        }
        // When add stored several functions, the first one is returned.
        return fl.get(0);
    }

    public void notify(JSDispatchable source, JSEvent event) {
        if (source == null || event == null) {
            throw new IllegalArgumentException();
        }
        Context ctx;
        // If this thread is already running the runner's context, functions are called in it
        // directly, and invokeAndWait does not enter the runner again. Otherwise the work moves to
        // the event dispatch thread and the caller waits.
        if ((ctx = this.jsRunner.getExecutingContext()) != null) {
            notifyEvent(ctx, this.jsRunner.getScope(), event);
        } else {
            try {
                this.jsRunner.invokeAndWait(new JSWorker(event));
            } catch (InvocationTargetException e) {
                // Failures of the dispatched work are shown in a dialog rather than thrown to the
                // notifier.
                new ExceptionDialog(e).show();
            } catch (InterruptedException e) {
                new ExceptionDialog(e).show();
            }
        }
    }

    private void notifyEvent(Context context, Scriptable scope, JSEvent event) {
        if (context == null || scope == null || event == null) {
            throw new IllegalArgumentException();
        }

        ArrayList<Callable> fl = this.funcs.get(event.getType());
        if (fl == null || fl.size() == 0) {
            return;
        }

        // Fetched once per event and shared by every function called for it.
        Scriptable thisScope = getThis();

        event.init(scope, thisScope, context);

        Object[] args = new Object[] {event};

        Callable f;
        // The size is reread on each pass, so a function added for this type during dispatch is
        // also called in this pass. An exception from one call stops the rest.
        for (int i = 0; i < fl.size(); i++) {
            f = fl.get(i);
            Context.call(context.getFactory(), f, scope, thisScope, args);
        }
    }

    private class JSWorker implements JSRunnable {

        private JSEvent event;

        public JSWorker(JSEvent event) {
            if (event == null) {
                throw new IllegalArgumentException();
            }
            this.event = event;
        }

        /**
         * Runs with the context and scope the runner's Invoker entered on the dispatch thread.
         */
        public void run(Context context, Scriptable scope) {
            notifyEvent(context, scope, this.event);
        }
    }
}
