/*
 * Swing action listener, created by Guice injection, that forwards each action to a `Listener`
 * callback together with a `JSMenuEvent` describing the tree. It also acts as a `ToplevelObject`,
 * supplying the scope, the editor context and per-node panels to script objects. The callback and
 * scope are set after construction, and `type` chooses whether the event targets the focused node
 * or the root. Anything the callback throws is shown in an `ExceptionDialog` rather than
 * propagated to Swing.
 */
package jp.drarelor.treeeditor.js;

import com.google.inject.Inject;

import java.awt.event.ActionEvent;

import jp.drarelor.tarp.desktop.ui.ExceptionDialog;
import jp.drarelor.treeeditor.FileManager;
import jp.drarelor.treeeditor.ITreeEditorPanel;
import jp.drarelor.treeeditor.ITreeNodePanel;
import jp.drarelor.treeeditor.TreeEditorActionListener;
import jp.drarelor.treeeditor.TreeEditorContext;
import jp.drarelor.treeeditor.TreeEditorPanel;
import jp.drarelor.treeeditor.TreeNode;
import jp.drarelor.treeeditor.op.CompositeOp;

import org.mozilla.javascript.Scriptable;

public class ListenerActionListener extends TreeEditorActionListener implements ToplevelObject {

	/**
	 * Must be set through `setCallback` before the first action fires.
	 */
	private Listener callback;

	/**
	 * Defaults to `TYPE_ROOT_MENU`; only `TYPE_CONTEXT_MENU` and `TYPE_ROOT_MENU` are handled by
	 * `createEventObject`.
	 */
	private int type;

	private Scriptable scope;

	private TreeEditorContext context;


	@Inject
	public ListenerActionListener(TreeEditorContext context) {
		super();

		if(context == null)
			throw new IllegalArgumentException();

		this.scope = null;
		this.callback = null;
		this.type = JSActionDef.TYPE_ROOT_MENU;
		this.context = context;
	}

	public void setCallback(Listener callback) {
		if(callback == null)
			throw new IllegalArgumentException();

		this.callback = callback;
	}

	public void setType(int type) {
		this.type = type;
	}

	public void setScope(Scriptable scope) {
		if(scope == null)
			throw new IllegalArgumentException();

		this.scope = scope;
	}

	@Override
	public void actionPerformed(ActionEvent ev) {
		if(ev == null)
			throw new IllegalArgumentException();

		// Built outside the try block, so an unsupported `type` surfaces as
		// `IllegalStateException` to the caller instead of the dialog.
		Object event = createEventObject(ev);
		try {
			callback.call(event);
		}
		catch(Throwable e) {
			// Catching `Throwable` routes errors as well as exceptions from the script into a
			// dialog owned by the parent frame.
			new ExceptionDialog(parent, e).show();
		}
	}

	@Override
	public CompositeOp getOwnerOp() {
		// Taken from the active `JSContext`, the same way as `getFileManager`.
		return JSContext.getCurrentContext().getOperation();
	}

	@Override
	public Scriptable getScope() {
		return scope;
	}

	@Override
	public FileManager getFileManager() {
		return JSContext.getCurrentContext().getFileManager();
	}

	@Override
	public ITreeNodePanel getPanelByNode(TreeNode node) {
		if(node == null)
			throw new IllegalArgumentException();

		TreeEditorPanel panel = parent.getTreeEditorPanel();
		return panel.getPanel(node);
	}

	@Override
	public TreeEditorContext getContext() {
		return context;
	}

	private Object createEventObject(ActionEvent ev) {
		if(ev == null)
			throw new IllegalArgumentException();

		// A context-menu action targets the node focused in the editor panel, while a root-menu
		// action targets the model's root node.
		if(type == JSActionDef.TYPE_CONTEXT_MENU) {
			ITreeEditorPanel editPanel = parent.getITreeEditorPanel();
			return new JSMenuEvent(this, parent.getModel(), editPanel.getFocusedNode());
		}
		else if(type == JSActionDef.TYPE_ROOT_MENU) {
			return new JSMenuEvent(this, parent.getModel(), parent.getRootNode());
		}

		throw new IllegalStateException();
	}
}
