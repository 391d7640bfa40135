/*
 * Binds Rhino script functions to named events of one owner and runs them when the owner notifies
 * this listener. For each event name that has at least one function, this object is registered
 * once with the owner, and that registration is removed when the name's list empties or on
 * dispose. Each stored function is also registered with the JSRunner together with an attach
 * context, whose detach callback removes that function from its name's list. A notification runs
 * the functions at once when a JavaScript context is already executing. Otherwise it hands the
 * work to the runner through invokeAndWait.
 */
package jp.drarelor.treeeditor.js;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import jp.drarelor.tarp.desktop.ui.ExceptionDialog;
import jp.drarelor.treeeditor.TreeEditorFrame;

import org.mozilla.javascript.Callable;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.Scriptable;

public abstract class JSEventListenerProperties implements JSEventListener {
    private JSRunner jsRunner;
    private JSDispatchable owner;
    /**
     * Event name to handler functions in run order; a key is present exactly while this listener
     * is registered with the owner for that name.
     */
    private HashMap<String, ArrayList<Callable>> funcs;

    public JSEventListenerProperties(JSRunner jsRunner, TreeEditorFrame frame, JSDispatchable owner) {
        if (jsRunner == null || frame == null || owner == null)
            throw new IllegalArgumentException();
        this.jsRunner = jsRunner;
        this.owner = owner;
        funcs = new HashMap<String, ArrayList<Callable>>();
    }

    public void dispose() {
        Iterator<String> keys = funcs.keySet().iterator();
        while (keys.hasNext()) {
            String key = keys.next();
            owner.removeEventListener(key, this);
        }
        funcs.clear();
    }

    public void set(String name, Callable f) {
        if (name == null)
            throw new IllegalArgumentException();
        // A null function clears the name: the list is dropped, this listener leaves the owner for
        // that name, and each former function is unregistered from the runner.
        if (f == null) {
            List<Callable> c = funcs.remove(name);
            if (c != null)
                owner.removeEventListener(name, this);
            unregister(c);
            return;
        }

        ArrayList<Callable> fl = funcs.get(name);
        // The first function for a name registers this listener with the owner; later functions
        // reuse that registration.
        if (fl == null) {
            fl = new ArrayList<Callable>();
            funcs.put(name, fl);
            owner.addEventListener(name, this);
        } else {
            // Emptying the existing list makes f the only handler, which is what get returns
            // afterwards.
            fl.clear();
            unregister(fl);
        }

        fl.add(f);
        register(name, f);
    }

    public void add(String name, Callable f) {
        if (name == null || f == null)
            throw new IllegalArgumentException();
        // Appends, so add(a) then add(b) runs a before b on each event; the same function may be
        // added more than once.
        ArrayList<Callable> fl = funcs.get(name);
        if (fl == null) {
            fl = new ArrayList<Callable>();
            funcs.put(name, fl);
            owner.addEventListener(name, this);
        }
        fl.add(f);
        register(name, f);
    }

    public void remove(String name, Callable f) {
        if (name == null || f == null)
            throw new IllegalArgumentException();
        // The runner registration is dropped only if f was really in the list.
        if (removeFunc(name, f))
            unregister(f);
    }

    // Object forms for callers that hold the script function as Object.
    public void set(String name, Object f) {
        set(name, (Callable) f);
    }

    /**
     * A non-Callable argument fails here with ClassCastException.
     */
    public void add(String name, Object f) {
        add(name, (Callable) f);
    }

    public void remove(String name, Object f) {
        remove(name, (Callable) f);
    }

    /**
     * Called once per dispatch; every function for that event receives the same object as this.
     */
    public abstract Scriptable getThis();

    /**
     * Returns the first function for the name, which after set is the only one; null if there is
     * none.
     */
    public Callable get(String name) {
        if (name == null)
            throw new IllegalArgumentException();
        ArrayList<Callable> fl = funcs.get(name);
        if (fl == null || fl.size() == 0)
            return null;
        return fl.get(0);
    }

    // Implements JSEventListener methods.
    public void notify(JSDispatchable owner, JSEvent e) {
        if (owner == null || e == null)
            throw new IllegalArgumentException();

        Context ctx = jsRunner.getExecutingContext();
        if (ctx != null) {
            // This method is called from a JavaScript context, thus the
            // operation is invoked from JavaScript code.
            notifyEvent(ctx, jsRunner.getScope(), e);
        } else {
            // This method is not called from a JavaScript context, thus the
            // operation is invoked directly by a UI operation.
            try {
                // Blocks until the worker has run the handlers; the checked exceptions of this
                // call are shown in a dialog rather than rethrown to the owner.
                jsRunner.invokeAndWait(new JSWorker(e));
            } catch (InvocationTargetException ex) {
                new ExceptionDialog(ex).show();
            } catch (InterruptedException ex) {
                new ExceptionDialog(ex).show();
            }
        }
    }

    private void notifyEvent(Context cx, Scriptable scope, JSEvent e) {
        if (cx == null || scope == null || e == null)
            throw new IllegalArgumentException();

        ArrayList<Callable> fl = funcs.get(e.getType());
        // With no functions for this type, the event is not initialized and getThis is not called.
        if (fl == null || fl.size() == 0)
            return;

        // Create this object.
        Scriptable _this = getThis();

        // Initialize event.
        e.init(scope, _this, cx);

        Object[] args = new Object[] { e };
        // The functions run in list order with one shared argument array holding the event; an
        // exception from one propagates and the rest do not run.
        for (int i = 0; i < fl.size(); i++) {
            Callable f = fl.get(i);
            Context.call(cx.getFactory(), f, scope, _this, args);
        }
    }

    /**
     * Carries one event to the runner, which supplies the context and scope that notifyEvent
     * needs.
     */
    private class JSWorker implements JSRunnable {
        private JSEvent event;

        public JSWorker(JSEvent event) {
            if (event == null)
                throw new IllegalArgumentException();
            this.event = event;
        }

        // Implements JSRunnable interface.
        public void run(Context cx, Scriptable scope) {
            notifyEvent(cx, scope, event);
        }
    }

    private void register(String name, Callable c) {
        if (name == null || c == null)
            throw new IllegalArgumentException();
        // The attach context records the event name, so a detach coming from the runner can find
        // the right list.
        jsRunner.registerJSComponent(c, new AttachContextImpl(name));
    }

    private void unregister(Callable c) {
        if (c == null)
            return;
        jsRunner.unregisterJSComponent(c);
    }

    private void unregister(List<Callable> cList) {
        if (cList == null)
            return;
        for (Callable c : cList)
            unregister(c);
    }

    // Remove function, and return true if removed function exists.
    // Also, if the function list become empty then remove particular
    // event name from the list.
    private boolean removeFunc(String name, Callable f) {
        if (name == null || f == null)
            throw new IllegalArgumentException();

        ArrayList<Callable> fl = funcs.get(name);
        if (fl == null)
            return false;

        // contains is checked first; remove takes out only the first equal entry, so a function
        // added twice is still listed once afterwards.
        boolean exists = fl.contains(f);
        fl.remove(f);
        if (fl.size() > 0)
            return exists;

        // Remove particular event name if function list becomes empty.
        funcs.remove(name);
        owner.removeEventListener(name, this);

        return exists;
    }

    private class AttachContextImpl implements JSComponent.AttachContext<Callable> {
        private String name;

        public AttachContextImpl(String name) {
            if (name == null)
                throw new IllegalArgumentException();
            this.name = name;
        }

        /**
         * Removes the function from this name's list, which also unhooks this listener from the
         * owner when the list becomes empty.
         */
        public void detachFromParent(Callable core) {
            removeFunc(name, core);
        }
    }
}
