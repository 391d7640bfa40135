/*
 * Reloads every attached JS application. It detaches them all in reverse order with full detach
 * mode, clears the editor panel's JS cache, and then attaches them again in their original order.
 */
package jp.drarelor.treeeditor.action;

import java.awt.event.ActionEvent;
import java.util.ArrayList;

import jp.drarelor.treeeditor.TreeEditorActionListener;
import jp.drarelor.treeeditor.js.JSApp;

/**
 * JSをすべてリロードするアクションリスナー。
 */
public class FullReloadActionListener extends TreeEditorActionListener {

	public void actionPerformed(ActionEvent event) {

		// JSを一旦逆順にはずす
		ArrayList<JSApp> apps = new ArrayList<JSApp>();
		// The applications are copied into a list so they can be walked backwards and then
		// reattached. With apps A, B and C, detach runs C, B, A and attach runs A, B, C.
		for (JSApp app : parent.getApplications()) {
			apps.add(app);
		}
		for (int i = apps.size() - 1; i >= 0; --i) {
			apps.get(i).detach(parent, JSApp.DetachMode.FULL);
		}

		// JSのキャッシュをクリアする
		parent.getITreeEditorPanel().clearCacheOfJS();

		// JSを復帰させる
		for (JSApp app : apps) {
			// Attaching happens only after the JS cache has been cleared.
			app.attach(parent);
		}
	}
}
