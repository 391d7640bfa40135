/*
 * Reloads the frame's scripts. It copies the attached JSApp objects into a list, detaches them in
 * reverse order, clears the panel's script cache, then attaches them again in their original
 * order. Because the list is a fixed snapshot, detach and attach can work on the frame while the
 * loops run.
 */
package jp.drarelor.treeeditor.action;

import java.awt.event.ActionEvent;
import java.util.ArrayList;

import jp.drarelor.treeeditor.TreeEditorActionListener;
import jp.drarelor.treeeditor.js.JSApp;

/**
 * JavaScriptを再読み込みする操作を実行します。
 */
public class JSReloadActionListener extends TreeEditorActionListener {

	/* (non-Javadoc)
	 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
	 */
	@Override
	public void actionPerformed( ActionEvent event ) {
		ArrayList<JSApp> apps = new ArrayList<JSApp>();
		for ( JSApp app : parent.getApplications() ) {
			apps.add( app );
		}

		for ( int i = apps.size() - 1; i >= 0; i-- ) {
			apps.get( i ).detach( parent, JSApp.DetachMode.AS_NEEDED );
		}

		parent.getITreeEditorPanel().clearCacheOfJS();

		for ( JSApp app : apps ) {
			app.attach( parent );
		}
	}
}
