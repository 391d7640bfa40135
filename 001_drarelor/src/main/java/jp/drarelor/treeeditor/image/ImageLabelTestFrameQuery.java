/*
 * Builds and starts a TreeEditorFrame on the event dispatch thread, with the Guice bindings
 * written inline rather than in a module class. The injector hands out fixed instances, and the
 * context's component maker receives that injector. An ExtJSStartup listener is then added, and
 * the frame is notified and started with a DefaultFrameInitializer.
 */
package jp.drarelor.treeeditor.image;

import com.google.inject.AbstractModule;
import com.google.inject.Guice;
import com.google.inject.Injector;

import jp.drarelor.tarp.desktop.ComponentMaker;
import jp.drarelor.tarp.desktop.WidgetMaker;
import jp.drarelor.treeeditor.NullUpdateServiceLoader;
import jp.drarelor.treeeditor.TreeEditorContext;
import jp.drarelor.treeeditor.TreeEditorFrame;
import jp.drarelor.treeeditor.io.DefaultFrameInitializer;
import jp.drarelor.treeeditor.js.ExtJSStartup;

import org.fest.swing.edt.GuiQuery;

/**
 * ImageLabelTest 用のフレームを EDT で作るクエリー.
 */
class ImageLabelTestFrameQuery extends GuiQuery<TreeEditorFrame> {

	final ImageLabelTest test;

	ImageLabelTestFrameQuery(ImageLabelTest test) {
		this.test = test;
	}

	@Override
	protected TreeEditorFrame executeInEDT() {
		final NullUpdateServiceLoader loader = new NullUpdateServiceLoader();
		// Each binding uses toInstance, so every getInstance call for these three types returns
		// the one object built here.
		Injector injector = Guice.createInjector(new AbstractModule() {
			@Override
			protected void configure() {
				// The component maker reads conf/treeeditor.xml in the "sjis" charset and uses the
				// WidgetMaker.PLASTICXP theme name.
				bind(ComponentMaker.class).toInstance(
					new ComponentMaker("conf/treeeditor.xml", "sjis", WidgetMaker.PLASTICXP));
				bind(TreeEditorContext.class).toInstance(new TreeEditorContext());
				bind(TreeEditorFrame.class).toInstance(new TreeEditorFrame(loader, loader));
			}
		});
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
