/*
 * Base for sample actions: Guice injects the owning frame through setParent, and subclasses read
 * it as parent.
 */
package jp.drarelor.tarp.desktop.sample;

import com.google.inject.Inject;

import java.awt.event.ActionListener;

public abstract class SampleActionListener implements ActionListener {
	protected SampleFrame parent;
	@Inject
	public void setParent(SampleFrame parent) {
		this.parent = parent;
	}
}
