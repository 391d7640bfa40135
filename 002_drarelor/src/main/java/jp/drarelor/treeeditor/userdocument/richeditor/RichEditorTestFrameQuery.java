/*
 * Builds and starts a tree editor frame on the Swing event thread for a rich editor test, wires it
 * through a Guice injector, and returns it to whoever runs the query.
 */
package jp.drarelor.treeeditor.userdocument.richeditor;

import com.google.inject.Guice;
import com.google.inject.Injector;

import jp.drarelor.treeeditor.NullUpdateServiceLoader;
import jp.drarelor.treeeditor.TreeEditorContext;
import jp.drarelor.treeeditor.TreeEditorFrame;
import jp.drarelor.treeeditor.io.DefaultFrameInitializer;
import jp.drarelor.treeeditor.js.ExtJSStartup;

import org.fest.swing.edt.GuiQuery;

class RichEditorTestFrameQuery extends GuiQuery<TreeEditorFrame> {
	final RichEditorTest test;

	RichEditorTestFrameQuery(RichEditorTest test) {
		super();
		this.test = test;
	}

	@Override
	protected TreeEditorFrame executeInEDT() {
		NullUpdateServiceLoader loader =
			new jp.drarelor.treeeditor.NullUpdateServiceLoader();
		Injector injector = Guice.createInjector(new FrameModule(this, loader));

		TreeEditorContext context =
				injector.getInstance(TreeEditorContext.class);
		// Passes the injector to the context's component maker before the frame is fetched and
		// started.
		context.getComponentMaker().setInjector(injector);
		TreeEditorFrame frame = injector.getInstance(TreeEditorFrame.class);
		frame.addTreeEditorFrameListener(new ExtJSStartup(frame));

		try {
			frame.notifyFrameCreated();
			frame.start(null, null, null,  new DefaultFrameInitializer(), null);

		} catch (InterruptedException e) {
			// An interruption during startup is rethrown unchecked, because executeInEDT declares
			// no checked exceptions.
			throw new RuntimeException(e);
		}
		return frame;
	}
}
