/*
 * Base action listener whose frame and context are injected by Guice through setter methods, so
 * both fields are null until injection has run.
 */
package jp.drarelor.treeeditor;

import com.google.inject.Inject;

import java.awt.event.ActionListener;

public abstract class TreeEditorActionListener implements ActionListener
{
	protected TreeEditorFrame parent;
	protected TreeEditorContext context;
	
	@Inject
	public void setParent(
			TreeEditorFrame parent)
	{
		this.parent =
			parent;
	}
	
	@Inject
	public void setContext(
			TreeEditorContext context)
	{
		this.context =
			context;
	}
}
