/*
 * Menu action for redo-or-repeat, whose label and enabled state follow the operation list. The
 * label appends the pending redo name, or the repeat name when there is nothing to redo. It is
 * refreshed on every operation list property change.
 */
package jp.drarelor.treeeditor.action;

import java.awt.event.ActionEvent;

import javax.swing.Action;

import jp.drarelor.tarp.desktop.op.OperationList;
import jp.drarelor.tarp.desktop.op.OperationListListener;
import jp.drarelor.treeeditor.TreeEditorContext;

/**
 * やり直し/繰り返しアクションリスナ。
 */
public class RedoOrRepeatActionListener extends jp.drarelor.treeeditor.TreeEditorAction implements OperationListListener {

	private static final long serialVersionUID = 1L;
	private static final String NAME = "やり直し";

	public RedoOrRepeatActionListener() {
		super(NAME);
	}

	@Override
	public void setContext(TreeEditorContext context) {

		super.setContext(context);

		// The label and state are set from the current list before the listener is registered, so
		// the action is correct even before the first change event.
		refresh(context.getOperationList());

		context.getOperationList().addOperationListListener(this);
	}

	@Override
	public void actionPerformed(ActionEvent e) {

		// The context is taken from the parent frame at click time.
		TreeEditorContext context = parent.getContext();
		context.redoOrRepeat();
	}

	@Override
	public void propertyChanged(OperationList opList, int prop) {
		refresh(opList);
	}

	private void refresh(OperationList opList) {

		StringBuffer title = new StringBuffer(NAME);
		String opName = opList.getRedoName();
		// A redo name takes precedence; an empty name leaves the bare label.
		if(opName == null) opName = opList.getRepeatName();
		if(opName != null && opName.length() > 0) {
			title.append(" - ");
			title.append(opName);
		}
		this.putValue(Action.NAME, title.toString());

		// Enabled when either redo or repeat is possible.
		setEnabled(opList.canRedo() || opList.canRepeat());
	}
}
