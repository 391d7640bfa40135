/*
 * Builds a fully started TreeEditorFrame on the event dispatch thread for TreeEditorFrameTest. It
 * creates a Guice injector from TreeEditorModule and passes that injector to the context's
 * component maker before asking for the frame. It then registers an ExtJSStartup listener, and
 * only after that calls notifyFrameCreated and start.
 */
package jp.drarelor.treeeditor;

import com.google.inject.Guice;
import com.google.inject.Injector;

import jp.drarelor.treeeditor.io.DefaultFrameInitializer;
import jp.drarelor.treeeditor.js.ExtJSStartup;

import org.fest.swing.edt.GuiQuery;

/**
 * TreeEditorFrameTest 用のフレームを EDT で作るクエリー.
 */
class TreeEditorFrameTestFrameQuery extends GuiQuery<TreeEditorFrame> {

	final TreeEditorFrameTest test;

	TreeEditorFrameTestFrameQuery(TreeEditorFrameTest test) {
		this.test = test;
	}

	@Override
	protected TreeEditorFrame executeInEDT() {
		final NullUpdateServiceLoader loader = new NullUpdateServiceLoader();
		Injector injector = Guice.createInjector(new TreeEditorModule(loader, loader));
		TreeEditorContext context = injector.getInstance(TreeEditorContext.class);
		context.getComponentMaker().setInjector(injector);

		TreeEditorFrame frame = injector.getInstance(TreeEditorFrame.class);
		frame.addTreeEditorFrameListener(new ExtJSStartup(frame));

		try {
			frame.notifyFrameCreated();
			frame.start(null, null, null, new DefaultFrameInitializer(), null);
		} catch (InterruptedException e) {
			// An interrupted start is rethrown unchecked because executeInEDT declares no checked
			// exceptions.
			throw new RuntimeException(e);
		}
		return frame;
	}
}
