/*
 * Builds and starts a TreeEditorFrame on the event dispatch thread and returns it from the query.
 * A Guice injector made from TreeEditorModule supplies both the context and the frame. The
 * context's component maker gets the same injector. An ExtJSStartup listener is attached before
 * the frame is notified and started.
 */
package jp.drarelor.treeeditor;

import com.google.inject.Guice;
import com.google.inject.Injector;

import jp.drarelor.treeeditor.io.DefaultFrameInitializer;
import jp.drarelor.treeeditor.js.ExtJSStartup;

import org.fest.swing.edt.GuiQuery;

/**
 * TreeEditorColumnTest 用のフレームを EDT で作るクエリー.
 */
class TreeEditorColumnTestFrameQuery extends GuiQuery<TreeEditorFrame> {

	final TreeEditorColumnTest test;

	TreeEditorColumnTestFrameQuery(TreeEditorColumnTest test) {
		this.test = test;
	}

	@Override
	protected TreeEditorFrame executeInEDT() {
		final NullUpdateServiceLoader loader = new NullUpdateServiceLoader();
		// The same NullUpdateServiceLoader instance is passed for both module arguments.
		Injector injector = Guice.createInjector(new TreeEditorModule(loader, loader));
		TreeEditorContext context = injector.getInstance(TreeEditorContext.class);
		context.getComponentMaker().setInjector(injector);

		TreeEditorFrame frame = injector.getInstance(TreeEditorFrame.class);
		frame.addTreeEditorFrameListener(new ExtJSStartup(frame));

		try {
			frame.notifyFrameCreated();
			frame.start(null, null, null, new DefaultFrameInitializer(), null);
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
		return frame;
	}
}
