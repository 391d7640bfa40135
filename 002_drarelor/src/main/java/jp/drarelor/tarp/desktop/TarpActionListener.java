package jp.drarelor.tarp.desktop;

import com.google.inject.Inject;

import java.awt.event.ActionListener;

/**
 * TarpActionListener is the shorthand for injector binding.
 * @param <T>
 */
public abstract class TarpActionListener<T> implements ActionListener {

    protected T parent;

    /**
     * Guice calls this after construction to inject the parent of type T.
     */
    @Inject
    public void setParent(final T parent) {
        this.parent = parent;
    }
}
