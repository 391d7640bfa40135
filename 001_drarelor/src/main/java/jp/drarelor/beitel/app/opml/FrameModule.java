/*
 * Guice module that binds three objects as fixed instances, so every lookup returns the same one:
 * a ComponentMaker built from "conf/treeeditor.xml" with "sjis" encoding and the PLASTICXP look, a
 * fresh TreeEditorContext, and a TreeEditorFrame. FrameQuery builds its injector from this module
 * on the Swing event thread.
 */
package jp.drarelor.beitel.app.opml;

import com.google.inject.AbstractModule;

import jp.drarelor.tarp.desktop.ComponentMaker;
import jp.drarelor.tarp.desktop.WidgetMaker;
import jp.drarelor.treeeditor.NullUpdateServiceLoader;
import jp.drarelor.treeeditor.TreeEditorContext;
import jp.drarelor.treeeditor.TreeEditorFrame;

final class FrameModule extends AbstractModule {

	private final NullUpdateServiceLoader loader;
	final FrameQuery outer;

	FrameModule(FrameQuery outer, NullUpdateServiceLoader loader) {
		this.outer = outer;
		this.loader = loader;
	}

	@Override
	protected void configure() {

		bind(ComponentMaker.class).toInstance(new ComponentMaker("conf/treeeditor.xml", "sjis", WidgetMaker.PLASTICXP));

		bind(TreeEditorContext.class).toInstance(new TreeEditorContext());

		// The same loader object fills both constructor arguments of the frame.
		bind(TreeEditorFrame.class).toInstance(new TreeEditorFrame(loader, loader));
	}
}
