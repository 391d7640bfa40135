/*
 * Base Swing action whose frame and context are filled in by Guice method injection after
 * construction, so both fields are still null inside a subclass constructor.
 */
package jp.drarelor.treeeditor;

import com.google.inject.Inject;

import javax.swing.AbstractAction;

public abstract class TreeEditorAction extends AbstractAction
{
	private static final long serialVersionUID =
		1L;
	protected TreeEditorFrame parent;
	protected TreeEditorContext context;
	
	public TreeEditorAction(
			String name)
	{
		super(name);
	}
	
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
